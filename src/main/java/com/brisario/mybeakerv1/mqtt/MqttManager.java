/*
 * Keeps one shared Eclipse Paho asynchronous MQTT client and reports its state to a single
 * listener. connectFromSavedSettings closes any earlier client and connects to the saved server,
 * then subscribes to the saved topic. Only when that subscribe step ends does the status become
 * CONNECTED and the listener hear onMqttConnected. Every path that loses the connection goes
 * through disconnected(), which stores the new status and calls onMqttDisconnected: a failed
 * connect, an explicit disconnect and a lost connection. publish sends only while CONNECTED, and
 * arriving messages go straight to the listener on Paho's own callback threads.
 */
package com.brisario.mybeakerv1.mqtt;

import android.content.Context;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;

/**
 * One MQTT connection (Eclipse Paho) to the server in MqttSettings: it subscribes to the saved
 * topic and publishes what the live screen sends and receives.
 */
public class MqttManager implements MqttCallback {
    private final static String TAG = MqttManager.class.getSimpleName();

    /**
     * NONE holds until the first connect attempt; ERROR marks a connect that failed or could not
     * be started.
     */
    public enum MqqtConnectionStatus {
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
        DISCONNECTED,
        ERROR,
        NONE
    }

    public interface MqttManagerListener {
        void onMqttConnected();

        void onMqttDisconnected();

        void onMqttMessageArrived(String topic, MqttMessage mqttMessage);
    }

    /**
     * Created on first getInstance call and shared by every caller afterwards.
     */
    private static MqttManager mInstance;

    private MqttAsyncClient mMqttClient;
    /**
     * Written both on the caller's thread and on Paho's callback threads.
     */
    private MqqtConnectionStatus mMqqtClientStatus = MqqtConnectionStatus.NONE;
    /**
     * Only one listener at a time; setListener replaces the previous one, and with null every
     * event below is dropped.
     */
    private MqttManagerListener mListener;

    public static synchronized MqttManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MqttManager();
        }
        return mInstance;
    }

    public void setListener(MqttManagerListener listener) {
        mListener = listener;
    }

    public MqqtConnectionStatus getClientStatus() {
        return mMqqtClientStatus;
    }

    /**
     * Connects to the saved server and subscribes to the saved topic; does nothing while no
     * server is saved.
     */
    public void connectFromSavedSettings(Context context) {
        final MqttSettings settings = MqttSettings.getInstance(context);
        final String host = settings.getServerAddress();
        // With no saved host, any existing client and its status are left as they are.
        if (host == null) {
            return;
        }
        // Closes the old client first so two clients never coexist; this also calls
        // onMqttDisconnected before the new attempt begins.
        disconnect();
        try {
            mMqttClient = new MqttAsyncClient("tcp://" + host + ":" + settings.getServerPort(), MqttAsyncClient.generateClientId(), new MemoryPersistence());
            // Set before connect so that connectionLost and messageArrived reach this object from
            // the first moment.
            mMqttClient.setCallback(this);
            mMqqtClientStatus = MqqtConnectionStatus.CONNECTING;
            // Returns at once; the outcome arrives later in one of the two callbacks below.
            mMqttClient.connect(null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.d(TAG, "Mqtt connected");
                    // Status stays CONNECTING here; subscribe decides when it becomes CONNECTED.
                    subscribe(settings.getSubscribeTopic(), settings.getSubscribeQos());
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.d(TAG, "Mqtt connection failed: " + exception);
                    // Ends in ERROR rather than DISCONNECTED, and the listener is told.
                    disconnected(MqqtConnectionStatus.ERROR);
                }
            });
        } catch (MqttException e) {
            Log.d(TAG, "Mqtt connect error: " + e);
            // Unlike a callback failure, this path sets ERROR without telling the listener.
            mMqqtClientStatus = MqqtConnectionStatus.ERROR;
        }
    }

    /**
     * The status turns CONNECTED, and the listener hears of it, once the subscription, if any, is
     * in place.
     */
    private void subscribe(String topic, int qos) {
        final IMqttActionListener subscribed = new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                mMqqtClientStatus = MqqtConnectionStatus.CONNECTED;
                if (mListener != null) {
                    mListener.onMqttConnected();
                }
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                Log.d(TAG, "Mqtt subscribe failed: " + exception);
                // A failed subscription still ends in CONNECTED, so publishing works even when
                // receiving does not.
                onSuccess(asyncActionToken);
            }
        };
        try {
            if (topic == null) {
                // With no saved topic there is nothing to subscribe to, and the connection counts
                // as ready at once.
                subscribed.onSuccess(null);
            } else {
                mMqttClient.subscribe(topic, qos, null, subscribed);
            }
        } catch (MqttException e) {
            // A synchronous throw takes the same failure path, so it too ends in CONNECTED.
            subscribed.onFailure(null, e);
        }
    }

    /**
     * Only while connected and with a topic saved.
     */
    public void publish(String topic, String payload, int qos) {
        // Anything sent in any other state, or without a topic, is dropped, not queued.
        if (mMqqtClientStatus != MqqtConnectionStatus.CONNECTED || topic == null) {
            return;
        }
        try {
            // Sent as UTF-8 bytes and not retained, so the broker keeps no copy for later
            // subscribers.
            mMqttClient.publish(topic, payload.getBytes(StandardCharsets.UTF_8), qos, false);
        } catch (MqttException e) {
            Log.d(TAG, "Mqtt publish error: " + e);
        }
    }

    public void disconnect() {
        if (mMqttClient == null) {
            return;
        }
        mMqqtClientStatus = MqqtConnectionStatus.DISCONNECTING;
        try {
            // Waits up to 1000 ms for work in flight to finish, then up to 1000 ms for the
            // disconnect itself.
            mMqttClient.disconnectForcibly(1000, 1000);
            mMqttClient.close();
        } catch (MqttException e) {
            Log.d(TAG, "Mqtt disconnect error: " + e);
        }
        // Cleared even if close threw, so the next connect always builds a new client.
        mMqttClient = null;
        disconnected(MqqtConnectionStatus.DISCONNECTED);
    }

    @Override
    public void connectionLost(Throwable cause) {
        // A lost connection ends in DISCONNECTED, not ERROR, and nothing here reconnects.
        disconnected(MqqtConnectionStatus.DISCONNECTED);
    }

    private void disconnected(MqqtConnectionStatus status) {
        mMqqtClientStatus = status;
        if (mListener != null) {
            mListener.onMqttDisconnected();
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        if (mListener != null) {
            // Paho's message object is passed on as it is, on Paho's thread.
            mListener.onMqttMessageArrived(topic, message);
        }
    }

    /**
     * Delivery of published messages is not tracked.
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
