/*
 * Reads and writes rows of the measurements table through a RoomDatabase, implementing
 * MeasurementDao with raw SQL and cursor mapping. The constructor builds three statement adapters
 * once, and insert, delete and update each wrap one adapter call in its own transaction. The four
 * list queries share one pattern: bind the user id, resolve column indexes, build one Measurement
 * per row, then close the cursor and release the pooled statement. The period queries compare
 * calculated_date against Unix-second bounds computed by SQLite's strftime, a count query returns
 * a row total, and getCSVData hands the caller an open joined cursor.
 */
package com.brisario.mybeakerv1.Dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.brisario.mybeakerv1.Entities.Measurement;

import java.util.ArrayList;
import java.util.List;

public class MeasurementDao_Impl implements MeasurementDao {
    /**
     * The database every statement and transaction here runs on; the three adapters are bound to
     * it in the constructor.
     */
    private final RoomDatabase __db;
    /**
     * Each adapter is built once and reuses its SQL on every call.
     */
    private final EntityInsertionAdapter __insertionAdapterOfMeasurement;
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMeasurement;
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfMeasurement;

    public MeasurementDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfMeasurement = new EntityInsertionAdapter<Measurement>(__db) {
            public String createQuery() {
                // INSERT OR REPLACE makes a row whose key clashes with an existing row replace
                // that row instead of failing, and nullif(?, 0) turns an id of 0 into NULL, so a
                // Measurement with id 0 is never stored under key 0.
                return "INSERT OR REPLACE INTO `measurements`(`beaker_id`,`user_id`,`time_since_measurement`,`amount_offered`,`amount_consumed`,`readabl_date`,`calculated_date`,`creation_date`,`spilled`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            // Fills placeholders 1 to 9 in column order; each nullable String or Long field is
            // bound as SQL NULL when absent, while id, user id and spilled are primitives bound as
            // longs.
            public void bind(SupportSQLiteStatement stmt, Measurement value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getUserId());
                if (value.getTimeSinceMeasurement() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getTimeSinceMeasurement());
                }

                if (value.getAmountOffered() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getAmountOffered());
                }

                if (value.getAmountConsumed() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getAmountConsumed());
                }

                if (value.getReadableDate() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getReadableDate());
                }

                // getDate feeds calculated_date, the column the period queries filter on; it is
                // bound as text.
                if (value.getDate() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getDate());
                }

                if (value.getCreationDate() == null) {
                    stmt.bindNull(8);
                } else {
                    // The creation date is a Long, so it is bound as an integer rather than text.
                    stmt.bindLong(8, value.getCreationDate());
                }

                stmt.bindLong(9, value.getSpilled());
            }
        };
        this.__deletionAdapterOfMeasurement = new EntityDeletionOrUpdateAdapter<Measurement>(__db) {
            public String createQuery() {
                // Matches on beaker_id alone, so the other fields of the passed Measurement are
                // ignored, and an id with no row deletes nothing.
                return "DELETE FROM `measurements` WHERE `beaker_id` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, Measurement value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfMeasurement = new EntityDeletionOrUpdateAdapter<Measurement>(__db) {
            public String createQuery() {
                // OR ABORT cancels this statement's changes on a constraint violation; beaker_id
                // is both set and matched, so it is rewritten to the same value.
                return "UPDATE OR ABORT `measurements` SET `beaker_id` = ?,`user_id` = ?,`time_since_measurement` = ?,`amount_offered` = ?,`amount_consumed` = ?,`readabl_date` = ?,`calculated_date` = ?,`creation_date` = ?,`spilled` = ? WHERE `beaker_id` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, Measurement value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getUserId());
                if (value.getTimeSinceMeasurement() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getTimeSinceMeasurement());
                }

                if (value.getAmountOffered() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getAmountOffered());
                }

                if (value.getAmountConsumed() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getAmountConsumed());
                }

                if (value.getReadableDate() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getReadableDate());
                }

                if (value.getDate() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getDate());
                }

                if (value.getCreationDate() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindLong(8, value.getCreationDate());
                }

                stmt.bindLong(9, value.getSpilled());
                // Slot 10 is the WHERE key and repeats the id from slot 1, so the row is found by
                // its current id.
                stmt.bindLong(10, value.getId());
            }
        };
    }

    public void insertMeasurement(Measurement measurement) {
        // setTransactionSuccessful is reached only if the adapter call returns normally;
        // endTransaction in finally then commits, or rolls back if an exception was thrown, and
        // always closes the transaction.
        this.__db.beginTransaction();

        try {
            this.__insertionAdapterOfMeasurement.insert(measurement);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    /**
     * Same transaction pattern as insertMeasurement, around a single delete.
     */
    public void deleteMeasurement(Measurement measurement) {
        this.__db.beginTransaction();

        try {
            this.__deletionAdapterOfMeasurement.handle(measurement);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    /**
     * Same transaction pattern as insertMeasurement, around a single update.
     */
    public void updateMeasurement(Measurement measurement) {
        this.__db.beginTransaction();

        try {
            this.__updateAdapterOfMeasurement.handle(measurement);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    /**
     * Returns the user's measurements from midnight of the current UTC day up to now, since 'now'
     * is UTC; at 1,000,050,000 seconds the lower bound is 1,000,050,000 minus 56,400 (the
     * remainder mod 86,400), giving 999,993,600. Rows dated after now fall outside the upper
     * bound.
     */
    public List<Measurement> getMeasurementsFromIdThisDay(int userId) {
        String _sql = "SELECT * FROM measurements WHERE user_id = ? AND calculated_date >= strftime('%s','now','start of day') AND calculated_date <= strftime('%s','now') ";
        // acquire takes a statement from a shared pool sized for one argument, so it must be
        // released in the finally block below.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        Cursor _cursor = this.__db.query(_statement);

        List<Measurement> _result;
        try {
            // Column indexes are resolved once before the loop; getColumnIndexOrThrow throws if
            // the result lacks a column.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("beaker_id");
            int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
            int _cursorIndexOfTimeSinceMeasurement = _cursor.getColumnIndexOrThrow("time_since_measurement");
            int _cursorIndexOfAmountOffered = _cursor.getColumnIndexOrThrow("amount_offered");
            int _cursorIndexOfAmountConsumed = _cursor.getColumnIndexOrThrow("amount_consumed");
            int _cursorIndexOfReadableDate = _cursor.getColumnIndexOrThrow("readabl_date");
            int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("calculated_date");
            int _cursorIndexOfCreationDate = _cursor.getColumnIndexOrThrow("creation_date");
            int _cursorIndexOfSpilled = _cursor.getColumnIndexOrThrow("spilled");
            // Sized to the row count; an empty cursor yields an empty list, never null.
            _result = new ArrayList<Measurement>(_cursor.getCount());

            while (_cursor.moveToNext()) {
                int _tmpId = _cursor.getInt(_cursorIndexOfId);
                int _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
                String _tmpTimeSinceMeasurement = _cursor.getString(_cursorIndexOfTimeSinceMeasurement);
                String _tmpAmountOffered = _cursor.getString(_cursorIndexOfAmountOffered);
                String _tmpAmountConsumed = _cursor.getString(_cursorIndexOfAmountConsumed);
                String _tmpReadableDate = _cursor.getString(_cursorIndexOfReadableDate);
                String _tmpDate = _cursor.getString(_cursorIndexOfDate);
                // Checks isNull first so a NULL creation_date stays null instead of being read as
                // a number.
                Long _tmpCreationDate = _cursor.isNull(_cursorIndexOfCreationDate) ? null : _cursor.getLong(_cursorIndexOfCreationDate);
                int _tmpSpilled = _cursor.getInt(_cursorIndexOfSpilled);
                Measurement _item = new Measurement(_tmpId, _tmpUserId, _tmpTimeSinceMeasurement, _tmpAmountOffered,
                        _tmpAmountConsumed, _tmpReadableDate, _tmpDate, _tmpCreationDate, _tmpSpilled);
                _result.add(_item);
            }
        } finally {
            // Runs even if mapping throws, so the cursor is closed and the pooled statement
            // returned on every path.
            _cursor.close();
            _statement.release();
        }

        return _result;
    }

    /**
     * '-6 days' subtracts exactly 518,400 seconds from now, not from midnight, so the window is a
     * rolling span; at 1,000,050,000 the lower bound is 999,531,600.
     */
    public List<Measurement> getMeasurementsFromIdThisWeek(int userId) {
        String _sql = "SELECT * FROM measurements WHERE user_id = ? AND calculated_date >= strftime('%s','now','-6 days') AND calculated_date <= strftime('%s','now') ";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        Cursor _cursor = this.__db.query(_statement);

        List<Measurement> _result;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("beaker_id");
            int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
            int _cursorIndexOfTimeSinceMeasurement = _cursor.getColumnIndexOrThrow("time_since_measurement");
            int _cursorIndexOfAmountOffered = _cursor.getColumnIndexOrThrow("amount_offered");
            int _cursorIndexOfAmountConsumed = _cursor.getColumnIndexOrThrow("amount_consumed");
            int _cursorIndexOfReadableDate = _cursor.getColumnIndexOrThrow("readabl_date");
            int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("calculated_date");
            int _cursorIndexOfCreationDate = _cursor.getColumnIndexOrThrow("creation_date");
            int _cursorIndexOfSpilled = _cursor.getColumnIndexOrThrow("spilled");
            _result = new ArrayList<Measurement>(_cursor.getCount());

            while (_cursor.moveToNext()) {
                int _tmpId = _cursor.getInt(_cursorIndexOfId);
                int _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
                String _tmpTimeSinceMeasurement = _cursor.getString(_cursorIndexOfTimeSinceMeasurement);
                String _tmpAmountOffered = _cursor.getString(_cursorIndexOfAmountOffered);
                String _tmpAmountConsumed = _cursor.getString(_cursorIndexOfAmountConsumed);
                String _tmpReadableDate = _cursor.getString(_cursorIndexOfReadableDate);
                String _tmpDate = _cursor.getString(_cursorIndexOfDate);
                Long _tmpCreationDate = _cursor.isNull(_cursorIndexOfCreationDate) ? null : _cursor.getLong(_cursorIndexOfCreationDate);
                int _tmpSpilled = _cursor.getInt(_cursorIndexOfSpilled);
                Measurement _item = new Measurement(_tmpId, _tmpUserId, _tmpTimeSinceMeasurement, _tmpAmountOffered,
                        _tmpAmountConsumed, _tmpReadableDate, _tmpDate, _tmpCreationDate, _tmpSpilled);
                _result.add(_item);
            }
        } finally {
            _cursor.close();
            _statement.release();
        }

        return _result;
    }
    /**
     * 'start of month' moves now back to 00:00 UTC on day 1 of the current month, so early in a
     * month the window is short.
     */
    public List<Measurement> getMeasurementsFromIdThisMonth(int userId) {
        String _sql = "SELECT * FROM measurements WHERE user_id = ? AND calculated_date >= strftime('%s','now','start of month') AND calculated_date <= strftime('%s','now') ";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        Cursor _cursor = this.__db.query(_statement);

        List<Measurement> _result;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("beaker_id");
            int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
            int _cursorIndexOfTimeSinceMeasurement = _cursor.getColumnIndexOrThrow("time_since_measurement");
            int _cursorIndexOfAmountOffered = _cursor.getColumnIndexOrThrow("amount_offered");
            int _cursorIndexOfAmountConsumed = _cursor.getColumnIndexOrThrow("amount_consumed");
            int _cursorIndexOfReadableDate = _cursor.getColumnIndexOrThrow("readabl_date");
            int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("calculated_date");
            int _cursorIndexOfCreationDate = _cursor.getColumnIndexOrThrow("creation_date");
            int _cursorIndexOfSpilled = _cursor.getColumnIndexOrThrow("spilled");
            _result = new ArrayList<Measurement>(_cursor.getCount());

            while (_cursor.moveToNext()) {
                int _tmpId = _cursor.getInt(_cursorIndexOfId);
                int _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
                String _tmpTimeSinceMeasurement = _cursor.getString(_cursorIndexOfTimeSinceMeasurement);
                String _tmpAmountOffered = _cursor.getString(_cursorIndexOfAmountOffered);
                String _tmpAmountConsumed = _cursor.getString(_cursorIndexOfAmountConsumed);
                String _tmpReadableDate = _cursor.getString(_cursorIndexOfReadableDate);
                String _tmpDate = _cursor.getString(_cursorIndexOfDate);
                Long _tmpCreationDate = _cursor.isNull(_cursorIndexOfCreationDate) ? null : _cursor.getLong(_cursorIndexOfCreationDate);
                int _tmpSpilled = _cursor.getInt(_cursorIndexOfSpilled);
                Measurement _item = new Measurement(_tmpId, _tmpUserId, _tmpTimeSinceMeasurement, _tmpAmountOffered,
                        _tmpAmountConsumed, _tmpReadableDate, _tmpDate, _tmpCreationDate, _tmpSpilled);
                _result.add(_item);
            }
        } finally {
            _cursor.close();
            _statement.release();
        }

        return _result;
    }

    /**
     * Returns every measurement for the user with no date filter; the upper-case table name works
     * because SQLite identifiers ignore case.
     */
    public List<Measurement> getMeasurementsFromId(int userId) {
        String _sql = "SELECT * FROM MEASUREMENTS WHERE user_id = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        Cursor _cursor = this.__db.query(_statement);

        List<Measurement> _result;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("beaker_id");
            int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
            int _cursorIndexOfTimeSinceMeasurement = _cursor.getColumnIndexOrThrow("time_since_measurement");
            int _cursorIndexOfAmountOffered = _cursor.getColumnIndexOrThrow("amount_offered");
            int _cursorIndexOfAmountConsumed = _cursor.getColumnIndexOrThrow("amount_consumed");
            int _cursorIndexOfReadableDate = _cursor.getColumnIndexOrThrow("readabl_date");
            int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("calculated_date");
            int _cursorIndexOfCreationDate = _cursor.getColumnIndexOrThrow("creation_date");
            int _cursorIndexOfSpilled = _cursor.getColumnIndexOrThrow("spilled");
            _result = new ArrayList<Measurement>(_cursor.getCount());

            while (_cursor.moveToNext()) {
                int _tmpId = _cursor.getInt(_cursorIndexOfId);
                int _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
                String _tmpTimeSinceMeasurement = _cursor.getString(_cursorIndexOfTimeSinceMeasurement);
                String _tmpAmountOffered = _cursor.getString(_cursorIndexOfAmountOffered);
                String _tmpAmountConsumed = _cursor.getString(_cursorIndexOfAmountConsumed);
                String _tmpReadableDate = _cursor.getString(_cursorIndexOfReadableDate);
                String _tmpDate = _cursor.getString(_cursorIndexOfDate);
                Long _tmpCreationDate = _cursor.isNull(_cursorIndexOfCreationDate) ? null : _cursor.getLong(_cursorIndexOfCreationDate);
                int _tmpSpilled = _cursor.getInt(_cursorIndexOfSpilled);
                Measurement _item = new Measurement(_tmpId, _tmpUserId, _tmpTimeSinceMeasurement, _tmpAmountOffered,
                        _tmpAmountConsumed, _tmpReadableDate, _tmpDate, _tmpCreationDate, _tmpSpilled);
                _result.add(_item);
            }
        } finally {
            _cursor.close();
            _statement.release();
        }

        return _result;
    }

    /**
     * COUNT(*) yields one row even with no matches, so an unknown user gives 0 from the query
     * itself; the else branch is only a guard.
     */
    public int getMeasurementCountFromId(int userId) {
        String _sql = "SELECT COUNT(*) FROM MEASUREMENTS WHERE user_id = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        Cursor _cursor = this.__db.query(_statement);

        int _result;
        try {
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
        } finally {
            _cursor.close();
            _statement.release();
        }

        return _result;
    }

    /**
     * Columns come out in the order listed; the inner join leaves out measurements whose user_id
     * has no users row, and rows are sorted by user id only.
     */
    public Cursor getCSVData(){
        String query = "SELECT m.user_id, m.amount_consumed, m.amount_offered, m.spilled, u.first_name, u.surname, u.last_name, u.room_number, m.readabl_date" +
                " FROM MEASUREMENTS m" +
                " JOIN USERS u ON m.user_id = u.id" +
                " ORDER BY u.id ASC";
        // No arguments are bound, so the statement is acquired with zero slots.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(query, 0);
        Cursor _cursor = this.__db.query(_statement);
        // The cursor is returned open; the caller owns it and must close it.
        return _cursor;
    }
}
