/*
 * Wraps the user DAO: queries come back as LiveData from loadAllUsers, and inserts are handed to
 * an AsyncTask so the DAO write runs off the main thread.
 */
package com.brisario.mybeakerv1.Repository;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.os.AsyncTask;

import com.brisario.mybeakerv1.Dao.UserDao;
import com.brisario.mybeakerv1.Database.BrisaRioDatabase;
import com.brisario.mybeakerv1.Entities.User;

import java.util.List;

public class UserRepository {

    private UserDao userDao;
    private int id;
    private LiveData<List<User>> allUsers;

    public UserRepository(Application application) {
        BrisaRioDatabase db = BrisaRioDatabase.getDatabase(application);
        userDao = db.userDao();
        // Runs before any id is given, so this first query uses the field's default 0.
        allUsers = userDao.loadAllUsers(id);
    }

    public LiveData<List<User>> getAllWords(int id) {
        this.id = id;
        // Each call replaces allUsers with a new LiveData, so callers must observe the returned
        // object.
        allUsers = userDao.loadAllUsers(id);
        return allUsers;
    }


    public void insert(User u) {
        new insertAsyncTask(userDao).execute(u);
    }

    public static class insertAsyncTask extends AsyncTask<User, Void, Void> {

        private UserDao mAsyncTaskDao;

        insertAsyncTask(UserDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final User... params) {
            // Only the first user passed to execute is inserted.
            mAsyncTaskDao.insertUsers(params[0]);
            return null;
        }
    }


}
