/*
 * Checks the Room DAOs and the user repository against the app's database, with each DAO call run
 * through onWorker rather than on the test thread. One test matches users on first name, last name
 * and room together. One stores drinks at offsets of 1000 ms, 2 days and 10 days and counts what
 * the day, week and month queries return. The last observes the repository's LiveData before
 * inserting a user and waits until the list holds that user.
 */
package com.brisario.mybeakerv1.Database;

import android.arch.lifecycle.LiveData;

import com.brisario.mybeakerv1.Activities.BeakerTestCase;
import com.brisario.mybeakerv1.Dao.MeasurementDao;
import com.brisario.mybeakerv1.Entities.User;
import com.brisario.mybeakerv1.Repository.UserRepository;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The data layer the screens rest on, through the app's own database and off the main thread.
 */
public class BrisaRioDatabaseTest extends BeakerTestCase {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void userIsFoundByFirstNameLastNameAndRoomOnly() throws Exception {
        storeUser("Jan", "Dijk", "12");
        assertEquals(1, (int) onWorker(() -> db().userDao().getUserCount("Jan", "Dijk", "12")));
        assertEquals(0, (int) onWorker(() -> db().userDao().getUserCount("Jan", "Dijk", "13")));
        // A null first name is expected to match no row, even though last name and room match the
        // stored user.
        assertEquals(0, (int) onWorker(() -> db().userDao().getUserCount(null, "Dijk", "12")));
        assertNull(onWorker(() -> db().userDao().getUser("Jan", "Bos", "12")));
    }

    @Test
    public void periodQueriesKeepToTheirWindows() throws Exception {
        int id = storeUser("Jan", "Dijk", "12").getId();
        storeDrink(id, 1000, 150, 0);
        storeDrink(id, 2 * DAY, 100, 0);
        storeDrink(id, 10 * DAY, 50, 0);
        // The drink at 1000 always counts. The 2-day and 10-day drinks count only when inThisMonth
        // accepts their offset, so the expected total runs from 1 (neither) to 3 (both), depending
        // on the run date.
        int inMonth = 1 + (inThisMonth(2 * DAY) ? 1 : 0) + (inThisMonth(10 * DAY) ? 1 : 0);

        MeasurementDao dao = db().measurementDao();
        assertEquals(1, (int) onWorker(() -> dao.getMeasurementsFromIdThisDay(id).size()));
        assertEquals(2, (int) onWorker(() -> dao.getMeasurementsFromIdThisWeek(id).size()));
        assertEquals(inMonth, (int) onWorker(() -> dao.getMeasurementsFromIdThisMonth(id).size()));
        // id + 1 belongs to no stored user, so an empty day list shows that the query filters on
        // the user id as well as on time.
        assertEquals(0, (int) onWorker(() -> dao.getMeasurementsFromIdThisDay(id + 1).size()));
    }

    @Test
    public void loadAllUsersDeliversAnInsertedUser() throws Exception {
        // A LiveData delivers values only while it has an active observer. The empty
        // observeForever keeps this one active without a lifecycle owner.
        LiveData<List<User>> users = new UserRepository(app).getAllWords(1);
        users.observeForever(list -> {
        });
        // The user is stored only after observation has begun, so the pass depends on the LiveData
        // refreshing after an insert, not on its first load.
        User jan = storeUser("Jan", "Dijk", "12");
        runUntil("the user is delivered", () -> users.getValue() != null && users.getValue().size() == 1);
        assertEquals(jan.getId(), users.getValue().get(0).getId());
        assertEquals("Dijk", users.getValue().get(0).getLastName());
    }
}
