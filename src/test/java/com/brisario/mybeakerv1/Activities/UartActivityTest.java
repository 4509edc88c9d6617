/*
 * Tests for the launcher and the live screen, run against the BeakerStandIn beaker from
 * BeakerTestCase. Most tests connect through the launcher and then watch what the beaker receives
 * in its commands, fields and drinks, alongside the screen's text, snackbar, dialogs and the
 * database. The rest build a live screen alone and feed replies into onDataAvailable from a worker
 * thread. Those tests check how reply text is parsed, and the next-round state behind the
 * snackbar. The user tests cover the add and change dialogs: prefilled fields, duplicate and
 * existing-user errors, and what is written back to the beaker.
 */
package com.brisario.mybeakerv1.Activities;

import android.app.Dialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brisario.mybeakerv1.Entities.Measurement;
import com.brisario.mybeakerv1.Entities.User;
import com.brisario.mybeakerv1.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher, the live screen and its buttons, against the beaker stand-in.
 */
public class UartActivityTest extends BeakerTestCase {

    private String snackbarText(UartActivity uart) {
        // Null until the screen has shown its first snackbar.
        return uart.snackbar == null ? null : text(uart.snackbar.getView().findViewById(R.id.snackbar_text));
    }

    private boolean downloadEnabled(UartActivity uart) {
        // R.id.button is the download button; it is enabled only while no download or read-back
        // round is running.
        return uart.findViewById(R.id.button).isEnabled();
    }

    private void download(UartActivity uart) {
        runUntil("download button enabled", () -> downloadEnabled(uart));
        // The click itself disables the button, which the next line checks without running the
        // looper.
        uart.findViewById(R.id.button).performClick();
        assertFalse(downloadEnabled(uart));
    }

    @Test
    public void launcherConnectsAndOpensTheLiveScreen() {
        UartActivity uart = connect();
        // "get status" in the beaker's commands means the poller is running and the connection is
        // usable.
        runUntil("RX notifications enabled and polling", () -> beaker.commands.contains("get status"));
        // button4, the change-user button, stays disabled until a download has found the user.
        assertFalse(uart.findViewById(R.id.button4).isEnabled());
    }

    @Test
    public void liveScreenShowsLevelAndBattery() {
        UartActivity uart = connect();
        runUntil("level shown", () -> text(uart.findViewById(R.id.LiveText)).equals("225 ml"));
        assertEquals("Battery: 80%", text(uart.findViewById(R.id.textView5)));
        float density = uart.getResources().getDisplayMetrics().density;
        // The level is scaled so that 450 ml fills 337 dp; at density 2, 225 ml gives 225 * 674 /
        // 900 * 2 = 337 px.
        assertEquals((int) (225 * (337 * density) / (450 * density) * density), uart.findViewById(R.id.imageView).getLayoutParams().height);
    }

    /** The live screen with no beaker: replies reach it as a notification would, off the main thread. */
    private UartActivity liveScreenAlone() {
        // Built with no intent, so no beaker is connected.
        UartActivity uart = Robolectric.buildActivity(UartActivity.class).setup().get();
        // This screen is not in liveScreens, so its poll loop is stopped here instead of in
        // stopApp.
        uart.running = false;
        return uart;
    }

    private void receive(UartActivity uart, String reply) throws Exception {
        // Rebuilds the service and RX characteristic with the UUIDs from UartInterfaceActivity, so
        // the reply arrives the way a notification would.
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(UartInterfaceActivity.UUID_SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(UUID.fromString(UartInterfaceActivity.UUID_RX), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        service.addCharacteristic(rx);
        rx.setValue(reply);
        // Called on a worker thread, as Bluetooth callbacks are, never on the main thread.
        onWorker(() -> {
            uart.onDataAvailable(rx);
            return null;
        });
        // Runs whatever the handler posted to the main thread, such as text updates and snackbars.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void repliesWithoutTheirPartsAreDropped() throws Exception {
        User jan = storeUser("Jan", "Dijk", "12");
        // A current user is needed so that a drink can be stored against an id.
        makeCurrent(jan);
        UartActivity uart = liveScreenAlone();
        // A reply with no "=" changes nothing.
        receive(uart, "status");
        // "status" with a single value leaves the level at "- ml".
        receive(uart, "status=300");
        assertEquals("- ml", text(uart.findViewById(R.id.LiveText)));
        // An lq reply with only three dash-separated parts stores nothing.
        receive(uart, "lq=1-200-150");
        assertEquals(0, (int) onWorker(() -> db().measurementDao().getMeasurementCountFromId(jan.getId())));
        receive(uart, "lq=1-200-150-7-1000");
        // The five-part reply stores one row, and the test expects spilled 1 from a fourth part of
        // 7.
        assertEquals(1, onWorker(() -> db().measurementDao().getMeasurementsFromId(jan.getId())).get(0).getSpilled());
    }

    @Test
    public void aFieldReplyLostBeforeTheFirstRoundOpensTheAddDialog() throws Exception {
        UartActivity uart = liveScreenAlone();
        // The first "fn" reply is sent twice and no "ln" reply comes, yet after "light" the add
        // dialog still opens with the first name filled.
        for (String reply : new String[]{"fn=Jan", "fn=Jan", "mn=van", "room=12", "light=0"}) {
            receive(uart, reply);
        }
        assertEquals("Jan", text(ShadowDialog.getLatestDialog().findViewById(R.id.voornaam)));
    }

    @Test
    public void closingTheLiveScreenStopsItsPoller() throws Exception {
        ActivityController<UartActivity> screen = Robolectric.buildActivity(UartActivity.class).setup();
        Thread poller = screen.get().imageThread;
        assertTrue(poller.isAlive());
        // Pausing, stopping and destroying must end the poller within the 2 s join.
        screen.pause().stop().destroy();
        poller.join(2000);
        assertFalse(poller.isAlive());
    }

    @Test
    public void noDataIsSaidExceptRightAfterADownloadWithDrinks() throws Exception {
        UartActivity uart = liveScreenAlone();
        // An lqindex above 0 starts a round with drinks, which ends in the saved message.
        receive(uart, "lqindex=1");
        assertEquals("Metingen opgeslagen", snackbarText(uart));
        // An lqindex of 0 right after that round still keeps the saved message.
        receive(uart, "lqindex=0");
        assertEquals("Metingen opgeslagen", snackbarText(uart));
        // A second lqindex of 0, with no drinks before it, gives the no-data message and
        // re-enables download.
        receive(uart, "lqindex=0");
        assertEquals("Geen data beschikbaar", snackbarText(uart));
        assertTrue(downloadEnabled(uart));
    }

    @Test
    public void downloadWithAKnownUserStoresTheDrinks() throws Exception {
        User jan = storeUser("Jan", "Dijk", "12");
        // In each entry, the second, third and fourth values come back as consumed, spilled and
        // milliseconds ago; the first value is not checked.
        beaker.drinks.add(new long[]{200, 150, 0, 60000});
        beaker.drinks.add(new long[]{250, 250, 1, 3600000});
        UartActivity uart = connect();
        download(uart);
        // Waits until the round is over and the beaker's index has been reset.
        runUntil("drinks downloaded", () -> downloadEnabled(uart) && beaker.commands.contains("set lqindex=0"));
        // The download made the stored user the current one.
        assertEquals(jan.getId(), currentUser().getId());
        assertTrue(uart.findViewById(R.id.button4).isEnabled());
        assertEquals("Metingen opgeslagen", snackbarText(uart));
        assertTrue(beaker.drinks.isEmpty());
        // Drinks are read before the index is cleared, so none are lost.
        assertTrue(beaker.commands.indexOf("get lq 1") < beaker.commands.indexOf("set lqindex=0"));
        List<Measurement> stored = onWorker(() -> db().measurementDao().getMeasurementsFromId(jan.getId()));
        assertEquals(2, stored.size());
        Measurement first = stored.get(0);
        assertEquals("150", first.getAmountConsumed());
        assertEquals(0, first.getSpilled());
        // The stored date has whole seconds only: with a creation time of 1700500 ms, 1700500 -
        // 60000 = 1640500 becomes 1640000.
        long expected = (first.getCreationDate() - 60000) / 1000 * 1000;
        assertEquals(String.valueOf(expected), first.getDate());
        assertEquals(1, stored.get(1).getSpilled());

        // The beaker now holds no drinks, so a second download reports no data.
        download(uart);
        runUntil("no data said", () -> "Geen data beschikbaar".equals(snackbarText(uart)));
    }

    @Test
    public void downloadWithNothingStoredSaysSo() throws Exception {
        storeUser("Jan", "Dijk", "12");
        UartActivity uart = connect();
        download(uart);
        runUntil("no data said", () -> "Geen data beschikbaar".equals(snackbarText(uart)));
        assertTrue(downloadEnabled(uart));
        // With index 0, no lq entries are requested.
        assertFalse(beaker.commands.contains("get lq 0"));
    }

    @Test
    public void unknownUserIsAddedFromTheDialog() throws Exception {
        UartActivity uart = connect();
        download(uart);
        runUntil("add dialog open", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is prefilled from the beaker's first name, middle name and room.
        assertEquals("Jan", text(dialog.findViewById(R.id.voornaam)));
        assertEquals("van", text(dialog.findViewById(R.id.tussenvoegsel)));
        assertEquals("12", text(dialog.findViewById(R.id.kamernummer)));
        // Confirming adds the user, makes it current and closes the dialog.
        dialog.findViewById(R.id.btn_yes).performClick();
        runUntil("user added", () -> "Gebruiker: Jan Dijk toegevoegd".equals(snackbarText(uart)));
        assertFalse(dialog.isShowing());
        assertEquals("Dijk", currentUser().getLastName());
        assertEquals(1, (int) onWorker(() -> db().userDao().getUserCount("Jan", "Dijk", "12")));

        // An empty first name on the beaker leaves the first-name field blank on the next
        // download.
        beaker.fields.put("fn", "");
        download(uart);
        // Waits for a new dialog object, not the one already closed.
        runUntil("add dialog open again", () -> ShadowDialog.getLatestDialog() != dialog);
        Dialog second = ShadowDialog.getLatestDialog();
        assertEquals("", text(second.findViewById(R.id.voornaam)));
        ((EditText) second.findViewById(R.id.voornaam)).setText("Jan");
        second.findViewById(R.id.btn_yes).performClick();
        runUntil("duplicate marked", () -> text(second.findViewById(R.id.errorMessage)).length() > 0);
        // The duplicate is marked with a red first-name background, and the dialog stays open.
        assertEquals(Color.parseColor("#E80808"), ((ColorDrawable) second.findViewById(R.id.voornaam).getBackground()).getColor());
        assertTrue(second.isShowing());
    }

    /**
     * Saves the change-user dialog. The beaker answers each set at once, so its answers are held
     * back (onDataAvailable waits for the live screen's lock) until the snackbar has been seen.
     */
    private void saveAndSee(UartActivity uart, Dialog dialog, String said) {
        synchronized (uart) {
            // runUntil still pumps the main looper while the lock is held, so only the worker that
            // delivers the beaker's replies waits.
            dialog.findViewById(R.id.btn_yes).performClick();
            runUntil(said, () -> said.equals(snackbarText(uart)));
        }
    }

    @Test
    public void changeUserUpdatesItAndTellsTheBeaker() throws Exception {
        User jan = storeUser("Jan", "Dijk", "12");
        storeUser("Piet", "Bos", "14");
        UartActivity uart = connect();
        download(uart);
        // button4 opens only after a download has found the stored user and its read-back has
        // ended.
        runUntil("user found and read", () -> uart.findViewById(R.id.button4).isEnabled() && downloadEnabled(uart));
        uart.findViewById(R.id.button4).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Jan", text(dialog.findViewById(R.id.voornaam)));
        assertEquals("Dijk", text(dialog.findViewById(R.id.achternaam)));
        ((EditText) dialog.findViewById(R.id.voornaam)).setText("Johannes-Alexander");
        // Changing only the first name updates the stored user in place.
        saveAndSee(uart, dialog, "Gebruiker: Johannes-Alexander aangepast");
        // Saving sends the fields to the beaker and starts a read-back round, which keeps download
        // disabled until it ends.
        assertFalse(downloadEnabled(uart));
        runUntil("read back from the beaker", () -> downloadEnabled(uart));
        assertEquals("Geen data beschikbaar", snackbarText(uart));
        assertEquals("Johannes-Alexander", beaker.fields.get("fn"));
        // Every field is sent, including the empty middle name.
        assertTrue(beaker.commands.containsAll(Arrays.asList("set mn=", "set ln=Dijk", "set room=12", "set light=0")));
        // The current user keeps its id, while a lookup by the old name finds nothing.
        assertEquals(jan.getId(), currentUser().getId());
        assertNull(onWorker(() -> db().userDao().getUser("Jan", "Dijk", "12")));
        assertFalse(dialog.isShowing());

        uart.findViewById(R.id.button4).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        ((EditText) second.findViewById(R.id.kamernummer)).setText("15");
        ((CheckBox) second.findViewById(R.id.licht)).setChecked(true);
        saveAndSee(uart, second, "Gebruiker: Johannes-Alexander toegevoegd");
        runUntil("read back again", () -> downloadEnabled(uart));
        // Three users now exist: the updated one, the second stored one and the newly added one.
        assertEquals(3, (int) onWorker(() -> db().userDao().getUserCount()));

        uart.findViewById(R.id.button4).performClick();
        Dialog third = ShadowDialog.getLatestDialog();
        ((EditText) third.findViewById(R.id.voornaam)).setText("Piet");
        ((EditText) third.findViewById(R.id.achternaam)).setText("Bos");
        ((EditText) third.findViewById(R.id.kamernummer)).setText("14");
        third.findViewById(R.id.btn_yes).performClick();
        // An existing user sets errorMessage2 and the snackbar, and leaves the dialog open.
        runUntil("existing marked", () -> text(third.findViewById(R.id.errorMessage2)).length() > 0);
        assertEquals("Gebruiker: Piet bestaat al", snackbarText(uart));
        assertTrue(third.isShowing());
    }

    @Test
    public void closeDialogStaysOrCloses() {
        UartActivity uart = connect();
        uart.findViewById(R.id.buttonClose).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The no button only closes the dialog.
        dialog.findViewById(R.id.btn_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(uart.isFinishing());
        uart.findViewById(R.id.buttonClose).performClick();
        // The yes button finishes the screen and clears running, which stops its poller.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(uart.isFinishing());
        assertFalse(uart.running);
    }

    @Test
    public void snackbarButtonShowsAMessage() {
        UartActivity uart = connect();
        uart.findViewById(R.id.buttonSnackbar).performClick();
        assertEquals("Message", snackbarText(uart));
    }

    @Test
    public void bottomNavigationOpensStatisticsAndLive() {
        UartActivity uart = connect();
        View statistics = uart.findViewById(R.id.action_add);
        // Opening statistics clears running before it starts BeakerGraphActivity.
        statistics.performClick();
        assertFalse(uart.running);
        assertEquals(BeakerGraphActivity.class.getName(), shadowOf(uart).getNextStartedActivity().getComponent().getClassName());
        // The live item starts the launcher again.
        uart.findViewById(R.id.action_edit).performClick();
        assertEquals(BeakerMainActivity.class.getName(), shadowOf(uart).getNextStartedActivity().getComponent().getClassName());
    }
}
