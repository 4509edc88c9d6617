/*
 * Room data access for the beakers table: loads every row as an array, and inserts, updates or
 * deletes a single Beaker. Insert uses REPLACE, so a beaker with an existing primary key
 * overwrites that row instead of failing.
 */
package com.brisario.mybeakerv1.Dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.brisario.mybeakerv1.Entities.Beaker;

/**
 * Beaker data access object.
 */
@Dao
public interface BeakerDao {

    @Query("SELECT * FROM beakers")
    Beaker[] loadAllBeakers();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insertBeaker(Beaker beaker);

    @Update
    public void updateBeaker(Beaker beaker);

    @Delete
    public void deleteBeaker(Beaker beaker);
}
