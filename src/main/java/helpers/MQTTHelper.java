/*
 * Builds an MQTT client for the broker at SERVER_URI and starts an asynchronous connect.
 * getMqttClient returns the client at once, before the connect has finished, so doSubscribe is
 * only usable once the connection is reported complete. Connect and subscribe results are only
 * logged.
 */
package helpers;

import android.content.Context;
import android.util.Log;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Connects the app to the school-transit broker. The caller installs its callback on the client;
 * its connectComplete makes the subscriptions, on the first connect and on each reconnect.
 */
public class MQTTHelper {
    private static final String TAG = "MQTTHelper";
    public static final String SERVER_URI = "tcp://www.school-transit.example:1883";

    public MqttAndroidClient getMqttClient(Context context) {
        // A new random client id is generated on each call, so each client is a separate session
        // on the broker.
        MqttAndroidClient client = new MqttAndroidClient(context, SERVER_URI, MqttClient.generateClientId());
        MqttConnectOptions options = new MqttConnectOptions();
        // Paho retries on its own after the connection drops.
        options.setAutomaticReconnect(true);
        // Setting cleanSession to false asks the broker to keep this client id's subscriptions and
        // queued messages between connections.
        options.setCleanSession(false);
        try {
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.d(TAG, "Connected to " + SERVER_URI);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e(TAG, "Failed to connect to " + SERVER_URI, exception);
                }
            });
        } catch (MqttException e) {
            // A connect that throws at once is only printed, and the client is returned
            // unconnected.
            e.printStackTrace();
        }
        return client;
    }

    public void doSubscribe(MqttAndroidClient client, final String topic, int qos) throws MqttException {
        // Asynchronous: the method returns before the broker answers. It throws MqttException only
        // if the request cannot be sent at all.
        client.subscribe(topic, qos, null, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                Log.d(TAG, "Subscribed to " + topic);
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                Log.e(TAG, "Failed to subscribe to " + topic, exception);
            }
        });
    }
}
