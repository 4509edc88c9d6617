/*
 * Room entity for the measurements table, one row per recorded amount for a user. Room rebuilds
 * rows through the full constructor, since the shorter one is marked @Ignore; app code uses the
 * shorter one for new records, which timestamps the object and leaves the generated key and both
 * date strings to be filled later. The day and month fragments read spilled and amountConsumed to
 * total what was drunk and what was not.
 */
package com.brisario.mybeakerv1.Entities;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;

import java.util.Calendar;

@Entity(tableName = "measurements")
public class Measurement {

    /**
     * Generated key held in the column named beaker_id; a value of 0 tells Room to assign the next
     * one on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "beaker_id")
    private int id; //primary key --> AUTO_INCREMENT

    @ColumnInfo(name = "user_id")
    private int userId;

    @ColumnInfo(name = "time_since_measurement")
    private String timeSinceMeasurement;

    @ColumnInfo(name = "amount_offered")
    private String amountOffered;

    /**
     * Kept as text but parsed with Integer.parseInt by the fragments, which sum it and divide by
     * 1000 to display litres; it must hold a decimal integer string.
     */
    @ColumnInfo(name = "amount_consumed")
    private String amountConsumed;

    @ColumnInfo(name = "readabl_date")
    private String readableDate;

    /**
     * Like readableDate, only set through the full constructor or a setter; new records from the
     * short constructor hold null here.
     */
    @ColumnInfo(name = "calculated_date")
    private String date;


    /**
     * Epoch milliseconds from Converters.dateToTimestamp, filled in by the short constructor when
     * the object is built.
     */
    @ColumnInfo(name = "creation_date")
    private Long creationDate;

    /**
     * Fragments treat exactly 1 as spilled; any other value counts the amount as consumed.
     */
    @ColumnInfo(name = "spilled")
    private int spilled;

    public Measurement(int id, int userId, String timeSinceMeasurement, String amountOffered, String amountConsumed, String readableDate, String date, Long creationDate, int spilled ) {
        this.id = id;
        this.userId = userId;
        this.timeSinceMeasurement = timeSinceMeasurement;
        this.amountOffered = amountOffered;
        this.amountConsumed = amountConsumed;
        this.readableDate = readableDate;
        this.date = date;
        this.creationDate = creationDate;
        this.spilled = spilled;
    }

    /**
     * id stays 0 so Room generates it, and creationDate is taken from the clock when the object is
     * built, not when it is inserted.
     */
    @Ignore
    public Measurement(int userId, String timeSinceMeasurement, String amountOffered, String amountConsumed, int spilled ) {
        this.userId = userId;
        this.timeSinceMeasurement = timeSinceMeasurement;
        this.amountOffered = amountOffered;
        this.amountConsumed = amountConsumed;
        Calendar calander = Calendar.getInstance();
        this.creationDate = Converters.dateToTimestamp(calander.getTime());
        this.spilled = spilled;
    }

    public int getSpilled() {        return spilled;    }

    public void setSpilled(int spilled) {        this.spilled = spilled;    }

    public String getReadableDate() {        return readableDate;    }

    public void setReadableDate(String readableDate) {        this.readableDate = readableDate;    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Long creationDate) {
        this.creationDate= creationDate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getTimeSinceMeasurement() {
        return timeSinceMeasurement;
    }

    public void setTimeSinceMeasurement(String timeSinceMeasurement) {
        this.timeSinceMeasurement = timeSinceMeasurement;
    }

    public String getAmountOffered() {
        return amountOffered;
    }

    public void setAmountOffered(String amountOffered) {
        this.amountOffered = amountOffered;
    }

    public String getAmountConsumed() {
        return amountConsumed;
    }

    public void setAmountConsumed(String amountConsumed) {
        this.amountConsumed = amountConsumed;
    }

    @Override
    public String toString() {
        return "Measurement{" +
                "id=" + id +
                ", userId=" + userId +
                ", timeSinceMeasurement='" + timeSinceMeasurement + '\'' +
                ", amountOffered='" + amountOffered + '\'' +
                ", amountConsumed='" + amountConsumed + '\'' +
                ", readableDate='" + readableDate + '\'' +
                ", date='" + date + '\'' +
                ", creationDate=" + creationDate +
                ", spilled=" + spilled +
                '}';
    }
}
