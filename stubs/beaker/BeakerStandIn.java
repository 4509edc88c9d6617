package beaker;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.brisario.mybeakerv1.Activities.UartInterfaceActivity;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the smart drinking beaker: a device, played here through Robolectric's Bluetooth
 * shadows, not rebuilt. It is found by a scan, accepts the GATT connection, offers the UART
 * service, reads every command the app writes to TX and answers on RX from its own thread, out of
 * its own state, which its caller sets:
 * "get fn|mn|ln|room|light" gives "fn=value" (an empty value as one space), "get status" gives
 * "status=level-battery", "get lqindex" the number of stored drinks, "get lq i" gives
 * "lq=(i+1)-offered-consumed-spilled-ms since the drink". "set fn=value" stores it and
 * "set lqindex=0" forgets the drinks; a set that is stored is answered as its get would be after it.
 */
public class BeakerStandIn {
    public static final String ADDRESS = "C0:FF:EE:00:00:01";
    private static final UUID kClientCharacteristicConfig = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** The user fields fn, mn, ln, room and light. */
    public final Map<String, String> fields = new ConcurrentHashMap<>();
    public volatile int level;
    public volatile int battery;
    /** Stored drinks: offered ml, consumed ml, spilled 0 or 1, ms since the drink. */
    public final List<long[]> drinks = new CopyOnWriteArrayList<>();
    /** Every command received, in order. */
    public final List<String> commands = new CopyOnWriteArrayList<>();

    private final ExecutorService radio = Executors.newSingleThreadExecutor();
    private final StringBuilder received = new StringBuilder();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic rx;

    public BeakerStandIn(String firstName, String middleName, String lastName, String room, String light) {
        fields.put("fn", firstName);
        fields.put("mn", middleName);
        fields.put("ln", lastName);
        fields.put("room", room);
        fields.put("light", light);
    }

    /** Switches Bluetooth on and starts advertising, to scans running now and started later. */
    public void powerOn(Context context, String name) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(this::accept);
        ScanResult advertisement = new ScanResult(device, null, -50, System.nanoTime());
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        shadowOf(scanner).addScanResult(advertisement);
        for (ScanCallback scan : shadowOf(scanner).getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement);
        }
    }

    private void accept(BluetoothGatt connection) {
        BluetoothGattService uart = new BluetoothGattService(UUID.fromString(UartInterfaceActivity.UUID_SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        uart.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(UartInterfaceActivity.UUID_TX),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        rx = new BluetoothGattCharacteristic(UUID.fromString(UartInterfaceActivity.UUID_RX),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        rx.addDescriptor(new BluetoothGattDescriptor(kClientCharacteristicConfig, BluetoothGattDescriptor.PERMISSION_WRITE));
        uart.addCharacteristic(rx);
        ShadowBluetoothGatt shadowGatt = shadowOf(connection);
        shadowGatt.addDiscoverableService(uart);
        shadowGatt.allowCharacteristicNotification(rx);
        gatt = connection;
        app = shadowGatt.getGattCallback();
        // Only the GATT callback sees each write, so the beaker listens in on it.
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                receive(characteristic.getValue());
                app.onCharacteristicWrite(g, characteristic, status);
            }
        });
        radio.execute(() -> shadowGatt.notifyConnection(ADDRESS));
    }

    /** Collects written bytes into lines; each complete line is one command. */
    private synchronized void receive(byte[] bytes) {
        received.append(new String(bytes, StandardCharsets.UTF_8));
        int end;
        while ((end = indexOfLineEnd()) >= 0) {
            final String command = received.substring(0, end).trim();
            received.delete(0, end + 1);
            if (!command.isEmpty()) {
                commands.add(command);
                radio.execute(() -> answer(command));
            }
        }
    }

    private int indexOfLineEnd() {
        int n = received.indexOf("\n");
        int r = received.indexOf("\r");
        return n < 0 ? r : r < 0 ? n : Math.min(n, r);
    }

    private void answer(String command) {
        if (command.startsWith("set ")) {
            String[] keyValue = command.substring(4).split("=", 2);
            if (keyValue[0].equals("lqindex") && keyValue[1].equals("0")) {
                drinks.clear();
            } else if (fields.containsKey(keyValue[0])) {
                fields.put(keyValue[0], keyValue[1]);
            } else {
                return;
            }
            command = "get " + keyValue[0];
        }
        if (!command.startsWith("get ")) {
            return;
        }
        String key = command.substring(4);
        if (key.equals("status")) {
            notifyApp("status=" + level + "-" + battery);
        } else if (key.equals("lqindex")) {
            notifyApp("lqindex=" + drinks.size());
        } else if (key.startsWith("lq ")) {
            int index = Integer.parseInt(key.substring(3));
            if (index < drinks.size()) {
                long[] drink = drinks.get(index);
                notifyApp("lq=" + (index + 1) + "-" + drink[0] + "-" + drink[1] + "-" + drink[2] + "-" + drink[3]);
            }
        } else if (fields.containsKey(key)) {
            String value = fields.get(key);
            // An empty value goes out as one space: the app's split("=") drops an empty tail.
            notifyApp(key + "=" + (value.isEmpty() ? " " : value));
        }
    }

    /** Sends text to the app as an RX notification, from the beaker's own thread. */
    public void send(String text) {
        radio.execute(() -> notifyApp(text));
    }

    private void notifyApp(String text) {
        byte[] value = text.getBytes(StandardCharsets.UTF_8);
        rx.setValue(value);
        app.onCharacteristicChanged(gatt, rx, value);
    }
}
