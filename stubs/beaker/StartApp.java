/*
 * Runs the app under Robolectric against BeakerStandIn: powers it (level 225, battery 80), taps
 * the first beaker the launcher lists, opens the started activity and waits for "225 ml".
 */
package beaker;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.brisario.mybeakerv1.Activities.BeakerMainActivity;
import com.brisario.mybeakerv1.Activities.UartActivity;
import com.brisario.mybeakerv1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: powers the beaker stand-in, launches the app's launcher activity under Robolectric,
 * taps the beaker it lists and prints what the screens show.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BeakerStandIn beaker = new BeakerStandIn("Jan", "van", "Dijk", "12", "0");
        beaker.level = 225;
        beaker.battery = 80;
        beaker.powerOn(application, "Beaker");

        ActivityController<BeakerMainActivity> main = Robolectric.buildActivity(BeakerMainActivity.class).setup();
        ListView beakers = main.get().findViewById(R.id.beakerList);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Start screen lists: " + beakers.getAdapter().getItem(0).toString().replace('\n', ' '));

        shadowOf(beakers).performItemClick(0);
        Intent[] started = new Intent[1];
        runUntil(() -> (started[0] = shadowOf(main.get()).getNextStartedActivity()) != null);
        System.out.println("Tapped: connected, services found, opening " + started[0].getComponent().getShortClassName());

        UartActivity uart = Robolectric.buildActivity(UartActivity.class, started[0]).setup().get();
        TextView level = uart.findViewById(R.id.LiveText);
        TextView battery = uart.findViewById(R.id.textView5);
        runUntil(() -> level.getText().toString().equals("225 ml"));
        System.out.println("Live screen: " + level.getText() + ", " + battery.getText()
                + ", image height " + uart.findViewById(R.id.imageView).getLayoutParams().height + " px");
        uart.finish();
    }

    /**
     * Stops silently after 500 rounds, each idling the looper 10 ms and sleeping 10 ms.
     */
    private static void runUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
