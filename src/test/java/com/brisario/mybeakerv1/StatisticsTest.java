/*
 * Drives the statistics screen under Robolectric: the day, week and month tabs, the users tab, and
 * the ChooseUser and newUserDialog dialogs. statistics() builds the shared fixture: two users with
 * Jan current, four drinks for Jan (one flagged spilled) and one drink for Piet. tab() pages the
 * ViewPager and waits for that tab's list to get its adapter, and rows() lays the list out so its
 * row holders exist. The tests then check row counts, litre totals, row colours and the effects of
 * taps. A separate test holds the preferences lock while the tabs start loading, then closes the
 * screen and checks that the loader threads end without crashing.
 */
package com.brisario.mybeakerv1;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brisario.mybeakerv1.Activities.BeakerGraphActivity;
import com.brisario.mybeakerv1.Activities.BeakerTestCase;
import com.brisario.mybeakerv1.Adapters.RecyclerViewAdapterUser;
import com.brisario.mybeakerv1.Entities.User;
import com.brisario.mybeakerv1.TabFragments.UserFragment;
import com.brisario.mybeakerv1.TabFragments.dayFragment;
import com.brisario.mybeakerv1.TabFragments.monthFragment;
import com.brisario.mybeakerv1.TabFragments.weekFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The statistics tabs, the users tab and the user dialogs.
 */
public class StatisticsTest extends BeakerTestCase {
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * Set by statistics(); Jan is made current and owns four drinks.
     */
    private User jan;
    private User piet;

    /**
     * Stores every user and drink before the activity is built, so the tabs find the data on their
     * first load.
     */
    private BeakerGraphActivity statistics() throws Exception {
        jan = storeUser("Jan", "Dijk", "12");
        piet = storeUser("Piet", "Bos", "14");
        makeCurrent(jan);
        storeDrink(jan.getId(), 1000, 150, 0);
        storeDrink(jan.getId(), 2000, 80, 1);
        storeDrink(jan.getId(), 2 * DAY, 100, 0);
        storeDrink(jan.getId(), 10 * DAY, 50, 0);
        // Piet's 999 ml must never appear among the current user's rows or totals.
        storeDrink(piet.getId(), 60000, 999, 0);
        return Robolectric.buildActivity(BeakerGraphActivity.class).setup().get();
    }

    /**
     * The adapter check in the loop matters because a fragment's view exists before its load has
     * finished.
     */
    private View tab(BeakerGraphActivity activity, int page, Class<? extends Fragment> type) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(page);
        // A one-element array, because the lambda cannot assign a local variable.
        Fragment[] found = new Fragment[1];
        runUntil("tab " + page + " loaded", () -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.getView() != null
                        && ((RecyclerView) fragment.getView().findViewById(R.id.recyclerview)).getAdapter() != null) {
                    found[0] = fragment;
                }
            }
            return found[0] != null;
        });
        return found[0].getView();
    }

    /**
     * Without a measure and layout pass the RecyclerView creates no view holders, and
     * findViewHolderForAdapterPosition would return null.
     */
    private static RecyclerView rows(View view) {
        RecyclerView rows = view.findViewById(R.id.recyclerview);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 2000);
        return rows;
    }

    /**
     * Assumes the row background is a ColorDrawable; any other drawable fails the cast.
     */
    private static int background(RecyclerView rows, int position) {
        return ((ColorDrawable) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.viewHolderId).getBackground()).getColor();
    }

    @Test
    public void periodTabsListTheCurrentUsersDrinksWithTotals() throws Exception {
        BeakerGraphActivity activity = statistics();
        View day = tab(activity, 0, dayFragment.class);
        RecyclerView dayRows = rows(day);
        // Two day rows: Jan's drinks at 1000 and 2000.
        assertEquals(2, dayRows.getAdapter().getItemCount());
        // Only the 150 ml drink counts as consumed, because the 80 ml one is flagged spilled. 150
        // ml is shown as 0.150 l, with three decimals.
        runUntil("day totals", () -> text(day.findViewById(R.id.gedronken)).equals("Totaal geconsumeerd: 0.150 l"));
        assertEquals("Totaal niet geconsumeerd: 0.080 l", text(day.findViewById(R.id.niet_gedronken)));
        // Position 1 is the spilled 80 ml drink stored at 2000.
        View spilled = dayRows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Niet geconsumeerd", text(spilled.findViewById(R.id.tGeconsumeerdText)));
        assertEquals(activity.getResources().getColor(R.color.colorAccentDos), background(dayRows, 1));
        spilled.performClick();
        // The toast shows the drink's 2000 offset as stored.
        assertEquals("2000", ShadowToast.getTextOfLatestToast());

        View week = tab(activity, 1, weekFragment.class);
        // Three week rows: 1000, 2000 and 2 days. The 10-day drink falls outside the week.
        assertEquals(3, rows(week).getAdapter().getItemCount());
        // 150 ml + 100 ml = 250 ml, shown as 0.250 l; the spilled 80 ml is again left out.
        runUntil("week totals", () -> text(week.findViewById(R.id.gedronken)).equals("Totaal geconsumeerd: 0.250 l"));

        // Both of today's drinks always count, and the other two count as inThisMonth decides.
        int inMonth = 2 + (inThisMonth(2 * DAY) ? 1 : 0) + (inThisMonth(10 * DAY) ? 1 : 0);
        assertEquals(inMonth, rows(tab(activity, 2, monthFragment.class)).getAdapter().getItemCount());
    }

    @Test
    public void usersTabMarksTheCurrentUserAndATapPicksAnother() throws Exception {
        BeakerGraphActivity activity = statistics();
        // Page 3 holds the users tab.
        View users = tab(activity, 3, UserFragment.class);
        assertEquals("Jan Dijk", text(users.findViewById(R.id.gebruiker)));
        RecyclerView rows = rows(users);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Jan, the current user, is at position 0 with the selected colour; Piet has the plain
        // accent.
        assertEquals(activity.getResources().getColor(R.color.colorAccentSelected), background(rows, 0));
        assertEquals(activity.getResources().getColor(R.color.colorAccent), background(rows, 1));
        View pietRow = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Piet Bos", text(pietRow.findViewById(R.id.tAangeboden)));
        // A tap makes Piet current, repaints Jan's row with the plain accent and restarts
        // BeakerGraphActivity.
        pietRow.performClick();
        assertEquals(piet.getId(), currentUser().getId());
        assertEquals(activity.getResources().getColor(R.color.colorAccent), background(rows, 0));
        assertEquals(BeakerGraphActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Binds one holder to Piet (now current) and then to Jan. The holder must drop the
        // selected colour when it is reused for a row that is not current.
        RecyclerViewAdapterUser adapter = (RecyclerViewAdapterUser) rows.getAdapter();
        RecyclerViewAdapterUser.ViewHolder recycled = adapter.onCreateViewHolder(rows, 0);
        adapter.onBindViewHolder(recycled, 1);
        adapter.onBindViewHolder(recycled, 0);
        assertEquals(activity.getResources().getColor(R.color.colorAccent), ((ColorDrawable) recycled.itemView.findViewById(R.id.viewHolderId).getBackground()).getColor());
    }

    /**
     * The tabs load on their own threads, which read the current user first: they wait while the
     * test, the main thread, holds the preferences, and go on after the screen is closed.
     */
    @Test
    public void tabsClosedBeforeTheirLoadEndsLeaveTheAppRunning() throws Exception {
        // The loaders read this current user as soon as they start.
        makeCurrent(storeUser("Jan", "Dijk", "12"));
        SharedPreferences prefs = app.getSharedPreferences("com.example.app", Context.MODE_PRIVATE);
        // Reflection on the preferences implementation's private mLock. While the test holds that
        // monitor, reads on other threads block.
        Field lock = prefs.getClass().getDeclaredField("mLock");
        lock.setAccessible(true);
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        List<Thread> loaders = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions in the loader threads are collected here instead of being lost on
        // those threads.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            synchronized (lock.get(prefs)) {
                ActivityController<BeakerGraphActivity> screen = Robolectric.buildActivity(BeakerGraphActivity.class).setup();
                // With the ViewPager's default offscreen limit of one, setup creates pages 0 and
                // 1, and moving to page 2 adds page 3. All four tabs start loading.
                for (int page = 2; page < 4; page++) {
                    ((ViewPager) screen.get().findViewById(R.id.viewpager)).setCurrentItem(page);
                    // Lets the main looper run the fragment transactions that the page change
                    // queued.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                }
                // The loaders are threads declared inside Fragment classes. They are still alive
                // because they are blocked on the lock.
                for (Thread thread : Thread.getAllStackTraces().keySet()) {
                    Class<?> owner = thread.getClass().getEnclosingClass();
                    if (owner != null && Fragment.class.isAssignableFrom(owner)) {
                        loaders.add(thread);
                    }
                }
                // The screen is destroyed while every loader is still waiting for the preferences.
                screen.pause().stop().destroy();
            }
            // Runs after the lock is released, giving each loader up to 5 s to finish against the
            // destroyed screen.
            for (Thread loader : loaders) {
                loader.join(5000);
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // One loader per tab.
        assertEquals(4, loaders.size());
        // Comparing with an empty list makes a failure print the collected throwables.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void chooseUserListsTodaysDrinks() throws Exception {
        BeakerGraphActivity activity = statistics();
        ChooseUser dialog = new ChooseUser(activity);
        dialog.show();
        runUntil("today's drinks listed", () -> dialog.findViewById(R.id.recyclerview) != null);
        // Two rows: Jan's drinks at 1000 and 2000.
        assertEquals(2, ((RecyclerView) dialog.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void newUserDialogOpensAndAClickClosesIt() {
        newUserDialog dialog = new newUserDialog(Robolectric.buildActivity(BeakerGraphActivity.class).setup().get());
        dialog.show();
        // The dialog must be the one shown and must have inflated its layout.
        assertTrue(ShadowDialog.getLatestDialog() == dialog && dialog.findViewById(R.id.voornaam) != null);
        dialog.findViewById(R.id.btn_yes).performClick();
        assertFalse(dialog.isShowing());
    }
}
