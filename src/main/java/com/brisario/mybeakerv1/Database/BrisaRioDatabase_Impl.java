/*
 * Implements the database for Room. createOpenHelper builds the SQLite helper, whose callback
 * creates, drops and opens the three tables, and the invalidation tracker watches those same
 * tables. Each DAO getter lazily creates one DAO instance. Once onOpen stores the SQLite handle
 * and starts the tracker, DAO queries and LiveData observers work.
 */
package com.brisario.mybeakerv1.Database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;

import com.brisario.mybeakerv1.Dao.MeasurementDao;
import com.brisario.mybeakerv1.Dao.MeasurementDao_Impl;
import com.brisario.mybeakerv1.Dao.UserDao;
import com.brisario.mybeakerv1.Dao.UserDao_Impl;

/**
 * Written in the form Room 1.1.1 generates. The tables follow the entities: String as TEXT, int as
 * INTEGER NOT NULL, Long as INTEGER. The identity hash written into room_master_table must equal
 * the one handed to RoomOpenHelper, or opening the database throws.
 */
public class BrisaRioDatabase_Impl extends BrisaRioDatabase {
    /**
     * Written to room_master_table on create, and passed to RoomOpenHelper both as the identity
     * hash and as the legacy hash.
     */
    private static final String IDENTITY_HASH = "5b1f3c0e2a7d4e6f8a9b0c1d2e3f4a5b";

    private volatile UserDao _userDao;
    private volatile MeasurementDao _measurementDao;

    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 is the schema version and must match the version in @Database.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The users id is AUTOINCREMENT, so a NULL id from nullif(?, 0) gets an id not
                // used before in this table.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `users` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `first_name` TEXT, `surname` TEXT, `last_name` TEXT, `room_number` TEXT, `fluid_restriction` TEXT, `light` TEXT)");
                // measurements keys on beaker_id. creation_date is its only nullable INTEGER,
                // which by the class comment's mapping is a Long field.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `measurements` (`beaker_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` INTEGER NOT NULL, `time_since_measurement` TEXT, `amount_offered` TEXT, `amount_consumed` TEXT, `readabl_date` TEXT, `calculated_date` TEXT, `creation_date` INTEGER, `spilled` INTEGER NOT NULL)");
                // The beakers id is an ordinary primary key with no AUTOINCREMENT.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `beakers` (`id` INTEGER NOT NULL, `beaker_name` TEXT, `beaker_address` TEXT, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed id keeps a single row, and INSERT OR REPLACE overwrites that row.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"" + IDENTITY_HASH + "\")");
            }

            // Drops only the three entity tables; room_master_table stays.
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `users`");
                _db.execSQL("DROP TABLE IF EXISTS `measurements`");
                _db.execSQL("DROP TABLE IF EXISTS `beakers`");
            }

            protected void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks is null when no callback was added on the builder.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            public void onOpen(SupportSQLiteDatabase _db) {
                // Stores the open handle for RoomDatabase, then lets the invalidation tracker set
                // up its tracking on that handle.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Version 1 has no migrations, so there is nothing to validate.
            protected void validateMigration(SupportSQLiteDatabase _db) {
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        // The file name comes from the builder, "brisario_database" here.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    protected InvalidationTracker createInvalidationTracker() {
        // These table names decide which changes reach observers, such as the one loadAllUsers
        // registers on "users".
        return new InvalidationTracker(this, "users", "measurements", "beakers");
    }

    public void clearAllTables() {
        // Throws when called on the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `users`");
            _db.execSQL("DELETE FROM `measurements`");
            _db.execSQL("DELETE FROM `beakers`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // This runs after endTransaction so the checkpoint falls outside the transaction.
            // VACUUM runs only when no outer transaction is still open, since SQLite refuses
            // VACUUM inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    public UserDao userDao() {
        // The unsynchronized fast path reads the volatile field; the lock guards only the first
        // creation, so each database has one UserDao_Impl.
        if (_userDao != null) {
            return _userDao;
        }
        synchronized (this) {
            if (_userDao == null) {
                _userDao = new UserDao_Impl(this);
            }
            return _userDao;
        }
    }

    public MeasurementDao measurementDao() {
        // Same lazy pattern as userDao, giving one MeasurementDao_Impl per database.
        if (_measurementDao != null) {
            return _measurementDao;
        }
        synchronized (this) {
            if (_measurementDao == null) {
                _measurementDao = new MeasurementDao_Impl(this);
            }
            return _measurementDao;
        }
    }
}
