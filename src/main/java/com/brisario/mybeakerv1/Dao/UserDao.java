/*
 * Declares Room queries and writes on the users table: lookups by id or by first name, last name
 * and room number, counts, full listings as a list or raw cursor, and single-User insert, update
 * and delete.
 */
package com.brisario.mybeakerv1.Dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;
import android.database.Cursor;

import com.brisario.mybeakerv1.Entities.User;

import java.util.List;

@Dao
public interface UserDao {
    @Query("SELECT * FROM users WHERE id =:id")
    LiveData<List<User>> loadAllUsers(int id);

    @Query("SELECT * FROM users")
    Cursor getCursorAll();

    @Query("SELECT * FROM users")
    List<User> getUsers();

    @Insert
    void insertUsers(User user);

    @Update
    void updateUsers(User user);

    @Delete
    void deleteUsers(User user);

    /**
     * Counts users matching all three fields at once; 0 means no such user.
     */
    @Query("SELECT COUNT(*) FROM users WHERE first_name =:firstname AND last_name =:lastname AND room_number =:roomnumber")
    int getUserCount(String firstname, String lastname, String roomnumber);

    @Query("SELECT COUNT(*) FROM users")
    int getUserCount();

    /**
     * Returns one user matching all three fields, or null when none match.
     */
    @Query("SELECT * FROM users WHERE first_name = :firstname AND last_name = :lastname AND room_number = :roomnumber")
    User getUser(String firstname, String lastname, String roomnumber);
}
