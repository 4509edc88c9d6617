/*
 * Maps User objects to and from the users table through Room. Writes go through Room's insertion
 * and deletion/update adapters, each inside its own transaction. Reads acquire a RoomSQLiteQuery,
 * bind its parameters and turn the cursor into Users with readUsers. loadAllUsers returns LiveData
 * that runs its query again whenever the invalidation tracker reports a change to users.
 */
package com.brisario.mybeakerv1.Dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteProgram;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.brisario.mybeakerv1.Entities.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Keeps User rows in the `users` table, in the form of MeasurementDao_Impl. Positions 1 to 7 of
 * the insert and update statements follow the column list `id`, `first_name`, `surname`,
 * `last_name`, `room_number`, `fluid_restriction`, `light`.
 */
public class UserDao_Impl implements UserDao {
    private final RoomDatabase __db;
    /**
     * Each adapter compiles its SQL once and binds one User into it per call.
     */
    private final EntityInsertionAdapter __insertionAdapterOfUser;
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfUser;
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfUser;

    public UserDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
            public String createQuery() {
                // nullif(?, 0) lets SQLite assign the id of a new user.
                return "INSERT OR ABORT INTO `users`(`id`,`first_name`,`surname`,`last_name`,`room_number`,`fluid_restriction`,`light`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, User value) {
                bindUser(stmt, value);
            }
        };
        this.__deletionAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
            public String createQuery() {
                return "DELETE FROM `users` WHERE `id` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, User value) {
                // Deletion matches only on id, so a User still holding id 0 matches no row, since
                // inserts never store 0.
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
            public String createQuery() {
                return "UPDATE OR ABORT `users` SET `id` = ?,`first_name` = ?,`surname` = ?,`last_name` = ?,`room_number` = ?,`fluid_restriction` = ?,`light` = ? WHERE `id` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, User value) {
                bindUser(stmt, value);
                // Position 8 is the WHERE id. Position 1 sets id to the same value, so the key
                // does not change.
                stmt.bindLong(8, value.getId());
            }
        };
    }

    private static void bindUser(SupportSQLiteStatement stmt, User value) {
        // On insert, id 0 becomes NULL through nullif and SQLite picks the id; on update this is
        // the value written to the id column.
        stmt.bindLong(1, value.getId());
        bindString(stmt, 2, value.getFirstName());
        bindString(stmt, 3, value.getSurname());
        bindString(stmt, 4, value.getLastName());
        bindString(stmt, 5, value.getRoomNumber());
        bindString(stmt, 6, value.getFluidRestriction());
        bindString(stmt, 7, value.getLight());
    }

    /**
     * A null string becomes SQL NULL, which the nullable TEXT columns accept.
     */
    private static void bindString(SupportSQLiteProgram stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    public void insertUsers(User user) {
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // transaction back.
        this.__db.beginTransaction();

        try {
            // INSERT OR ABORT: a clash on id aborts the statement, and the exception leaves the
            // transaction unsuccessful.
            this.__insertionAdapterOfUser.insert(user);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    public void updateUsers(User user) {
        this.__db.beginTransaction();

        try {
            // The count of changed rows that handle returns is dropped; a User with no matching id
            // changes nothing and raises no error.
            this.__updateAdapterOfUser.handle(user);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    public void deleteUsers(User user) {
        this.__db.beginTransaction();

        try {
            this.__deletionAdapterOfUser.handle(user);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    public LiveData<List<User>> loadAllUsers(int id) {
        // The query filters on the primary key id, so the list holds at most one User.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM users WHERE id =?", 1);
        _statement.bindLong(1, id);
        // Computed on Room's background executor, and again each time the users table changes.
        return new ComputableLiveData<List<User>>() {
            private InvalidationTracker.Observer _observer;

            protected List<User> compute() {
                // The observer is created and registered on the first compute only, and later
                // computes reuse it.
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("users") {
                        public void onInvalidated(@NonNull Set<String> tables) {
                            invalidate();
                        }
                    };
                    // The tracker holds the observer weakly, so the _observer field keeps it alive
                    // for as long as this ComputableLiveData exists.
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                // Each compute reuses the same statement, and finalize releases it once the
                // LiveData is collected.
                return readUsers(__db.query(_statement));
            }

            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }

    public Cursor getCursorAll() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM users", 0);
        // The returned cursor stays open for the caller to close.
        return this.__db.query(_statement);
    }

    public List<User> getUsers() {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM users", 0);
        try {
            // readUsers closes the cursor, and the finally returns the query to Room's pool.
            return readUsers(this.__db.query(_statement));
        } finally {
            _statement.release();
        }
    }

    public User getUser(String firstname, String lastname, String roomnumber) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM users WHERE first_name = ? AND last_name = ? AND room_number = ?", 3);
        bindNames(_statement, firstname, lastname, roomnumber);
        try {
            List<User> _result = readUsers(this.__db.query(_statement));
            // If several users share the same first name, last name and room, the first row the
            // query yields is returned; no match gives null.
            return _result.isEmpty() ? null : _result.get(0);
        } finally {
            _statement.release();
        }
    }

    public int getUserCount(String firstname, String lastname, String roomnumber) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM users WHERE first_name =? AND last_name =? AND room_number =?", 3);
        bindNames(_statement, firstname, lastname, roomnumber);
        // count closes the cursor and releases the statement.
        return count(_statement);
    }

    public int getUserCount() {
        return count(RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM users", 0));
    }

    private static void bindNames(RoomSQLiteQuery _statement, String firstname, String lastname, String roomnumber) {
        // The positions follow the WHERE order first_name, last_name, room_number; surname plays
        // no part in the match.
        bindString(_statement, 1, firstname);
        bindString(_statement, 2, lastname);
        bindString(_statement, 3, roomnumber);
    }

    private int count(RoomSQLiteQuery _statement) {
        Cursor _cursor = this.__db.query(_statement);
        try {
            // COUNT(*) always yields one row; the 0 covers a cursor that has none.
            return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Reads every row of the cursor as a User and closes it.
     */
    private static List<User> readUsers(Cursor _cursor) {
        try {
            // Column indexes are looked up by name once, so the column order of SELECT * does not
            // matter. A missing column throws IllegalArgumentException.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("first_name");
            int _cursorIndexOfSurname = _cursor.getColumnIndexOrThrow("surname");
            int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("last_name");
            int _cursorIndexOfRoomNumber = _cursor.getColumnIndexOrThrow("room_number");
            int _cursorIndexOfFluidRestriction = _cursor.getColumnIndexOrThrow("fluid_restriction");
            int _cursorIndexOfLight = _cursor.getColumnIndexOrThrow("light");
            List<User> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // The constructor takes first name, last name, then surname, so the columns are
                // passed in that order rather than table order.
                User _item = new User(_cursor.getString(_cursorIndexOfFirstName), _cursor.getString(_cursorIndexOfLastName),
                        _cursor.getString(_cursorIndexOfSurname), _cursor.getString(_cursorIndexOfRoomNumber),
                        _cursor.getString(_cursorIndexOfFluidRestriction), _cursor.getString(_cursorIndexOfLight));
                // The constructor leaves id at 0, so the stored id is set afterwards.
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }
}
