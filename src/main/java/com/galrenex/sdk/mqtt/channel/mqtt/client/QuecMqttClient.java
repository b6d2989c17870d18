/*
 * Wraps one Paho MqttClient, connected synchronously with username and token, a clean session,
 * MQTT 3.1.1 and in-memory persistence. connect creates the client; subscribe, unsubscribe and
 * sendMessage then use it. Until connect has run, or after close clears the client, those methods
 * return early or report "client is null". Events reach one QuecMqttClientListener: connect
 * reports success, token failure or other failure. The Paho callback and checkError both route a
 * lost connection through callConnectLost, which sets connectState to DISCONNECT before calling
 * onDisconnect. The expected order is setQuecMqttClientListener, connect, subscribe and send, then
 * disconnect and close.
 */
package com.galrenex.sdk.mqtt.channel.mqtt.client;

import com.galrenex.basic.common.entity.QuecResult;
import com.galrenex.basic.common.entity.QuecSimpleCallBack;
import com.galrenex.basic.queclog.QLog;
import com.galrenex.sdk.mqtt.channel.api.QuecMqttMessageType.MqttLoginReturnCode;
import com.galrenex.sdk.mqtt.channel.utils.ExceptionUtils;
import com.galrenex.sdk.mqtt.channel.utils.HexUtils;

import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class QuecMqttClient {

    private static final String TAG = "QuecMqttClient";

    /**
     * Both values are in seconds, as Paho's setConnectionTimeout and setKeepAliveInterval take
     * them. connect waits up to 30 s, and a ping is sent after 40 s without traffic.
     */
    private static final int CONNECT_TIMEOUT = 30;
    private static final int MQTT_KEEP_ALIVE_INTERVAL = 40;
    private MqttClient client;
    private QuecMqttClientListener quecMqttClientListener;
    /**
     * Tracked separately from Paho's own state. connect sets it to CONNECTING and then CONNECTED;
     * it becomes DISCONNECT on connect failure, disconnect or a lost connection. close leaves it
     * unchanged.
     */
    private QuecConnectState connectState = QuecConnectState.DISCONNECT;

    public void setQuecMqttClientListener(QuecMqttClientListener quecMqttClientListener) {
        this.quecMqttClientListener = quecMqttClientListener;
    }

    /**
     * Blocks the caller until the broker answers or the timeout expires. It is synchronized so two
     * concurrent connects do not interleave. Each call builds a fresh MqttClient in place of the
     * field's previous value, so callers should disconnect and close an earlier client first.
     */
    public synchronized void connect(String host, String clientId, String username, String token) {
        try {
            QLog.i(TAG, "mqtt begin connect clientId:" + clientId + " url:" + host);

            connectState = QuecConnectState.CONNECTING;
            client = new MqttClient(host, clientId, new MemoryPersistence());
            MqttConnectOptions connOpts = new MqttConnectOptions();
            connOpts.setUserName(username);
            connOpts.setPassword(token.toCharArray());
            // With a clean session the broker keeps no subscriptions between connections, so
            // topics must be subscribed again after every successful connect.
            connOpts.setCleanSession(true);
            connOpts.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);
            connOpts.setConnectionTimeout(CONNECT_TIMEOUT);
            connOpts.setKeepAliveInterval(MQTT_KEEP_ALIVE_INTERVAL);
            // Registered before connecting so that messages and connection loss arriving after the
            // connection completes reach mqttCallback.
            client.setCallback(mqttCallback);
            // Throws MqttException when the broker refuses or cannot be reached. The CONNECTED
            // state and onConnected below run only if this returns normally.
            client.connectWithResult(connOpts);
            connectState = QuecConnectState.CONNECTED;
            QLog.i(TAG, "mqtt connect success clientId:" + clientId + " url:" + host);
            if (quecMqttClientListener != null) {
                quecMqttClientListener.onConnected();
            }
        } catch (MqttException e) {
            // An UnknownHostException cause means the host name could not be resolved. It is
            // logged at info level as a network problem rather than as an error.
            if (e.getCause() instanceof UnknownHostException) {
                QLog.i(TAG, "network error");
            } else {
                QLog.e(TAG, "connect MqttException url:" + host + " clientId:" + clientId + " userName:" + username);
            }
            connectState = QuecConnectState.DISCONNECT;
            if (quecMqttClientListener != null) {
                // A refused login carries its CONNACK return code as the reason code. Code 5
                // (ERROR_TOKEN) goes to onTokenError; any other MqttException, including an
                // unreachable host, goes to onConnectFailed.
                if (e.getReasonCode() == MqttLoginReturnCode.ERROR_TOKEN) {
                    quecMqttClientListener.onTokenError();
                } else {
                    quecMqttClientListener.onConnectFailed(e);
                }
            }
        } catch (Exception e) {
            QLog.e(TAG, "connect MqttException url:" + host + " clientId:" + clientId + " userName:" + username);
            connectState = QuecConnectState.DISCONNECT;
            if (quecMqttClientListener != null) {
                quecMqttClientListener.onConnectFailed(e);
            }
        }
    }


    /**
     * Paho invokes these methods from its own callback thread, not from the thread that called
     * connect.
     */
    private final MqttCallback mqttCallback = new MqttCallback() {

        @Override
        public void connectionLost(Throwable throwable) {
            QLog.i(TAG, "connectionLost:" + ExceptionUtils.getStackTrace(throwable));
            callConnectLost();
        }

        @Override
        public void messageArrived(String topic, MqttMessage mqttMessage) {
            try {
                // payloads on "bus" topics are binary and logged as hex
                String logMessage = topic.endsWith("bus") ? HexUtils.bytesToString(mqttMessage.getPayload()) : new String(mqttMessage.getPayload(), StandardCharsets.UTF_8);
                QLog.i(TAG, "messageArrived topicSub:" + topic + " message:" + logMessage);
                // The raw payload bytes are passed on whatever the topic. Any exception from the
                // listener is caught below, because an exception escaping messageArrived makes
                // Paho shut the connection down.
                if (quecMqttClientListener != null) {
                    quecMqttClientListener.onReceiveData(topic, mqttMessage.getPayload());
                }
            } catch (Exception e) {
                QLog.e(TAG, "messageArrived topic:" + topic + " Exception:" + ExceptionUtils.getStackTrace(e));
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
            // Only logged here; sendMessage reports each message's result to its caller
            // synchronously instead.
            QLog.i(TAG, "deliveryComplete token:" + Arrays.toString(iMqttDeliveryToken.getTopics()));
        }
    };

    /**
     * Shared by connectionLost and checkError, so both paths update connectState and notify
     * onDisconnect in the same way.
     */
    private void callConnectLost() {
        connectState = QuecConnectState.DISCONNECT;
        if (quecMqttClientListener != null) {
            quecMqttClientListener.onDisconnect();
        }
    }

    /**
     * Asks Paho directly rather than reading connectState. It therefore returns false while a
     * connect is still in progress and after close has cleared the client.
     */
    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    /**
     * Uses Paho's single-argument subscribe, which subscribes at QoS 1 and blocks until the broker
     * acknowledges. Without a client it returns silently.
     */
    public void subscribe(String topics) {
        QLog.i(TAG, "subscribe topics: " + topics);
        if (client == null) {
            return;
        }
        try {
            client.subscribe(topics);
        } catch (MqttException e) {
            QLog.e(TAG, "subscribe topic:" + topics + " MqttException:" + ExceptionUtils.getStackTrace(e));
            checkError(e);
        }
    }

    /**
     * Reports success only after Paho returns. When the client is null, neither listener method is
     * called.
     */
    public void subscribe(String topics, QuecMqttClientSubscribeListener quecMqttClientSubscribeListener) {
        QLog.i(TAG, "subscribe topics: " + topics);
        if (client != null) {
            try {
                client.subscribe(topics);
                if (quecMqttClientSubscribeListener != null) {
                    quecMqttClientSubscribeListener.onSubscribeSuccess();
                }
            } catch (MqttException e) {
                QLog.e(TAG, "subscribe topic:" + topics + " MqttException:" + ExceptionUtils.getStackTrace(e));
                if (quecMqttClientSubscribeListener != null) {
                    quecMqttClientSubscribeListener.onSubscribeFailed(e);
                }
                checkError(e);
            }
        }
    }

    /**
     * Unlike the single-topic overload, a null client is reported as a failure. A null topic array
     * makes it return without calling the listener.
     */
    public void subscribe(String[] topics2, QuecMqttClientSubscribeListener quecMqttClientSubscribeListener) {
        QLog.i(TAG, "subscribe topics2: " + Arrays.toString(topics2));
        if (client == null) {
            if (quecMqttClientSubscribeListener != null) {
                quecMqttClientSubscribeListener.onSubscribeFailed(new Throwable("client is null"));
            }
            return;
        }
        if (topics2 != null) {
            try {
                client.subscribe(topics2);
                if (quecMqttClientSubscribeListener != null) {
                    quecMqttClientSubscribeListener.onSubscribeSuccess();
                }
            } catch (MqttException e) {
                if (quecMqttClientSubscribeListener != null) {
                    quecMqttClientSubscribeListener.onSubscribeFailed(e);
                }
                e.printStackTrace();
                QLog.e(TAG, "subscribe topics :" + Arrays.toString(topics2) + " MqttException:" + ExceptionUtils.getStackTrace(e));
                checkError(e);
            }
        }
    }

    /**
     * Failures are logged and passed to checkError; the caller gets no result.
     */
    public void unsubscribe(String topics) {
        QLog.i(TAG, "unsubscribe topics: " + topics);
        if (client == null) {
            return;
        }
        try {
            QLog.w(TAG, "MQTT unsubscribe topic:" + topics);
            client.unsubscribe(topics);
        } catch (MqttException e) {
            QLog.e(TAG, "unsubscribe topic:" + topics + " MqttException:" + ExceptionUtils.getStackTrace(e));
            checkError(e);
        }
    }

    public void unsubscribe(String[] topics2) {
        QLog.i(TAG, "unsubscribe topics2: " + Arrays.toString(topics2));
        if (client == null) {
            return;
        }
        try {
            QLog.w(TAG, "MQTT unsubscribe topic2:" + Arrays.toString(topics2));
            client.unsubscribe(topics2);
        } catch (MqttException e) {
            QLog.e(TAG, "unsubscribe topic2:" + Arrays.toString(topics2) + " MqttException:" + ExceptionUtils.getStackTrace(e));
            checkError(e);
        }
    }

    /**
     * Convenience overload whose callback only logs the result.
     */
    public void sendMessage(String topic, String body) {
        sendMessage(topic, body, result -> {
            QLog.i(TAG, "sendMessage result:" + result);
        });
    }

    /**
     * Publishes the body as UTF-8 with the MqttMessage defaults (QoS 1, not retained), and Paho's
     * publish blocks until delivery completes. The callback gets one of three results: success
     * with code 0, failure with code -1 when there is no client, or a result built from the
     * exception.
     */
    public void sendMessage(String topic, String body, QuecSimpleCallBack quecSimpleCallBack) {
        if (client == null) {
            quecSimpleCallBack.onResult(new QuecResult<>(false, null, -1, "client is null"));
        } else {
            MqttMessage message = new MqttMessage();
            message.setPayload(body.getBytes(StandardCharsets.UTF_8));
            try {
                QLog.i(TAG, "publish topic:" + topic + " message:" + body);
                client.publish(topic, message);
                quecSimpleCallBack.onResult(new QuecResult<>(true, 0));
            } catch (MqttException e) {
                QLog.e(TAG, "sendMessage MqttException:" + ExceptionUtils.getStackTrace(e));
                QLog.e(TAG, "sendMessage message:" + body);
                // A hex dump of the same UTF-8 bytes shows characters that do not print in the
                // text log.
                QLog.e(TAG, "sendMessage message hex:" + HexUtils.bytesToString(body.getBytes(StandardCharsets.UTF_8)));
                checkError(e);
                quecSimpleCallBack.onResult(new QuecResult<>(e));
            }
        }
    }


    public void sendMessage(String topic, byte[] body) {
        sendMessage(topic, body, result -> {
            QLog.i(TAG, "sendMessage result:" + result);
        });
    }

    /**
     * Same flow as the String overload, but the bytes are sent as given and logged only in hex.
     */
    public void sendMessage(String topic, byte[] body, QuecSimpleCallBack quecSimpleCallBack) {
        if (client == null) {
            quecSimpleCallBack.onResult(new QuecResult<>(false, null, -1, "client is null"));
            return;
        }
        MqttMessage message = new MqttMessage();
        message.setPayload(body);
        try {
            QLog.i(TAG, "publish topic:" + topic + " message:" + HexUtils.bytesToString(body));
            client.publish(topic, message);
            quecSimpleCallBack.onResult(new QuecResult<>(true, 0));
        } catch (MqttException e) {
            QLog.e(TAG, "sendMessage MqttException:" + ExceptionUtils.getStackTrace(e));
            QLog.e(TAG, "sendMessage payload hex:" + HexUtils.bytesToString(body));
            checkError(e);
            quecSimpleCallBack.onResult(new QuecResult<>(e));
        }
    }

    /**
     * The state is set to DISCONNECT before the call. Paho does not fire connectionLost for a
     * disconnect the client asked for, so onDisconnect is not called here. The client object stays
     * in place until close.
     */
    public void disconnect() {
        if (client == null) {
            return;
        }
        try {
            QLog.w(TAG, "MQTT disconnect!");
            connectState = QuecConnectState.DISCONNECT;
            client.disconnect();
        } catch (MqttException e) {
            QLog.e(TAG, "disconnect MqttException:" + ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Releases Paho's resources and clears the field, after which subscribe and send return early
     * or report "client is null". Paho refuses to close a connected client, so disconnect first.
     * If close fails, the field keeps its value.
     */
    public void close() {
        if (client == null) {
            return;
        }
        try {
            client.close();
            client = null;
        } catch (MqttException e) {
            QLog.e(TAG, "close MqttException:" + ExceptionUtils.getStackTrace(e));
        }
    }

    public QuecConnectState getConnectState() {
        return connectState;
    }

    /**
     * Only REASON_CODE_CLIENT_NOT_CONNECTED is treated as a lost connection. For example, a
     * publish attempted while offline sets DISCONNECT and calls onDisconnect before the sender's
     * callback receives the failure.
     */
    private void checkError(MqttException e) {
        if (e.getReasonCode() == MqttException.REASON_CODE_CLIENT_NOT_CONNECTED) {
            QLog.e(TAG, "checkError");
            callConnectLost();
        }
    }

    /**
     * Receives connection outcomes and every incoming payload with its topic. Calls can come from
     * the thread that called connect, subscribe, unsubscribe or sendMessage, or from Paho's
     * callback thread.
     */
    public interface QuecMqttClientListener {
        void onConnectFailed(Throwable e);

        void onConnected();

        void onDisconnect();

        void onTokenError();

        void onReceiveData(String topic, byte[] message);
    }

    /**
     * Carries the result of one subscribe call and is invoked synchronously before subscribe
     * returns.
     */
    public interface QuecMqttClientSubscribeListener {
        void onSubscribeSuccess();

        void onSubscribeFailed(Throwable e);
    }

}
