/*
 * Room data access for measurements: fetches one user's measurements for all time or for a day,
 * week or month window, counts them, writes single rows, and returns a joined cursor for CSV
 * export.
 */
package com.brisario.mybeakerv1.Dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;
import android.database.Cursor;

import com.brisario.mybeakerv1.Entities.Measurement;

import java.util.List;

/**
 * Measurement data access object.
 */
@Dao
public interface MeasurementDao {

    @Query("SELECT * FROM MEASUREMENTS WHERE user_id = :parOne")
    public List<Measurement> getMeasurementsFromId(int parOne);

    /**
     * calculated_date is compared with strftime('%s', ...), which gives Unix seconds, so it must
     * be stored in seconds. SQLite evaluates 'now' and 'start of day' in UTC, so the window starts
     * at UTC midnight.
     */
    @Query("SELECT * FROM measurements WHERE user_id = :parOne AND calculated_date >= strftime('%s','now','start of day') AND calculated_date <= strftime('%s','now') ")
    public List<Measurement> getMeasurementsFromIdThisDay(int parOne);

    @Query("SELECT * FROM measurements WHERE user_id = :parOne AND calculated_date >= strftime('%s','now','start of month') AND calculated_date <= strftime('%s','now') ")
    public List<Measurement> getMeasurementsFromIdThisMonth(int parOne);

    /**
     * '-6 days' counts back from the current moment, not from midnight. Run on a Sunday at noon,
     * the window starts the previous Monday at noon.
     */
    @Query("SELECT * FROM measurements WHERE user_id = :parOne AND calculated_date >= strftime('%s','now','-6 days') AND calculated_date <= strftime('%s','now') ")
    public List<Measurement> getMeasurementsFromIdThisWeek(int parOne);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insertMeasurement(Measurement measurement);

    @Update
    public void updateMeasurement(Measurement measurement);

    @Delete
    public void deleteMeasurement(Measurement measurement);

    @Query("SELECT COUNT(*) FROM MEASUREMENTS WHERE user_id = :parOne")
    public int getMeasurementCountFromId(int parOne);

    /**
     * Columns are listed explicitly, which fixes their order for the CSV, and rows come out sorted
     * by user id. The caller must close the returned Cursor.
     */
    @Query("SELECT m.user_id, m.amount_consumed, m.amount_offered, m.spilled, u.first_name, u.surname, u.last_name, u.room_number, m.readabl_date " +
            "FROM MEASUREMENTS m JOIN USERS u ON m.user_id = u.id ORDER BY u.id ASC")
    public Cursor getCSVData();
}
