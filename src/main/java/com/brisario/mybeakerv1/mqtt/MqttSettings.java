package com.brisario.mybeakerv1.mqtt;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The saved MQTT settings, in the shared prefs "MqttSettings". Nothing connects until a server
 * address is saved under "serveraddress".
 */
public class MqttSettings {
    private static final String kPreferences = "MqttSettings";
    private static final String kPreferences_serverAddress = "serveraddress";
    private static final String kPreferences_serverPort = "serverport";
    private static final String kPreferences_publishTopic = "publishtopic";
    private static final String kPreferences_publishQos = "publishqos";
    private static final String kPreferences_publishEnabled = "publishenabled";
    private static final String kPreferences_subscribeTopic = "subscribetopic";
    private static final String kPreferences_subscribeQos = "subscribeqos";
    private static final String kPreferences_subscribeBehaviour = "subscribebehaviour";
    private static final String kPreferences_connected = "connected";

    public static final int kDefaultServerPort = 1883;

    private static MqttSettings mInstance;
    private final SharedPreferences mPreferences;

    public static synchronized MqttSettings getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MqttSettings(context.getApplicationContext());
        }
        return mInstance;
    }

    private MqttSettings(Context context) {
        mPreferences = context.getSharedPreferences(kPreferences, Context.MODE_PRIVATE);
    }

    public String getServerAddress() {
        return mPreferences.getString(kPreferences_serverAddress, null);
    }

    public int getServerPort() {
        return mPreferences.getInt(kPreferences_serverPort, kDefaultServerPort);
    }

    /**
     * Index 0 carries the text received from the beaker, index 1 the commands sent to it.
     */
    public String getPublishTopic(int index) {
        return mPreferences.getString(kPreferences_publishTopic + index, null);
    }

    public int getPublishQos(int index) {
        return mPreferences.getInt(kPreferences_publishQos + index, 0);
    }

    public boolean isPublishEnabled() {
        return mPreferences.getBoolean(kPreferences_publishEnabled, false);
    }

    public String getSubscribeTopic() {
        return mPreferences.getString(kPreferences_subscribeTopic, null);
    }

    public int getSubscribeQos() {
        return mPreferences.getInt(kPreferences_subscribeQos, 0);
    }

    /**
     * 1 sends arriving messages on to the beaker; anything else only receives them.
     */
    public int getSubscribeBehaviour() {
        return mPreferences.getInt(kPreferences_subscribeBehaviour, 0);
    }

    /**
     * Whether MQTT was connected when last saved, so the live screen reconnects on start.
     */
    public boolean isConnected() {
        return mPreferences.getBoolean(kPreferences_connected, false);
    }
}
