package com.brisario.mybeakerv1.Activities;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.support.v7.app.AppCompatActivity;

import com.brisario.mybeakerv1.ble.BleManager;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Base of the screens that talk to the beaker over its UART service: commands are written to TX,
 * replies arrive as notifications on RX.
 */
public class UartInterfaceActivity extends AppCompatActivity implements BleManager.BleManagerListener {
    public static final String UUID_SERVICE = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    public static final String UUID_RX = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
    public static final String UUID_TX = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    // One BLE write carries at most 20 bytes; longer text goes out in pieces.
    private static final int kTxMaxCharacters = 20;

    protected BleManager mBleManager;
    protected BluetoothGattService mUartService;

    /**
     * Does nothing while no beaker with the UART service is connected.
     */
    protected void sendData(String text) {
        if (mUartService == null) {
            return;
        }
        final byte[] value = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < value.length; i += kTxMaxCharacters) {
            mBleManager.writeService(mUartService, UUID_TX, Arrays.copyOfRange(value, i, Math.min(i + kTxMaxCharacters, value.length)));
        }
    }

    protected void enableRxNotifications() {
        mUartService = mBleManager.getGattService(UUID_SERVICE);
        if (mUartService != null) {
            mBleManager.enableNotification(mUartService, UUID_RX);
        }
    }

    @Override
    public void onServicesDiscovered() {
    }

    @Override
    public void onDataAvailable(BluetoothGattCharacteristic characteristic) {
    }

    @Override
    public void onDisconnected() {
    }
}
