/*
 * Runs the app's MqttManager against a broker on the local machine, with a separate Paho client
 * that both listens on beaker/+ and publishes to beaker/in. The saved MqttSettings make the
 * manager connect and publish on its own. The test waits for a beaker reply on beaker/rx and an
 * app command on beaker/tx. It then sends two messages to beaker/in. The first, sent with
 * subscribebehaviour 0, must not reach the beaker. The second, sent after the setting changes to
 * 1, must reach it, and must not be echoed on beaker/tx.
 */
package com.brisario.mybeakerv1.mqtt;

import android.content.Context;
import android.os.Looper;

import com.brisario.mybeakerv1.Activities.BeakerTestCase;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live screen's MQTT bridge, against the broker that .ci/run starts on this machine.
 */
public class MqttManagerTest extends BeakerTestCase {
    private static final String kBroker = "127.0.0.1";

    @Test
    public void beakerTrafficIsPublishedAndSubscribedMessagesReachTheBeaker() throws Exception {
        // commit writes synchronously, so the settings are in place before connect() runs.
        app.getSharedPreferences("MqttSettings", Context.MODE_PRIVATE).edit()
                .putString("serveraddress", kBroker).putInt("serverport", 1883)
                .putBoolean("connected", true).putBoolean("publishenabled", true)
                .putString("publishtopic0", "beaker/rx").putString("publishtopic1", "beaker/tx")
                .putString("subscribetopic", "beaker/in").putInt("subscribebehaviour", 0).commit();
        // MemoryPersistence keeps the test client's session state off the disk.
        MqttClient broker = new MqttClient("tcp://" + kBroker + ":1883", MqttClient.generateClientId(), new MemoryPersistence());
        List<String> heard = new CopyOnWriteArrayList<>();
        broker.connect();
        try {
            // The single-level wildcard + matches beaker/rx, beaker/tx and beaker/in, so this
            // client also hears its own publishes.
            broker.subscribe("beaker/+", (topic, message) -> heard.add(topic + " " + new String(message.getPayload())));
            connect();
            runUntil("connected from the saved settings", () -> MqttManager.getInstance(app).getClientStatus() == MqttManager.MqqtConnectionStatus.CONNECTED);
            // publishtopic0 carries what the beaker answers and publishtopic1 what the app writes
            // to it.
            runUntil("reply and command published", () -> heard.contains("beaker/rx status=225-80") && heard.contains("beaker/tx get status"));

            broker.publish("beaker/in", "set light=2".getBytes(), 0, false);
            // Absence cannot be polled for, so about 1 s of looper idling and sleeping gives the
            // blocked message time to show up if it were forwarded.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
            app.getSharedPreferences("MqttSettings", Context.MODE_PRIVATE).edit().putInt("subscribebehaviour", 1).commit();
            broker.publish("beaker/in", "set light=1".getBytes(), 0, false);
            runUntil("message sent on to the beaker", () -> "1".equals(beaker.fields.get("light")));
            // Under behaviour 0 the first message must never have reached the beaker.
            assertFalse(beaker.commands.contains("set light=2"));
            assertFalse(heard.contains("beaker/tx set light=1"));
        } finally {
            // Paho refuses to close a connected client, so disconnect comes first.
            broker.disconnect();
            broker.close();
        }
    }
}
