/*
 * Base class for Robolectric tests that drive the app against a BeakerStandIn beaker. Before each
 * test it grants the Bluetooth permissions and creates a beaker with a user, a level and a battery
 * value. After each test it stops the pollers of any live screens it opened and disconnects MQTT.
 * It also closes the database and nulls the singletons' static instance fields, so the next test
 * builds them anew. The helpers open the live screen through the launcher and pump the main looper
 * until a condition holds. They also run database work on a worker thread and read or write the
 * current user, stored as Gson JSON in shared preferences.
 */
package com.brisario.mybeakerv1.Activities;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.brisario.mybeakerv1.Database.BrisaRioDatabase;
import com.brisario.mybeakerv1.Entities.DateCalculator;
import com.brisario.mybeakerv1.Entities.Measurement;
import com.brisario.mybeakerv1.Entities.User;
import com.brisario.mybeakerv1.R;
import com.brisario.mybeakerv1.ble.BleManager;
import com.brisario.mybeakerv1.mqtt.MqttManager;
import com.brisario.mybeakerv1.mqtt.MqttSettings;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import beaker.BeakerStandIn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric with the beaker stand-in. The app's singletons outlive one test
 * in Robolectric's sandbox, as they outlive an activity on a phone, so each test starts them anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BeakerTestCase {
    protected Application app;
    protected BeakerStandIn beaker;
    /**
     * Filled by connect() so that stopApp can stop each opened screen's poller thread.
     */
    private final List<UartActivity> liveScreens = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Without these runtime permissions, scanning and connecting would be refused.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // The five values are what the beaker reports for fn, mn, ln, room and light, which later
        // tests find in the dialogs and in the "set" commands.
        beaker = new BeakerStandIn("Jan", "van", "Dijk", "12", "0");
        // Shown by the live screen as "225 ml" and "Battery: 80%".
        beaker.level = 225;
        beaker.battery = 80;
    }

    @After
    public void stopApp() throws Exception {
        for (UartActivity uart : liveScreens) {
            // Clearing running and interrupting the thread keeps the old poller from sending
            // commands during the next test.
            uart.running = false;
            uart.imageThread.interrupt();
        }
        // Shut down while the old instances are still reachable; once the fields are nulled,
        // getInstance would build new ones instead.
        MqttManager.getInstance(app).disconnect();
        BrisaRioDatabase.getDatabase(app).close();
        // Nulls every field whose declared type is the class itself, such as mInstance in
        // MqttManager and MqttSettings, so the next getInstance call builds against the new test's
        // application.
        for (Class<?> singleton : new Class<?>[]{BrisaRioDatabase.class, BleManager.class, MqttManager.class, MqttSettings.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                if (field.getType() == singleton) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** The launcher lists the beaker, a tap connects, and the live screen opens. */
    protected UartActivity connect() {
        beaker.powerOn(app, "Beaker");
        // setup() takes the launcher through create, start and resume, so it begins scanning and
        // listing.
        BeakerMainActivity main = Robolectric.buildActivity(BeakerMainActivity.class).setup().get();
        ListView beakers = main.findViewById(R.id.beakerList);
        runUntil("the beaker is listed", () -> beakers.getCount() == 1);
        shadowOf(beakers).performItemClick(0);
        // A one-element array lets the lambda below keep the intent it found.
        Intent[] next = new Intent[1];
        // getNextStartedActivity hands each started intent out only once, so the first one that is
        // not null is kept.
        runUntil("the live screen is opened", () -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        // Built from the launcher's intent so that the live screen receives whatever the launcher
        // put in it.
        UartActivity uart = Robolectric.buildActivity(UartActivity.class, next[0]).setup().get();
        liveScreens.add(uart);
        return uart;
    }

    /** Runs the main looper and lets the app's threads and the beaker work until the condition holds. */
    protected static void runUntil(String what, BooleanSupplier condition) {
        // At most 1000 rounds. Each advances the main looper's clock by 10 ms and sleeps 5 ms of
        // real time so background threads and the beaker can progress. That gives about 10 s of
        // looper time, and at least 5 s of wall time, before failing.
        for (int i = 0; i < 1000; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and the test then fails.
                break;
            }
        }
        fail("never happened: " + what);
    }

    /** Database work off the main thread, as the app does it. */
    protected static <T> T onWorker(Callable<T> work) throws Exception {
        // A new single-thread executor per call; get() blocks until the work ends and rethrows its
        // exception wrapped in an ExecutionException.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(work).get();
        } finally {
            worker.shutdown();
        }
    }

    protected BrisaRioDatabase db() {
        return BrisaRioDatabase.getDatabase(app);
    }

    protected User currentUser() {
        // Tests use this entry, "User" in the prefs "com.example.app", as the app's current user.
        return new Gson().fromJson(app.getSharedPreferences("com.example.app", Context.MODE_PRIVATE).getString("User", ""), User.class);
    }

    protected void makeCurrent(User user) {
        // commit() writes synchronously, so the user is in place before the next step reads it.
        app.getSharedPreferences("com.example.app", Context.MODE_PRIVATE).edit().putString("User", new Gson().toJson(user)).commit();
    }

    /** Inserts a user and returns it with its database id. */
    protected User storeUser(String firstName, String lastName, String room) throws Exception {
        return onWorker(() -> {
            db().userDao().insertUsers(new User(firstName, lastName, "", room, "0", "0"));
            // Read back by name and room to get the stored row with its database id.
            return db().userDao().getUser(firstName, lastName, room);
        });
    }

    /** Stores a drink dated msAgo back, through the date path of UartActivity.handleLq. */
    protected void storeDrink(int userId, long msAgo, int consumed, int spilled) throws Exception {
        onWorker(() -> {
            DateCalculator dC = new DateCalculator();
            Measurement m = new Measurement(userId, String.valueOf(msAgo), "200", String.valueOf(consumed), spilled);
            // Date = creation time minus msAgo, the same subtraction UartActivity.handleLq
            // applies.
            m.setDate(dC.subtract_milliseconds_from_date_in_java(m.getTimeSinceMeasurement(), m.getCreationDate()));
            m.setReadableDate(dC.dateToString(m.getDate()));
            db().measurementDao().insertMeasurement(m);
            return null;
        });
    }

    /** Whether a drink dated msAgo back falls in this month, which the database starts at UTC midnight on the 1st. */
    protected static boolean inThisMonth(long msAgo) {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Calendar monthStart = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() zeroes the time fields, so the set below gives 00:00:00.000 UTC on the 1st.
        monthStart.clear();
        monthStart.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1);
        // With now 30 hours into the month, a drink from 24 hours ago counts and one from 48 hours
        // ago does not.
        return now.getTimeInMillis() - msAgo >= monthStart.getTimeInMillis();
    }

    protected static String text(android.view.View view) {
        return ((TextView) view).getText().toString();
    }
}
