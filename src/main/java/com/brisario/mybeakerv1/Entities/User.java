/*
 * Holds one row of users, with column names set by @ColumnInfo and an id that Room generates. An
 * instance is built from the six text values and gets its id later, from setId when read back,
 * while the database picks the row id on insert. toString lists all seven fields.
 */
package com.brisario.mybeakerv1.Entities;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * Room entity for the "users" table: one resident, found by first name, last name and room number.
 * Gson keeps the current user in the shared prefs under "User".
 */
@Entity(tableName = "users")
public class User {

    /**
     * With autoGenerate, 0 means unset: inserts turn it into NULL so SQLite assigns the next id.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private int id;

    @ColumnInfo(name = "first_name")
    private String firstName;

    /**
     * Stored apart from first_name and last_name; the name lookups in UserDao_Impl match only
     * first_name and last_name.
     */
    @ColumnInfo(name = "surname")
    private String surname;

    @ColumnInfo(name = "last_name")
    private String lastName;

    @ColumnInfo(name = "room_number")
    private String roomNumber;

    @ColumnInfo(name = "fluid_restriction")
    private String fluidRestriction;

    @ColumnInfo(name = "light")
    private String light;

    /**
     * id stays 0 so Room assigns it on insert.
     */
    public User(String firstName, String lastName, String surname, String roomNumber, String fluidRestriction, String light) {
        // The parameters put lastName before surname, unlike the column order.
        this.firstName = firstName;
        this.lastName = lastName;
        this.surname = surname;
        this.roomNumber = roomNumber;
        this.fluidRestriction = fluidRestriction;
        this.light = light;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        // UserDao_Impl.readUsers calls this with the stored id. No other setters exist, so
        // changing a stored user needs a new User with the id copied over.
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getSurname() {
        return surname;
    }

    public String getLastName() {
        return lastName;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public String getFluidRestriction() {
        return fluidRestriction;
    }

    public String getLight() {
        return light;
    }

    @Override
    public String toString() {
        // Includes every field, and a null field prints as null.
        return "User{" +
                "id=" + id +
                ", firstName='" + firstName + '\'' +
                ", surname='" + surname + '\'' +
                ", lastName='" + lastName + '\'' +
                ", roomNumber='" + roomNumber + '\'' +
                ", fluidRestriction='" + fluidRestriction + '\'' +
                ", light='" + light + '\'' +
                '}';
    }
}
