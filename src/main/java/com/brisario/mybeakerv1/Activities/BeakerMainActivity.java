/*
 * Lists nearby Bluetooth LE devices found by a scan and connects to the one tapped, then opens
 * UartActivity once the shared BleManager reports discovered services. Scanning starts in onResume
 * when the runtime permissions are already held, or in onRequestPermissionsResult once they are
 * granted, and it stops in onPause. Scan results arrive off the UI thread and are posted to it.
 * There mAddresses and the list adapter grow in step, so a list position maps to the address at
 * the same index.
 */
package com.brisario.mybeakerv1.Activities;

import android.Manifest;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.brisario.mybeakerv1.R;
import com.brisario.mybeakerv1.ble.BleManager;

import java.util.ArrayList;

/**
 * Start screen: scans for beakers and lists them; a tap connects, and once the beaker's services
 * are found the live screen opens.
 */
public class BeakerMainActivity extends AppCompatActivity implements BleManager.BleManagerListener {
    private final static String TAG = BeakerMainActivity.class.getSimpleName();
    /**
     * Identifies the permission request made in onResume.
     */
    private static final int kActivityRequestCode_Permissions = 2;

    private BleManager mBleManager;
    private BluetoothLeScanner mScanner;
    /**
     * Device addresses in discovery order; index i belongs to row i of mBeakerAdapter. The list
     * also keeps a device from being listed twice.
     */
    private final ArrayList<String> mAddresses = new ArrayList<>();
    private ArrayAdapter<String> mBeakerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beaker_main);
        mBleManager = BleManager.getInstance(this);
        mBeakerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView beakerList = findViewById(R.id.beakerList);
        beakerList.setAdapter(mBeakerAdapter);
        beakerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(BeakerMainActivity.this, "Verbinden...", Toast.LENGTH_SHORT).show();
                // The tapped row's position indexes mAddresses, which holds the address that row
                // was built from.
                mBleManager.connect(mAddresses.get(position));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shared BleManager holds a single listener, so it is set again on each resume to
        // route its callbacks to this screen.
        mBleManager.setBleListener(this);
        // API 31 and later need the scan and connect permissions; older versions need fine
        // location for LE scans.
        String[] permissions = Build.VERSION.SDK_INT >= 31
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        for (String permission : permissions) {
            // One missing permission is enough to request the whole set, and scanning is then left
            // to onRequestPermissionsResult.
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, kActivityRequestCode_Permissions);
                return;
            }
        }
        startScan();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied permission stops here with a message. An empty result array passes the loop
        // and starts a scan.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Bluetooth toestemming nodig", Toast.LENGTH_LONG).show();
                return;
            }
        }
        startScan();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mScanner is null when no scan was started, for example with permissions missing or
        // Bluetooth off. Clearing it keeps a second pause from stopping the scan again.
        if (mScanner != null) {
            mScanner.stopScan(mScanCallback);
            mScanner = null;
        }
    }

    private void startScan() {
        // getBluetoothLeScanner returns null while Bluetooth is off, and the next check turns that
        // into a message.
        mScanner = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeScanner();
        if (mScanner == null) {
            Toast.makeText(this, "Zet Bluetooth aan", Toast.LENGTH_LONG).show();
            return;
        }
        mScanner.startScan(mScanCallback);
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            // Scan callbacks run off the main thread, so the list and adapter are changed only on
            // the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String address = result.getDevice().getAddress();
                    // A device is reported many times during a scan; only its first result adds a
                    // row, showing the device name above its address.
                    if (!mAddresses.contains(address)) {
                        mAddresses.add(address);
                        mBeakerAdapter.add(result.getDevice().getName() + "\n" + address);
                    }
                }
            });
        }
    };

    @Override
    public void onServicesDiscovered() {
        Log.d(TAG, "Services discovered, opening the live screen");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // BleManager calls this from its GATT callback thread, so the activity is started
                // through the UI thread.
                startActivity(new Intent(BeakerMainActivity.this, UartActivity.class));
            }
        });
    }

    /**
     * Incoming data is not used on this screen.
     */
    @Override
    public void onDataAvailable(BluetoothGattCharacteristic characteristic) {
    }

    /**
     * Disconnects are not handled on this screen.
     */
    @Override
    public void onDisconnected() {
    }
}
