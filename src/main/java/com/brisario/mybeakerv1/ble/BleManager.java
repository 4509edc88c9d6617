/*
 * Holds the single GATT connection the app uses and relays its events to one listener. connect
 * closes any earlier link and opens a new one, and the connected state starts service discovery.
 * Descriptor and characteristic writes are wrapped as GattOperation objects in mOperations and run
 * one at a time. queue starts an operation only when none is running, and each write callback
 * starts the next one. The mOperations lock guards both the queue and mOperationInProgress,
 * because calls come from the UI thread and from GATT callback threads.
 */
package com.brisario.mybeakerv1.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

/**
 * The app's Bluetooth LE link: one GATT connection, its services, notifications and writes. GATT
 * takes one operation at a time, so writes wait in a queue until the previous one is confirmed.
 */
public class BleManager {
    private final static String TAG = BleManager.class.getSimpleName();
    /**
     * The standard Client Characteristic Configuration descriptor; writing its enable value tells
     * the device to send notifications.
     */
    private static final UUID kClientCharacteristicConfig = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public interface BleManagerListener {
        void onServicesDiscovered();

        void onDataAvailable(BluetoothGattCharacteristic characteristic);

        void onDisconnected();
    }

    /**
     * Starts one GATT operation; false when it could not be started, so no callback will come.
     */
    private interface GattOperation {
        boolean start();
    }

    /**
     * Not volatile; getInstance is synchronized, so every access through it is ordered.
     */
    private static BleManager mInstance;

    private final Context mContext;
    private BluetoothGatt mGatt;
    private BleManagerListener mBleListener;
    private final Queue<GattOperation> mOperations = new LinkedList<>();
    /**
     * True from the moment an operation is taken off the queue until a write callback finds the
     * queue empty.
     */
    private boolean mOperationInProgress = false;

    public static synchronized BleManager getInstance(Context context) {
        if (mInstance == null) {
            // The application context keeps the singleton from holding an activity.
            mInstance = new BleManager(context.getApplicationContext());
        }
        return mInstance;
    }

    private BleManager(Context context) {
        mContext = context;
    }

    public void setBleListener(BleManagerListener listener) {
        // Setting a new listener replaces the previous one, and null stops all callbacks.
        mBleListener = listener;
    }

    /**
     * Connects to the device with this address; services are discovered once it is connected.
     */
    public void connect(String address) {
        // Dropping the old link first also clears any pending operations, so writes queued for the
        // old device are not started on the new one.
        disconnect();
        BluetoothAdapter adapter = ((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        Log.d(TAG, "connect " + address);
        // autoConnect false asks for a direct connection; mGattCallback is shared by every
        // connection.
        mGatt = adapter.getRemoteDevice(address).connectGatt(mContext, false, mGattCallback);
    }

    public void disconnect() {
        if (mGatt != null) {
            mGatt.disconnect();
            // close releases the GATT client, and the null marks that no link exists.
            mGatt.close();
            mGatt = null;
        }
        synchronized (mOperations) {
            // Pending operations belonged to the closed link; resetting the flag lets the next
            // queue call start at once.
            mOperations.clear();
            mOperationInProgress = false;
        }
    }

    public BluetoothGattService getGattService(String uuid) {
        // Returns null with no connection, or when the device offers no such service.
        return mGatt == null ? null : mGatt.getService(UUID.fromString(uuid));
    }

    /**
     * Notifications need both the local switch and the device's 0x2902 descriptor.
     */
    public void enableNotification(BluetoothGattService service, String characteristicUuid) {
        final BluetoothGatt gatt = mGatt;
        final BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(characteristicUuid));
        // The local switch comes first, since onCharacteristicChanged fires only for
        // characteristics enabled here.
        if (!gatt.setCharacteristicNotification(characteristic, true)) {
            Log.w(TAG, "notifications refused for " + characteristicUuid);
            return;
        }
        final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(kClientCharacteristicConfig);
        // The descriptor write is a GATT operation, so it waits its turn behind queued writes.
        queue(new GattOperation() {
            @Override
            public boolean start() {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                return gatt.writeDescriptor(descriptor);
            }
        });
    }

    public void writeService(BluetoothGattService service, String characteristicUuid, final byte[] value) {
        // The link is captured now, so the queued operation uses the link current at queue time
        // even if mGatt changes later.
        final BluetoothGatt gatt = mGatt;
        final BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(characteristicUuid));
        queue(new GattOperation() {
            @Override
            public boolean start() {
                // The value is set only when the operation starts, since the characteristic object
                // is shared by every write to it.
                characteristic.setValue(value);
                return gatt.writeCharacteristic(characteristic);
            }
        });
    }

    private void queue(GattOperation operation) {
        synchronized (mOperations) {
            mOperations.add(operation);
            // Another operation is running, and its write callback will start this one.
            if (mOperationInProgress) {
                return;
            }
            mOperationInProgress = true;
        }
        // Called outside the lock, so start() does not run while holding it.
        nextOperation();
    }

    /**
     * Starts queued operations until one is under way or the queue is empty.
     */
    private void nextOperation() {
        while (true) {
            GattOperation operation;
            synchronized (mOperations) {
                operation = mOperations.poll();
                mOperationInProgress = operation != null;
            }
            // Example: with three queued writes where the first start returns false, it is logged
            // and the second starts. If the second returns true, the loop stops until its
            // callback. An empty queue clears the flag.
            if (operation == null || operation.start()) {
                return;
            }
            Log.w(TAG, "GATT operation failed to start");
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Discovery starts on each connection, and its result arrives in
                // onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && mBleListener != null) {
                mBleListener.onDisconnected();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery is not reported to the listener.
            if (status == BluetoothGatt.GATT_SUCCESS && mBleListener != null) {
                mBleListener.onServicesDiscovered();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (mBleListener != null) {
                // This runs on a GATT callback thread, so listeners must switch to the UI thread
                // themselves.
                mBleListener.onDataAvailable(characteristic);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The status is not checked, so a failed write still lets the queue move on.
            nextOperation();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Same for descriptor writes, such as enabling notifications.
            nextOperation();
        }
    };
}
