/*
 * Gives one shared Room database, built on the first request with double-checked locking. The DAO
 * accessors are implemented by the generated subclass. volatile on INSTANCE makes the fully built
 * database visible to threads that skip the lock.
 */
package com.brisario.mybeakerv1.Database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.brisario.mybeakerv1.Dao.MeasurementDao;
import com.brisario.mybeakerv1.Dao.UserDao;
import com.brisario.mybeakerv1.Entities.Beaker;
import com.brisario.mybeakerv1.Entities.Measurement;
import com.brisario.mybeakerv1.Entities.User;

/**
 * The app's one Room database. Room finds BrisaRioDatabase_Impl beside this class and, as on a
 * phone, rejects queries on the main thread.
 */
@Database(entities = {User.class, Measurement.class, Beaker.class}, version = 1)
public abstract class BrisaRioDatabase extends RoomDatabase {

    private static volatile BrisaRioDatabase INSTANCE;

    public abstract UserDao userDao();

    public abstract MeasurementDao measurementDao();

    public static BrisaRioDatabase getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (BrisaRioDatabase.class) {
                if (INSTANCE == null) {
                    // The application context keeps the singleton from holding on to an activity.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            BrisaRioDatabase.class, "brisario_database").build();
                }
            }
        }
        return INSTANCE;
    }
}
