/*
 * Drives a screen that talks to a beaker device over a BLE UART link: a background poller sends
 * "get status" about every 250 ms, and RX replies are parsed in onDataAvailable as "key=value"
 * text that updates the live level and battery view, collects user fields, or stores measurements.
 * The download button stops the poller and sends five get requests; after five user-field replies,
 * checkUser either saves the known user as JSON under "User" in the "com.example.app" preferences
 * and asks for "get lqindex", or opens a dialog to add the user. An lqindex reply makes
 * getMeasurments request each "get lq" entry, and handleLq saves each one as a Measurement linked
 * to the stored user. Clearing the shared running flag, together with an interrupt of imageThread,
 * stops the poller, and enableDownloadButton restarts it. Outgoing commands and received RX text
 * are published over MQTT when publishing is enabled, and MQTT messages can be forwarded to the
 * UART.
 */
package com.brisario.mybeakerv1.Activities;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brisario.mybeakerv1.ChangeUserDialog;
import com.brisario.mybeakerv1.CostumDialog;
import com.brisario.mybeakerv1.Dao.MeasurementDao;
import com.brisario.mybeakerv1.Dao.UserDao;
import com.brisario.mybeakerv1.Database.BrisaRioDatabase;
import com.brisario.mybeakerv1.Entities.DateCalculator;
import com.brisario.mybeakerv1.Entities.Measurement;
import com.brisario.mybeakerv1.Entities.User;
import com.brisario.mybeakerv1.R;
import com.brisario.mybeakerv1.addUserDialog;
import com.brisario.mybeakerv1.ble.BleManager;
import com.brisario.mybeakerv1.ble.BleUtils;
import com.brisario.mybeakerv1.mqtt.MqttManager;
import com.brisario.mybeakerv1.mqtt.MqttSettings;
import com.brisario.mybeakerv1.settings.PreferencesFragment;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Gets the BLE callbacks onDataAvailable, onServicesDiscovered and onDisconnected, plus sendData,
 * from UartInterfaceActivity, and gets MQTT connection and message callbacks through
 * MqttManagerListener.
 */
public class UartActivity extends UartInterfaceActivity implements MqttManager.MqttManagerListener {
    // Log
    private final static String TAG = UartActivity.class.getSimpleName();
    /**
     * Name of the preferences file for the UART display options read in onCreate; user data lives
     * in a separate file, "com.example.app", held in prefs.
     */
    private static final String kPreferences = "UartActivity_prefs";
    public static final int kDefaultMaxPacketsToPaintAsText = 500;

    /**
     * Keys inside the kPreferences file; onCreate reads them with the defaults ascii true,
     * timestampdisplaymode false, echo true, eol true and eolCharactersId 0.
     */
    private static final String kPreferences_asciiMode = "ascii";
    private static final String kPreferences_timestampDisplayMode = "timestampdisplaymode";
    private static final String kPreferences_echo = "echo";
    private static final String kPreferences_eol = "eol";
    private static final String kPreferences_eolCharactersId = "eolCharactersId";

    private static final boolean kUseColorsForData = true;

    private static final int kActivityRequestCode_MqttSettingsActivity = 1;
    /**
     * onActivityResult acts on this request code alone: a RESULT_OK result for it finishes this
     * activity.
     */
    private static final int kActivityRequestCode_ConnectedSettingsActivity = 0;

    /**
     * Preferences file "com.example.app". Its "User" key holds the Gson JSON of the current user,
     * which handleLq, the change-user dialog and checkUser read back, and onCreate resets its
     * "saveUser" flag to false.
     */
    SharedPreferences prefs;
    /**
     * Used by handleLq to set each measurement's date from its creation date and its time since
     * measurement, and to format that date as text.
     */
    DateCalculator dC = new DateCalculator();
    /**
     * Loop condition of the status poller started by startImage. Every place that clears it also
     * interrupts imageThread, so a pending sleep ends early. enableDownloadButton and onCreate set
     * it again and start a new poller.
     */
    boolean running = true;
    /**
     * Starts as an unstarted Thread so that the interrupt calls have a target before startImage
     * replaces it with the running poller.
     */
    Thread imageThread = new Thread();
    /**
     * Counts user-field replies (fn, mn, ln, room, light) since the last user was built;
     * onDataAvailable resets it to 0 when it reaches 5.
     */
    int count = 0;

    // UI
    private ListView mBufferListView;
    private EditText mSendEditText;
    private TextView mSentBytesTextView;
    private EditText mBufferTextView;
    private TextView battery_level;
    private TextView LiveText;
    private ImageView iv;
    private RelativeLayout relativeLayout;
    CoordinatorLayout coordinatorLayoutForSnackBar;
    Snackbar snackbar;
    Button three;

    private static final int kInfoColor = Color.parseColor("#F21625");

    private int mRxColor;
    private int mTxColor;

    /**
     * Index into the three connecting icons; updateMqttStatus advances it modulo 3, so successive
     * CONNECTING updates show frames 0, 1, 2, 0 and so on.
     */
    private int mMqttMenuItemAnimationFrame = 0;
    private Handler mMqttMenuItemAnimationHandler;

    // Data
    private volatile ArrayList<UartDataChunk> mDataBuffer;
    private volatile SpannableStringBuilder mTextSpanBuffer;
    /**
     * Grows by the character count of each string handed to sendData, end-of-line included: "get
     * status" with the default "\n" adds 11.
     */
    private volatile int mSentBytes;
    /**
     * Grows by the byte length of each RX notification that matches UUID_SERVICE and UUID_RX.
     */
    private volatile int mReceivedBytes;
    private boolean mShowDataInHexFormat;
    private boolean mIsTimestampDisplayMode;
    private boolean mIsEchoEnabled;
    private boolean mIsEolEnabled;
    /**
     * Chooses the end-of-line appended by uartSendData: 1 gives "\r", 2 gives "\n\r", 3 gives
     * "\r\n", and 0 or any other value gives "\n".
     */
    private int mEolCharactersId;

    private MqttManager mMqttManager;

    private int maxPacketsToPaintAsText;

    private MenuItem mMqttMenuItem;

    private Handler mUIRefreshTimerHandler = new Handler();
    private boolean isUITimerRunning = false;
    /**
     * Each tick only schedules the next one 200 ms later, and only while isUITimerRunning is true.
     * Clearing the flag in onPause means the next tick does not repost, which ends the chain.
     */
    private Runnable mUIRefreshTimerRunnable = new Runnable() {
        @Override
        public void run() {
            if (isUITimerRunning) {
                mUIRefreshTimerHandler.postDelayed(this, 200);
            }
        }
    };

    private int mDataBufferLastSize = 0;
    /**
     * Sets up the screen, reads the display options, enables RX notifications and starts the
     * status poller; the settings button stays disabled until a user has been stored.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uart);
        //=====================
        // PREFERENCES
        //====================
        this.prefs = this.getSharedPreferences("com.example.app", Context.MODE_PRIVATE);
        // commit writes the "saveUser" flag synchronously, so it is false on disk before any later
        // code reads the file.
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("saveUser", false);
        prefsEditor.commit();
        disableSettingsButton();
        // The argument only decides whether the "Geen data beschikbaar" snackbar is shown. The
        // call still enables the download button, and because running is still true it does not
        // start a poller here.
        enableDownloadButton(false);
        //=====================
        // VIEWS
        //=====================
        iv = findViewById(R.id.imageView);
        LiveText = findViewById(R.id.LiveText);
        battery_level = findViewById(R.id.textView5);
        relativeLayout = findViewById(R.id.rootLayout);
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        // Both items stop the status poller before starting the other activity, so this screen
        // sends no "get status" requests while that activity is shown. On return, onResume calls
        // enableDownloadButton, which sets running and starts a new poller. Returning true marks
        // the item as selected.
        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_add:
                                running = false;
                                imageThread.interrupt();
                                Toast.makeText(UartActivity.this, "statistiek",
                                        Toast.LENGTH_SHORT).show();
                                Intent myIntent = new Intent(getApplicationContext(),
                                        BeakerGraphActivity.class);
                                UartActivity.this.startActivity(myIntent);
                                break;
                            case R.id.action_edit:
                                running = false;
                                imageThread.interrupt();
                                Toast.makeText(UartActivity.this, "Live",
                                        Toast.LENGTH_SHORT).show();
                                Intent myIntent1 = new Intent(getApplicationContext(),
                                        BeakerMainActivity.class);
                                UartActivity.this.startActivity(myIntent1);
                                break;
                        }
                        return true;
                    }
                });

        // Setup listeners
        mBleManager = BleManager.getInstance(this);

        // Read colors
        {
            // One TypedValue is reused for both lookups; with resolveRefs true, its data field
            // holds the resolved color value.
            final TypedValue typedValue = new TypedValue();
            final Resources.Theme theme = getTheme();
            theme.resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
            mTxColor = typedValue.data;
            theme.resolveAttribute(R.attr.colorControlActivated, typedValue, true);
            mRxColor = typedValue.data;
        }

        maxPacketsToPaintAsText = PreferencesFragment.getUartTextMaxPackets(this);

        // Preferences
        final SharedPreferences preferences = getSharedPreferences(kPreferences, MODE_PRIVATE);
        // The stored flag means ASCII mode, so hex display is its inverse: with no stored value,
        // the default true gives text, not hex.
        mShowDataInHexFormat = !preferences.getBoolean(kPreferences_asciiMode, true);
        preferences.getBoolean(kPreferences_timestampDisplayMode, false);
        mIsEchoEnabled = preferences.getBoolean(kPreferences_echo, true);
        mIsEolEnabled = preferences.getBoolean(kPreferences_eol, true);
        mEolCharactersId = preferences.getInt(kPreferences_eolCharactersId, 0);
        invalidateOptionsMenu();

        // Called directly so that RX notifications are enabled as soon as the screen is created,
        // not only when a discovery callback arrives.
        onServicesDiscovered();

        //=====================
        // MQTT
        //====================
        {
            // Reconnects to the broker from saved settings only when those settings record a
            // connection.
            mMqttManager = MqttManager.getInstance(this);
            if (MqttSettings.getInstance(this).isConnected()) {
                mMqttManager.connectFromSavedSettings(this);
            }
        }
        // Both branches leave running true and call startImage, so a poller thread is started on
        // every create.
        if(running != true){
            Log.d(TAG,"-----------------CHECK IF STARTED AGAIN--------------------");
            running = true;
            startImage();
        }else{
            startImage();
        }

    }

    /*
    Check if back button is pressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops the poller before the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            Log.d(TAG,"-----------------CHECK IF STARTED AGAIN--------------------");
            running = false;
            imageThread.interrupt();
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Listeners are attached on every resume so that BLE and MQTT callbacks reach this
        // instance.
        mBleManager.setBleListener(this);
        mMqttManager.setListener(this);

        updateMqttStatus();
        updateUI();
        // Re-enables the download button. If a navigation item or the download flow had stopped
        // the poller, this also sets running and starts a new one.
        enableDownloadButton(false);
        // Start updating
        isUITimerRunning = true;
        // A zero delay runs the first tick on the next pass of the UI thread's message loop.
        mUIRefreshTimerHandler.postDelayed(mUIRefreshTimerRunnable, 0);


    }

    @Override
    public void onPause() {
        super.onPause();

        // Stop updating
        isUITimerRunning = false;
        // Only the refresh timer stops here; the status poller thread keeps running until running
        // is cleared.
        mUIRefreshTimerHandler.removeCallbacksAndMessages(mUIRefreshTimerRunnable);
    }

    @Override
    public void onDestroy() {
        // The poller is stopped and MQTT is disconnected before the activity is torn down.
        running = false;
        imageThread.interrupt();
        if (mMqttManager != null) {
            mMqttManager.disconnect();
        }

        super.onDestroy();
    }

    /**
     * Hides the soft keyboard attached to the window of the given view; nothing happens if the
     * input method service is unavailable.
     */
    public void dismissKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    /*
    Onclick SNACKBAR
     */
    public void onClickSnackBar(View view) {
        Log.d(TAG,"SNACKBAR");
        snackbar  = Snackbar.make(relativeLayout,"Message",Snackbar.LENGTH_SHORT);
        snackbar.setActionTextColor(Color.GREEN);

        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.GRAY);

        // snackbar_text is the support library's id for the snackbar's message view. Coloring it
        // sets the message color, since setActionTextColor only affects the action button. The
        // same styling recurs for every snackbar below.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.GREEN);
        snackbar.show();
    }
    /*
    onClick Download button
     */
    public void onClickSend(View view) {
        //Make sure the Download button is not able to be pressed multiple times
        disableDownloadButton();
        // Stopping the poller keeps "get status" requests from going out between the five get
        // requests and their replies; a later enableDownloadButton call starts it again.
        running = false;
        imageThread.interrupt();
        // The Handler is created on the UI thread, so getDataFromBeaker runs there about 10 ms
        // after the click handler returns.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG,"Clicked download button");
                getDataFromBeaker();
            }
        }, 10);

    }
    /*
    function to disable download button
     */
    public void disableDownloadButton(){
        // Touches the view directly, so callers must be on the UI thread, as onClickSend and the
        // change-user flow are.
        View b = findViewById(R.id.button);
        b.setEnabled(false);
    }
    /*
    function to enable download button
     */
        public void enableDownloadButton(boolean showSnackbar){
            // Can be called from any thread: view changes go through runOnUiThread, and startImage
            // only starts a new thread. It restarts the poller when it was stopped. showSnackbar
            // true also shows "Geen data beschikbaar", which getMeasurments requests when the log
            // is empty.
            Log.d(TAG,"enableDownloadButton activated");
            if(running != true){
                Log.d(TAG,"enableDownloadButton, Image was paused, starting again");
                running = true;
                startImage();
            }
            if(showSnackbar){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        snackbar  = Snackbar.make(relativeLayout,"Geen data beschikbaar",Snackbar.LENGTH_SHORT);
                        snackbar.setActionTextColor(Color.GREEN);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(Color.GRAY);
                        TextView textView = sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.GREEN);
                        snackbar.show();
                    }
                });

            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View b = findViewById(R.id.button);
                    b.setEnabled(true);
                }
            });
        }
    public void disableSettingsButton(){
        // Called from onCreate on the UI thread; enableSettingsButton is the counterpart that can
        // be called from any thread.
        View b = findViewById(R.id.button4);
        b.setEnabled(false);
    }
    public void enableSettingsButton(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View b = findViewById(R.id.button4);
                b.setEnabled(true);
            }
        });
    }
    //=====================
    // BEAKER FUNCTIONS
    //=====================

    public void getDataFromBeaker(){
        // All five requests go to the UI thread's looper with the same 10 ms delay, so they are
        // sent in the order posted: fn, mn, ln, room, light. Each reply adds one to count in
        // onDataAvailable, and the fifth triggers checkUser.
        Log.d(TAG,"getDataFromBeaker");
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uartSendData("get fn", false);
            }
        }, 10);
        final Handler handler1 = new Handler();
        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                uartSendData("get mn", false);
            }
        }, 10);

        final Handler handler2 = new Handler();
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                uartSendData("get ln", false);
            }
        }, 10);
        final Handler handler3 = new Handler();
        handler3.postDelayed(new Runnable() {
            @Override
            public void run() {
                uartSendData("get room", false);
            }
        }, 10);
        final Handler handler4 = new Handler();
        handler4.postDelayed(new Runnable() {
            @Override
            public void run() {
                uartSendData("get light", false);
            }
        }, 10);
    }

    /*
    Show close dialog
     */
    public void onClickDialog(View view) {
       Log.d(TAG,"onClickDialog, Close dialog opent");
        // custom dialog
        final CostumDialog customDialog = new CostumDialog(UartActivity.this);
        // A transparent window background leaves only the dialog layout's own views visible.
        customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        customDialog.show();

        // btn_yes is bound to closeButton, which stops the poller and finishes the activity;
        // btn_no only dismisses the dialog.
        Button closeButton = customDialog.findViewById(R.id.btn_yes);
        Button acceptButton = customDialog.findViewById(R.id.btn_no);
        // stop live updates and return to the previous screen.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,"onClickDialog, Clicked close");
                running = false;
                imageThread.interrupt();
                customDialog.dismiss();
                finish();
            }
        });
        // close dialog keep Ble connection
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,"onClickDialog, Close dialog");
                customDialog.dismiss();

            }
        });
    }

    /*
    Change user dialog
    */
    public void onClickChangeUserDialog(View view) {
        // Prefills the dialog from the "User" JSON in prefs, so a user must have been stored by
        // checkUser or an add-user dialog first. tussenvoegsel shows the stored surname and
        // achternaam the last name.
        Log.d(TAG,"onClickChangeUserDialog");
        // custom dialog
        final ChangeUserDialog customUserDialog = new ChangeUserDialog(UartActivity.this);
        customUserDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        customUserDialog.show();
        //Userdata
        Button declineButton = customUserDialog.findViewById(R.id.btn_no);
        Button acceptButton = customUserDialog.findViewById(R.id.btn_yes);
        final EditText voornaam = customUserDialog.findViewById(R.id.voornaam);
        final EditText achternaam = customUserDialog.findViewById(R.id.achternaam);
        final EditText tussenvoegsel = customUserDialog.findViewById(R.id.tussenvoegsel);
        final EditText kamernummer= customUserDialog.findViewById(R.id.kamernummer);
        final CheckBox licht = customUserDialog.findViewById(R.id.licht);

        prefs = this.getSharedPreferences("com.example.app", Context.MODE_PRIVATE);
        User obj;
        Gson gsonn = new Gson();
        String jsonn = prefs.getString("User", "");
        // Gson turns the stored JSON back into a User. The flow reads it twice: here to prefill
        // the fields, and again on the worker thread to find the old row.
        obj = gsonn.fromJson(jsonn, User.class);
        voornaam.setText(obj.getFirstName());
        tussenvoegsel.setText(obj.getSurname());
        achternaam.setText(obj.getLastName());
        kamernummer.setText(obj.getRoomNumber());
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,"onClickChangeUserDialog, Canncel");
                customUserDialog.dismiss();
            }
        });
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,"onClickChangeUserDialog, Accept");
                // The last two constructor values are "0", so the light command sent at the end
                // carries 0.
                final User u = new User(voornaam.getText().toString(),achternaam.getText().toString(),tussenvoegsel.getText().toString(),kamernummer.getText().toString(),"0","0");

                // Database work runs on this new thread, off the UI thread; view updates are
                // handed back through runOnUiThread.
                final Thread tr = new Thread() {

                    public void run() {
                        final BrisaRioDatabase db = BrisaRioDatabase.getDatabase(getApplication());
                        UserDao userDao = db.userDao();
                        // Proceeds only when no row has the new first name, last name and room.
                        // Saving without changing these three values matches the current user's
                        // own row, if it holds them, and lands in the already-exists branch.
                        if( userDao.getUserCount(u.getFirstName(),u.getLastName(),u.getRoomNumber()) ==0){

                            Log.d(TAG ,"-------------Get u with id 0-------"+ u.toString()+" User from fields");
                            Gson gsonn = new Gson();
                            User obj;
                            String jsonn = prefs.getString("User", "");
                            obj = gsonn.fromJson(jsonn, User.class);
                            // The old row is found through the identity stored in prefs, and its
                            // id is copied to u, so updateUsers receives the existing id.
                            User oldUser = userDao.getUser(obj.getFirstName(),obj.getLastName(),obj.getRoomNumber());
                            Log.d(TAG ,"-------------Get the id------"+ oldUser.toString()+" User from Prefs");
                            u.setId(oldUser.getId());
                            Log.d(TAG ,"-------------Updated ID-------"+ u.toString()+" User from Prefs");
                            boolean toegevoegdBool = false;
                            // With licht checked, a new User is built from u's fields without the
                            // copied id and is inserted; otherwise u, carrying the old id, is
                            // passed to updateUsers.
                            if(licht.isChecked()){
                                toegevoegdBool = true;
                                User user = new User(u.getFirstName(),u.getLastName(),u.getSurname(),u.getRoomNumber(),u.getFluidRestriction(),u.getLight());
                                userDao.insertUsers(user);
                                Log.d(TAG, "-------------User Inserted into database-------");
                            }else{
                                toegevoegdBool = false;
                                userDao.updateUsers(u);
                                Log.d(TAG, "-------------User Updated in database-------");
                            }
                            // The "User" entry is replaced with u, including the old id, so
                            // measurements saved later by handleLq are linked to that id.
                            final SharedPreferences.Editor prefsEditor = prefs.edit();
                            if(prefs.contains("User")){
                                prefsEditor.remove("User");
                                Log.d(TAG ,"-----------------------Old user has been removed from Preferences-----------------------");
                            }
                            Gson gson = new Gson();
                            String json = gson.toJson(u);
                            prefsEditor.putString("User",json);
                            prefsEditor.commit();

                            User obje;
                            Gson gsonnTMP = new Gson();
                            String jsonnTMP = prefs.getString("User", "");
                            obje = gsonnTMP.fromJson(jsonnTMP, User.class);
                            Log.d(TAG,"-----------------------New User found in Preferences:-----------------------"+obje.toString());
                            Log.d(TAG, "adding user to beaker");
                            User oldUserTMP = userDao.getUser(obje.getFirstName(),obje.getLastName(),obje.getRoomNumber());
                            Log.d(TAG ,"-------------Get the id------"+ oldUserTMP.toString()+" User from Prefs DOES THE ID CHECK OUT?");
                            final boolean finalToegevoegdBool = toegevoegdBool;
                            // The set commands are posted from the UI thread because each new
                            // Handler needs a looper thread, which this worker thread is not.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Each command already ends in "\n", and uartSendData adds the
                                    // end-of-line again when it is enabled: first name Ann gives
                                    // "set fn=Ann\n\n" with the default setting.
                                    final String firstname = "set fn="+u.getFirstName()+"\n";
                                    final String middlename = "set mn="+u.getSurname()+"\n";
                                    final String lastname = "set ln="+u.getLastName()+"\n";
                                    final String room = "set room="+u.getRoomNumber()+"\n";
                                    final String light = "set light="+u.getLight()+"\n";
                                    Log.d(TAG,"-----------------SENDING--------------------");
                                    // The six posts share a 10 ms delay on one looper, so they run
                                    // in order: the five set commands, then the snackbar and
                                    // dismiss.
                                    final Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            uartSendData(firstname, false);
                                        }
                                    }, 10);
                                    final Handler handler1 = new Handler();
                                    handler1.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            uartSendData(middlename, false);
                                        }
                                    }, 10);

                                    final Handler handler2 = new Handler();
                                    handler2.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            uartSendData(lastname, false);
                                        }
                                    }, 10);
                                    final Handler handler3 = new Handler();
                                    handler3.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            uartSendData(room, false);
                                        }
                                    }, 10);
                                    final Handler handler4 = new Handler();
                                    handler4.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            uartSendData(light, false);
                                        }
                                    }, 10);

                                    final Handler handler5 = new Handler();
                                    handler5.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d(TAG,"SNACKBAR");
                                            if(finalToegevoegdBool){
                                                snackbar  = Snackbar.make(relativeLayout,"Gebruiker: "+ u.getFirstName()+" toegevoegd",Snackbar.LENGTH_SHORT);
                                            }else{
                                                snackbar  = Snackbar.make(relativeLayout,"Gebruiker: "+ u.getFirstName()+" aangepast",Snackbar.LENGTH_SHORT);
                                            }
                                            snackbar.setActionTextColor(Color.GREEN);
                                            View sbView = snackbar.getView();
                                            sbView.setBackgroundColor(Color.GRAY);
                                            TextView textView = sbView.findViewById(R.id.snackbar_text);
                                            textView.setTextColor(Color.GREEN);
                                            snackbar.show();
                                            customUserDialog.dismiss();
                                        }
                                    }, 10);

                                    // Runs before any of the posted sends, since those wait 10 ms.
                                    disableDownloadButton();
                                }
                            });
                        }else{
                            Log.d(TAG,"SNACKBAR");
                            snackbar  = Snackbar.make(relativeLayout,"Gebruiker: "+ u.getFirstName()+" bestaat al",Snackbar.LENGTH_SHORT);
                            snackbar.setActionTextColor(Color.GREEN);
                            View sbView = snackbar.getView();
                            sbView.setBackgroundColor(Color.GRAY);
                            TextView textView = sbView.findViewById(R.id.snackbar_text);
                            textView.setTextColor(Color.GREEN);
                            snackbar.show();
                            // The three identity fields and the error line are highlighted on the
                            // UI thread. The dialog stays open for editing, and the settings and
                            // download buttons are enabled again.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG ,"-------------This user already exists!-------");
                                    customUserDialog.findViewById(R.id.voornaam).setBackgroundColor(Color.parseColor("#E80808"));
                                    customUserDialog.findViewById(R.id.achternaam).setBackgroundColor(Color.parseColor("#E80808"));
                                    customUserDialog.findViewById(R.id.kamernummer).setBackgroundColor(Color.parseColor("#E80808"));
                                    customUserDialog.findViewById(R.id.errorMessage2).setBackgroundColor(Color.parseColor("#E80808"));
                                    ((TextView) customUserDialog.findViewById(R.id.errorMessage2)).setText("Combinatie: Naam, Achternaam en Kammernummer is al in gebruik!");
                                    enableSettingsButton();
                                    enableDownloadButton(false);
                                }
                            });
                        }

                    }
                };tr.start();

            }
        });
    }

    //=====================
    // BLE Activity
    //=====================

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results for other request codes, including the MQTT settings code, are ignored.
        switch (requestCode) {
            case kActivityRequestCode_ConnectedSettingsActivity: {
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            }
        }
    }

    @Override
    public void onDisconnected() {
        super.onDisconnected();
        // The poller is stopped before finishing, so its thread ends instead of sending after the
        // activity is gone.
        running = false;
        imageThread.interrupt();
        Log.d(TAG,"Disconnected. Back to previous activity");
        finish();

    }

    /**
     * Also called directly from onCreate.
     */
    @Override
    public void onServicesDiscovered() {
        super.onServicesDiscovered();

        enableRxNotifications();
    }

    /**
     * synchronized lets only one callback at a time update count and the field strings.
     */
    @Override
    public synchronized void onDataAvailable(BluetoothGattCharacteristic characteristic) {
        super.onDataAvailable(characteristic);
        // Only notifications from the UART service's RX characteristic are parsed; the count check
        // at the end still runs for any characteristic.
        if(characteristic.getService().getUuid().toString().equalsIgnoreCase(UUID_SERVICE)) {
            if (characteristic.getUuid().toString().equalsIgnoreCase(UUID_RX)) {
                final byte[] bytes = characteristic.getValue();
                mReceivedBytes += bytes.length;

                // RX text goes to publish topic and QoS index 0, while uartSendData uses index 1
                // for outgoing commands.
                final MqttSettings settings = MqttSettings.getInstance(UartActivity.this);
                final String text = BleUtils.bytesToText(bytes, false);
                if (settings.isPublishEnabled()) {
                    final String topic = settings.getPublishTopic(0);
                    final int qos = settings.getPublishQos(0);
                    mMqttManager.publish(topic, text, qos);
                }

                    //====================
                    // LIVE DATA
                    //===================
                    try {
                        // A reply is read as key=value, keeping only the value text before the
                        // first "/" and trimming both parts. "room=12/ok" gives key "room" and
                        // value "12", and "status=225-80" passes "225-80" to handleImage. Text of
                        // length 0 or 1 is skipped.
                        if(text.length() >1){
                            Log.d(TAG,"------------------------------OUTPUT-------: "+text);
                            String[] parts = text.split("=");
                            String commandtype = parts[0];
                            commandtype = commandtype.trim();

                            Log.d(TAG,"------------------------------OUTPUT 0-------: "+parts[0]);
                            // Text without "=" has no parts[1], and neither has "fn=" with an
                            // empty value, because split drops trailing empty strings. The
                            // exception is caught below and the reply ignored, so count does not
                            // grow.
                            String commandData = parts[1];
                            Log.d(TAG,"------------------------------OUTPUT 1 -------: "+parts[1]);
                            String[] partss = commandData.split("/");
                            commandData = partss[0];
                            Log.d(TAG,"------------------------------OUTPUT 3 -------: "+commandData);
                            commandData = commandData.trim();
                            Log.d(TAG,"------------------------------OUTPUT-------: "+commandData);
                            // Each fn, mn, ln, room or light reply adds one to count, and five
                            // such replies complete a user. Duplicates count too. Two "fn" replies
                            // plus three others reach 5 with one field never set, which stays "".
                            switch(commandtype){
                                case "fn":
                                    firstname = commandData;
                                    count = count +1;
                                    Log.d(TAG ,"-----------firstname------------"+count+" fn "+commandData);
                                    break;
                                case "mn":
                                    middlename = commandData;
                                    count = count +1;
                                    Log.d(TAG ,"-----------middlename------------"+count+" mn "+commandData);
                                    break;
                                case "ln":
                                    lastname = commandData;
                                    count = count +1;
                                    Log.d(TAG ,"-----------lastname------------"+count+" ln "+commandData);
                                    break;
                                case "room":
                                    room = commandData;
                                    count = count +1;
                                    Log.d(TAG ,"-----------room------------"+count+" room "+commandData+" -"+ room);
                                    break;
                                case "light":
                                    light = commandData;
                                    count = count +1;
                                    Log.d(TAG ,"-----------light------------"+count+" light "+commandData);
                                    break;
                                case "restricccc":
                                    restric = commandData;
                                    Log.d(TAG ,"-----------restric------------"+count+" restic "+commandData);
                                    break;
                                case "lqindex":
                                    Log.d(TAG ,"-----------lqindex------------"+count+" lqindex "+commandData);
                                    getMeasurments(commandData);
                                    break;
                                case "lq":
                                    Log.d(TAG ,"-----------lq------------"+count+" lq "+commandData);
                                    handleLq(commandData);
                                    break;
                                case "status":
                                    handleImage(commandData);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }catch(Exception e){
                        // Also catches exceptions thrown by handleImage and handleLq, so one
                        // malformed reply is only logged.
                        Log.d(TAG ,"No default value's");
                    }
            }
        }
        // Checked after every notification. checkUser and its database calls therefore run on the
        // BLE callback thread, not the UI thread.
        if(count == 5){
            count = 0;
            User u = new User(firstname,lastname,middlename,room,light,"0");
            Log.d(TAG ,"-------------           get!   -------: "+u.toString());
            checkUser(u);
            // Fields absent from the next five replies stay empty after this reset, and checkUser
            // treats them as empty data.
            firstname ="";
            middlename = "";
            lastname = "";
            room = "";
            light = "";
            restric = "";
        }

    }


    //======================
    //LIVE
    //======================
    String firstname = "";
    /**
     * These strings hold the values from the latest user-field replies until onDataAvailable
     * builds a User from them and clears them.
     */
    String middlename = "";
    String lastname = "";
    String room = "";
    String light = "";
    String restric = "";

    /**
     * Each call creates and starts a new poller thread that sleeps 250 ms and then sends "get
     * status" while running is true. An interrupt during the sleep is swallowed and only ends the
     * wait early; the loop test then sees running false, and the thread exits without sending
     * again. Callers set running true first, or the new thread exits at once.
     */
    public void startImage() {
        imageThread = new Thread() {
            public void run() {
                while (running == true) {
                        try {
                            Thread.sleep(250);
                            uartSendData("get status", false);
                        } catch (InterruptedException e) {

                        }

                }
            }
        };
        imageThread.start();
    }
    public void handleImage(String commandData) {
        // Expects "level-battery", such as "225-80". Text without "-" throws here, on the callback
        // thread, and the exception is caught by onDataAvailable.
        Log.d(TAG ,"handleImage, "+ commandData);
        String[] partsOfData = commandData.split("-");
        final String level = partsOfData[0];
        final String battery = partsOfData[1];
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int b = 0;
                try {
                    // The level text is set before parsing, so a non-numeric level is still shown.
                    // In that case the battery text is left unchanged and the image height becomes
                    // 0.
                    LiveText.setText(level + " ml");
                    b = Integer.parseInt(level);
                    Log.d(TAG ,level+" set level text");
                    Log.d(TAG, "level, " + level);
                    Log.d(TAG, "battery, " + battery);
                    battery_level.setText("Battery: " + battery + "%");
                } catch (Exception e) {
                    Log.d(TAG, "Unable to make level request");
                    b = 0;
                }
                // requestLayout only schedules a layout pass, and that pass picks up the height
                // set below.
                iv.requestLayout();
                final float scale = getResources().getDisplayMetrics().density;
                // The density cancels in the first ratio, giving b × 337 / 450 × density pixels.
                // Level 225 at density 2 yields 225 × 674 / 900 × 2 = 337 px, and level 450 yields
                // 337 dp.
                iv.getLayoutParams().height = (int) (b * (337 * scale) / (450 * scale) * scale);
            }
        });
    }
    /**
     * Flags for the empty-log path of getMeasurments. snackbarShowed is set when a non-empty
     * download is queued, and it suppresses the next "Geen data beschikbaar" snackbar once.
     */
    boolean used = false;
    boolean snackbarShowed = false;
    /**
     * Runs on the BLE callback thread, so the database insert stays off the UI thread. Expects
     * "index-offered-consumed-spilled-time", such as "2-200-150-0-60000", and links the
     * Measurement to the id of the "User" entry in prefs.
     */
    public void handleLq(String commandData) {
        Log.d(TAG ,"handleLq");
            Log.d(TAG ,"LQINDEX: "+measurementLevel);
            final BrisaRioDatabase db = BrisaRioDatabase.getDatabase(getApplication());
            MeasurementDao measurementDao = db.measurementDao();
            User obj;
            Gson gsonn = new Gson();
            String jsonn = prefs.getString("User", "");
            obj = gsonn.fromJson(jsonn, User.class);

            Log.d(TAG ,"-----------USER------------"+obj.toString());
            String[] partsOfMasurement = commandData.split("-");
            final String mIndex = partsOfMasurement[0];
            final String offeredLiquid = partsOfMasurement[1];
            final String consumedLiquid = partsOfMasurement[2];
            final String spilled = partsOfMasurement[3];
            final String timeSinceConsumption = partsOfMasurement[4];
            Log.d(TAG,"-----------Measurement------------"+ mIndex+"| |" + offeredLiquid + "| |" + consumedLiquid+"| |" + timeSinceConsumption+"| |" + spilled);
            Integer convSpilled = 0;
            // Only the exact text "0" counts as not spilled; "00" and "1" both become 1.
            if(spilled.equals("0")){
                convSpilled = 0;
            }else{
                convSpilled = 1;
            }
            Measurement m = new Measurement(obj.getId(),timeSinceConsumption, offeredLiquid, consumedLiquid,convSpilled);
            Log.d(TAG ,"-----------MeasurementNEW----"+m.toString());
            //REVERSE CALCULATE DATE
            m.setDate(dC.subtract_milliseconds_from_date_in_java(m.getTimeSinceMeasurement(),m.getCreationDate()));
            m.setReadableDate(dC.dateToString(m.getDate()));
            measurementDao.insertMeasurement(m);
            Log.d(TAG ,"-----------Measurement useRID------------"+m.getUserId());
            Log.d(TAG ,"-----------Measurement time------------"+m.getCreationDate());
            Log.d(TAG ,"-----------time since ------------"+timeSinceConsumption);
            Long sum = Long.parseLong(timeSinceConsumption)-m.getCreationDate();
            Log.d(TAG ,"-----------time sum ------------"+sum);
            Log.d(TAG,"-----------Measurement------------"+ dC.subtract_milliseconds_from_date_in_java(timeSinceConsumption,m.getCreationDate()));
            //CALCULATE HOW MANY MEASUREMENTS LEFT
            if(measurementLevel == Integer.parseInt(mIndex)){
                Log.d(TAG,"---------No More Measurements left---------");
                enableDownloadButton(false);
            }

    }
    public void getMeasurment(){
        // Called from checkUser off the UI thread. The send is posted to the UI thread, and the
        // lqindex reply continues in getMeasurments.
        Log.d(TAG,"getMeasurment start");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG,"get lqindex");
                uartSendData("get lqindex", false);
            }
        });
    }
    /**
     * Number of log entries announced by the latest lqindex reply. It is 0 while getMeasurments
     * runs and stays 0 after an unparseable count.
     */
    public int measurementLevel;
    int getMeasurments(String commandData){
        // For a count n above 0, this queues "get lq 0" up to "get lq n-1" and then "set
        // lqindex=0", each sent 100 ms after its post reaches the UI thread, so the order is kept.
        // n = 3 sends get lq 0, get lq 1, get lq 2, set lqindex=0. The "Metingen opgeslagen"
        // snackbar appears once the requests are queued, before any lq reply is stored.
        int tmpNumberOfMeasurements = 0;
        measurementLevel = 0;
        try{
           tmpNumberOfMeasurements = Integer.parseInt(commandData);
            if(tmpNumberOfMeasurements != 0){
                for(int i =1; i<= tmpNumberOfMeasurements; i++ ){
                    Log.d(TAG ,"Getting measurement: "+ i);
                    final int finalI = i-1;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    uartSendData("get lq "+finalI, false);          }
                            }, 100);
                        }
                    });
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                uartSendData("set lqindex=0", false);          }
                        }, 100);
                    }
                });
                Log.d(TAG ,"lq index is 0");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        snackbar  = Snackbar.make(relativeLayout,"Metingen opgeslagen",Snackbar.LENGTH_SHORT);
                        snackbarShowed = true;
                        snackbar.setActionTextColor(Color.GREEN);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(Color.GRAY);
                        TextView textView = sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.GREEN);
                        snackbar.show();
                    }
                });
            }else{
                // Here the count is 0. If snackbarShowed is false, "Geen data beschikbaar" is
                // shown; if the previous download set it, this reply clears it without a snackbar.
                // Both paths reset the flags and re-enable the download button.
                Log.d(TAG ,"used: "+ used);
                if(tmpNumberOfMeasurements == 0){
                    used = true;
                }
                if(used && snackbarShowed !=true){
                    Log.d(TAG,"true");
                    used = false;
                    snackbarShowed = false;
                    enableDownloadButton(true);
                }else{
                    Log.d(TAG,"false");
                    snackbarShowed = false;
                    used = false;
                    enableDownloadButton(false);
                }

            }

        }catch(Exception e){
            // An unparseable count is logged. Nothing is queued, the download button is left as it
            // was, and measurementLevel ends at 0.
            Log.d(TAG ,"Error while Calculating Beaker Measurement index");
        }
        measurementLevel = tmpNumberOfMeasurements;
        return tmpNumberOfMeasurements;
    }

    //======================
    //USER
    //======================

    public void checkUser(final User receivedUser){
        // Runs on the BLE callback thread from onDataAvailable. Database lookups happen here, and
        // dialogs are opened through runOnUiThread.
        Log.d(TAG ,"-------------           CheckUser!   -------: "+receivedUser.toString());
        final BrisaRioDatabase db = BrisaRioDatabase.getDatabase(getApplication());
        UserDao userDao = db.userDao();
        //=====================
        // CHECK IF RECEIVED DATA IS NOT EMPTY
        //=====================
        if(!receivedUser.getFirstName().equals("") && !receivedUser.getFirstName().equals(" ") && !receivedUser.getLastName().equals("") && !receivedUser.getLastName().equals(" ") && !receivedUser.getRoomNumber().equals("") && !receivedUser.getRoomNumber().equals(" ") && !receivedUser.getLight().equals("") && !receivedUser.getLight().equals(" ") && !receivedUser.getFluidRestriction().equals("") && !receivedUser.getFluidRestriction().equals(" ")){
            Log.d(TAG, "Beaker Data was not empty");
            Log.d(TAG, "Checking if user is known in device");
            //=====================
            // CHECK IF USER EXISTS IN DATABASE OF DEVICE
            //=====================
            if( userDao.getUserCount(receivedUser.getFirstName().trim(),receivedUser.getLastName().trim(),receivedUser.getRoomNumber().trim()) ==0){
                Log.d(TAG ,"------------------No user found in database-------");
            //=====================
            // ADD USER TO DATABASE, ASK USER IF WANTED
            //=====================
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG ,"----------In UI thread, preparing to add user-------");
                        addNewUser(receivedUser);
                    }
                });
            }else{
                Log.d(TAG ,"----------User is known-------: "+receivedUser.toString()+" --- has been found in the database---");
                //=====================
                // SAVE USER IN PREFERENCES
                //=====================
                final SharedPreferences.Editor prefsEditor = prefs.edit();
                if(prefs.contains("User")){
                    prefsEditor.remove("User");
                    Log.d(TAG ,"-----------------------Old user has been removed from Preferences-----------------------");
                }
                Gson gson = new Gson();
                String json = gson.toJson(userDao.getUser(receivedUser.getFirstName(),receivedUser.getLastName(),receivedUser.getRoomNumber()));
                prefsEditor.putString("User",json);
                prefsEditor.commit();
                Log.d(TAG ,"----------Shared Preference has been updated-------");
                //=====================
                // ENABLE SETTINGS BUTTON TO BE ABLE TO CLICK
                //=====================
                enableSettingsButton();

                User obj;
                Gson gsonn = new Gson();
                String jsonn = prefs.getString("User", "");
                obj = gsonn.fromJson(jsonn, User.class);
                Log.d(TAG,"-----------------------New User found in Preferences:-----------------------"+obj.toString());
                Log.d(TAG,"----Getting Data from Beaker-----");
                // This known-user path is the only caller of getMeasurment; the add-user dialogs
                // do not request the measurement log.
                getMeasurment();
            }

        }else{
            Log.d(TAG, "The received data from the beaker is empty");
            //=====================
            // IF RECEIVED DATA WAS EMPTY: ADD USER TO DATABASE, ASK USER IF WANTED
            //=====================
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG ,"----------Open dialog to add user-------");
                    addNewUser(receivedUser);
                }
            });
        }
    }

    /**
     * Both dismiss and cancel re-enable the download button. btn_yes confirms.
     */
    public void addNewUser(final User receivedUser){
        // Must run on the UI thread because it creates and shows a dialog; both callers in
        // checkUser post it through runOnUiThread.
        Log.d(TAG, "-------------           addUser!   -------: " + receivedUser.toString());
        final addUserDialog dialog = new addUserDialog(receivedUser, this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                enableDownloadButton(false);
            }

        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                enableDownloadButton(false);
            }
        });
        final EditText voornaam = dialog.findViewById(R.id.voornaam);
        final EditText achternaam = dialog.findViewById(R.id.achternaam);
        final EditText tussenvoegsel = dialog.findViewById(R.id.tussenvoegsel);
        final EditText kamernummer = dialog.findViewById(R.id.kamernummer);

        // The fields are prefilled from receivedUser, but only their edited text is used on
        // accept.
        voornaam.setText(receivedUser.getFirstName());
        achternaam.setText(receivedUser.getLastName());
        tussenvoegsel.setText(receivedUser.getSurname());
        Log.d(TAG ,"-------------           Roomnumber!   -------: "+receivedUser.getRoomNumber());
        kamernummer.setText(receivedUser.getRoomNumber());

        Button acceptButton = dialog.findViewById(R.id.btn_yes);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The database check and insert run on a new thread; the snackbar and field
                // highlighting go back through runOnUiThread.
                final Thread tr = new Thread() {

                    public void run() {
                        // Built from the edited fields with "0" for its last two values, so light
                        // and fluid restriction from the device are not kept.
                        final User u = new User(voornaam.getText().toString(),achternaam.getText().toString(),tussenvoegsel.getText().toString(),kamernummer.getText().toString(),"0","0");
                        Log.d(TAG ,"-------------Click has been made to add user to database-------");
                        BrisaRioDatabase db;
                        db = BrisaRioDatabase.getDatabase(getApplication());
                        UserDao userDao = db.userDao();
                        if( userDao.getUserCount(u.getFirstName(),u.getLastName(),u.getRoomNumber()) ==0){
                            userDao.insertUsers(u);
                            Log.d(TAG ,"-------------User Added to database-------");
                            final SharedPreferences.Editor prefsEditor = prefs.edit();
                            if(prefs.contains("User")){
                                prefsEditor.remove("User");
                                Log.d(TAG ,"-----------------------Old user has been removed from Preferences-----------------------");
                            }
                            Log.d(TAG ,"--------BEFORE-------");
                            Log.d(TAG ,u.getFirstName()+ " "+u.getLastName()+ " "+u.getRoomNumber()+"000000 ");
                            Log.d(TAG ,u.getFirstName()+ " "+u.getLastName()+ " "+u.getRoomNumber()+"11111111 ");
                            Log.d(TAG,""+userDao.getUser(u.getFirstName(),u.getLastName(),u.getRoomNumber()).toString()+"=========user=======");
                            Gson gson = new Gson();
                            // The row is read back after insertion, so the stored JSON carries
                            // whatever id the database row holds.
                            String json = gson.toJson(userDao.getUser(u.getFirstName(),u.getLastName(),u.getRoomNumber()));
                            prefsEditor.putString("User",json);
                            prefsEditor.commit();
                            Log.d(TAG ,"--------AFTER-------");
                            User obj;
                            Gson gsonn = new Gson();
                            String jsonn = prefs.getString("User", "");
                            obj = gsonn.fromJson(json, User.class);
                            Log.d(TAG,"-----------------------New User found in Preferences:-----------------------"+obj.toString());
                            enableSettingsButton();
                            enableDownloadButton(false);
                            // dismiss also fires the dismiss listener, which calls
                            // enableDownloadButton(false) again; that call finds running already
                            // true and only re-enables the button.
                            dialog.dismiss();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG,"SNACKBAR Added user");
                                    snackbar  = Snackbar.make(relativeLayout,"Gebruiker: "+u.getFirstName()+" "+u.getLastName()+" toegevoegd",Snackbar.LENGTH_SHORT);
                                    snackbar.setActionTextColor(Color.GREEN);
                                    View sbView = snackbar.getView();
                                    sbView.setBackgroundColor(Color.GRAY);
                                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                                    textView.setTextColor(Color.GREEN);
                                    snackbar.show();
                                }
                            });

                        }else{
                            Log.d(TAG ,"-------------This user already exists!-------");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.findViewById(R.id.voornaam).setBackgroundColor(Color.parseColor("#E80808"));
                                    dialog.findViewById(R.id.achternaam).setBackgroundColor(Color.parseColor("#E80808"));
                                    dialog.findViewById(R.id.kamernummer).setBackgroundColor(Color.parseColor("#E80808"));
                                    dialog.findViewById(R.id.errorMessage).setBackgroundColor(Color.parseColor("#E80808"));
                                    ((TextView) dialog.findViewById(R.id.errorMessage)).setText("Combinatie: Naam, Achternaam en Kammernummer is al in gebruik!");
                                }
                            });
                            // The dialog stays open so the fields can be changed and accepted
                            // again.
                            enableDownloadButton(false);
                        }

                    }
                };tr.start();
            }
        });
    }

    /**
     * Shows the same dialog as addNewUser with three differences: it builds the user on the UI
     * thread at click time, it stores that in-memory User under "User" instead of a row read back
     * from the database, and it also enables the settings button when the combination already
     * exists.
     */
    public void saveNewUser(final User receivedUser){
        final addUserDialog dialog = new addUserDialog(receivedUser, this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                enableDownloadButton(false);
            }

        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                enableDownloadButton(false);
            }
        });
        final EditText voornaam = dialog.findViewById(R.id.voornaam);
        final EditText achternaam = dialog.findViewById(R.id.achternaam);
        final EditText tussenvoegsel = dialog.findViewById(R.id.tussenvoegsel);
        final EditText kamernummer = dialog.findViewById(R.id.kamernummer);

        voornaam.setText(receivedUser.getFirstName());
        achternaam.setText(receivedUser.getLastName());
        tussenvoegsel.setText(receivedUser.getSurname());
        kamernummer.setText(receivedUser.getRoomNumber());

        Button acceptButton = dialog.findViewById(R.id.btn_yes);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final User u = new User(voornaam.getText().toString(),achternaam.getText().toString(),tussenvoegsel.getText().toString(),kamernummer.getText().toString(),"0","0");
                Log.d(TAG,"-------------Click has been made to add user to database-------");

                final Thread tr = new Thread() {

                    public void run() {
                        final BrisaRioDatabase db = BrisaRioDatabase.getDatabase(getApplication());
                        UserDao userDao = db.userDao();
                        if( userDao.getUserCount(u.getFirstName(),u.getLastName(),u.getRoomNumber()) ==0){
                            userDao.insertUsers(u);
                            Log.d(TAG ,"-------------User Added to database-------");
                            final SharedPreferences.Editor prefsEditor = prefs.edit();
                            if(prefs.contains("User")){
                                prefsEditor.remove("User");
                                Log.d(TAG ,"-----------------------Old user has been removed from Preferences-----------------------");
                            }
                            Gson gson = new Gson();
                            // u is serialised as built, so the stored JSON holds the User's own
                            // fields, not a row read back from the database.
                            String json = gson.toJson(u);
                            prefsEditor.putString("User",json);
                            prefsEditor.commit();

                            User obj;
                            Gson gsonn = new Gson();
                            String jsonn = prefs.getString("User", "");
                            obj = gsonn.fromJson(json, User.class);
                            Log.d(TAG,"-----------------------New User found in Preferences:-----------------------"+obj.toString());
                            enableSettingsButton();
                            enableDownloadButton(false);
                            dialog.dismiss();
                        }else{
                            Log.d(TAG ,"-------------This user already exists!-------");
                            // views may only be changed on the UI thread
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.findViewById(R.id.voornaam).setBackgroundColor(Color.parseColor("#E80808"));
                                    dialog.findViewById(R.id.achternaam).setBackgroundColor(Color.parseColor("#E80808"));
                                    dialog.findViewById(R.id.kamernummer).setBackgroundColor(Color.parseColor("#E80808"));
                                    dialog.findViewById(R.id.errorMessage).setBackgroundColor(Color.parseColor("#E80808"));
                                    ((TextView) dialog.findViewById(R.id.errorMessage)).setText("Combinatie: Naam, Achternaam en Kammernummer is al in gebruik!");
                                }
                            });
                                enableSettingsButton();
                            enableDownloadButton(false);
                        }

                    }
                };tr.start();

            }
        });
    }

    //=====================
    // END USERS
    //=====================

    private void addTextToSpanBuffer(SpannableStringBuilder spanBuffer, String text, int color) {
        // The span covers exactly the appended text: appending "abc" to 10 characters colors
        // positions 10 to 13. SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later from taking that
        // color.
        int from = spanBuffer.length();
        spanBuffer.append(text);
        spanBuffer.setSpan(new ForegroundColorSpan(color), from, from + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    // region Send data
    private void uartSendData(String data, boolean wasReceivedFromMqtt) {
        // Called from the UI thread and from the poller thread. wasReceivedFromMqtt true marks
        // data that came from the broker through onMqttMessageArrived.
        final MqttSettings settings = MqttSettings.getInstance(this);

        // Send to Mqtt
        if (!wasReceivedFromMqtt && settings.isPublishEnabled()) {
            // Broker data is not published back. Publishing happens before the end-of-line is
            // added, so the broker sees "get status" while the device gets "get status\n" by
            // default.
            final String topic = settings.getPublishTopic(1);
            final int qos = settings.getPublishQos(1);
            mMqttManager.publish(topic, data, qos);
        }

        // Add eol
        if (mIsEolEnabled) {
            data += getEolCharacters();
        }

        // Send to uart
        if (!wasReceivedFromMqtt || settings.getSubscribeBehaviour() == 1) {

            // Data from MQTT reaches the device only when the subscribe behaviour is 1; local
            // commands are sent every time.
            sendData(data);
            mSentBytes += data.length();
        }

        byte[] bytes = new byte[0];
        try {
            // UTF-8 is a standard charset on every Java platform, so the empty default array is
            // only a fallback.
            bytes = data.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final UartDataChunk dataChunk = new UartDataChunk(System.currentTimeMillis(), 0, bytes);

        // Format the data (the result is not shown)
        if (mShowDataInHexFormat) {
            BleUtils.bytesToHex2(bytes);
        } else {
            BleUtils.bytesToText(bytes, true);
        }

        if (mIsTimestampDisplayMode) {
            DateFormat.getTimeInstance().format(new Date(dataChunk.getTimestamp()));
        }

        updateUI();
    }

    private String getEolCharacters() {
        // Keep this mapping in step with getEolCharactersStringId, which names the same four
        // modes.
        switch (mEolCharactersId) {
            case 1:
                return "\r";
            case 2:
                return "\n\r";
            case 3:
                return "\r\n";
            default:
                return "\n";
        }
    }

    private int getEolCharactersStringId() {
        // Maps the same ids as getEolCharacters to the string resources that name each end-of-line
        // mode.
        switch (mEolCharactersId) {
            case 1:
                return R.string.uart_eolmode_r;
            case 2:
                return R.string.uart_eolmode_nr;
            case 3:
                return R.string.uart_eolmode_rn;
            default:
                return R.string.uart_eolmode_n;
        }
    }

    private void updateUI() {
    }

    private void updateMqttStatus() {
        // Nothing to update until the MQTT menu item exists.
        if (mMqttMenuItem == null) {
            return;
        }

        MqttManager mqttManager = MqttManager.getInstance(this);
        MqttManager.MqqtConnectionStatus status = mqttManager.getClientStatus();
        switch (status) {
            case CONNECTING: {
                // Each CONNECTING call shows the next of the three frames, so repeated calls
                // animate the icon.
                final int kConnectingAnimationDrawableIds[] = new int[]{R.drawable.mqtt_connecting1, R.drawable.mqtt_connecting2, R.drawable.mqtt_connecting3};

                mMqttMenuItem.setIcon(kConnectingAnimationDrawableIds[mMqttMenuItemAnimationFrame]);
                mMqttMenuItemAnimationFrame = (mMqttMenuItemAnimationFrame + 1) % kConnectingAnimationDrawableIds.length;
                break;
            }
            case CONNECTED: {
                mMqttMenuItem.setIcon(R.drawable.mqtt_connected);
                mMqttMenuItemAnimationHandler.removeCallbacks(mMqttMenuItemAnimationRunnable);
                break;
            }
            default: {
                mMqttMenuItem.setIcon(R.drawable.mqtt_disconnected);
                mMqttMenuItemAnimationHandler.removeCallbacks(mMqttMenuItemAnimationRunnable);
                break;
            }
        }
    }

    private Runnable mMqttMenuItemAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            // Refreshes the icon, then schedules itself again 500 ms later.
            updateMqttStatus();
            mMqttMenuItemAnimationHandler.postDelayed(mMqttMenuItemAnimationRunnable, 500);
        }
    };

    /**
     * Both connection callbacks only refresh the MQTT icon.
     */
    @Override
    public void onMqttConnected() {
        updateMqttStatus();
    }

    @Override
    public void onMqttDisconnected() {
        updateMqttStatus();
    }

    @Override
    public void onMqttMessageArrived(String topic, MqttMessage mqttMessage) {
        // The payload bytes are decoded with the platform default charset.
        final String message = new String(mqttMessage.getPayload());

        // Forwarded on the UI thread with wasReceivedFromMqtt true, so it is not published again
        // and reaches the device only when the subscribe behaviour is 1.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uartSendData(message, true);
            }
        });
    }

    // endregion

}
