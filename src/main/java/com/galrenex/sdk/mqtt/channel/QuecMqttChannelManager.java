/*
 * Keeps one app-wide MQTT connection for the logged-in user and routes device traffic through it.
 * connect reads the stored uid and token and installs a client listener. That listener parses
 * incoming topics into product and device keys, caches online-state messages and starts a 5-second
 * reconnect timer on failure or disconnect. subscribe must run for a device before any send or
 * unsubscribe call, because those look up the per-device subscribe manager it caches and otherwise
 * fail with code -2. release, run on every disconnect, failure or token error, drops all cached
 * managers, so devices must be subscribed again after reconnecting.
 */
package com.galrenex.sdk.mqtt.channel;

import android.text.TextUtils;

import com.galrenex.app.common.tools.utils.GlobalConfig;
import com.galrenex.app.common.tools.utils.QuecCommonManager;
import com.galrenex.app.quecnetwork.httpservice.IHttpCallBack;
import com.galrenex.app.quecnetwork.httpservice.IHttpNetService;
import com.galrenex.app.quecnetwork.utils.HttpServiceFactory;
import com.galrenex.basic.common.base.QuecBaseApp;
import com.galrenex.basic.common.entity.QuecResult;
import com.galrenex.basic.common.entity.QuecSimpleCallBack;
import com.galrenex.basic.common.interfaces.QuecOnAppStateChangeListener;
import com.galrenex.basic.common.utils.QuecGsonUtil;
import com.galrenex.basic.common.utils.QuecThreadUtil;
import com.galrenex.basic.queclog.QLog;
import com.galrenex.basic.quecmmkv.MmkvManager;
import com.galrenex.sdk.mqtt.channel.api.IQuecMqttChannelService;
import com.galrenex.sdk.mqtt.channel.api.QuecMqttListener;
import com.galrenex.sdk.mqtt.channel.api.QuecMqttMessageModel;
import com.galrenex.sdk.mqtt.channel.mqtt.client.QuecConnectState;
import com.galrenex.sdk.mqtt.channel.mqtt.client.QuecMqttClient;
import com.galrenex.sdk.mqtt.channel.mqtt.cmd.MqttType;
import com.galrenex.sdk.mqtt.channel.utils.HexUtils;

import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;

import org.json.JSONObject;

/**
 * 管理mqtt通道层
 */
public class QuecMqttChannelManager implements IQuecMqttChannelService {
    private static final String TAG = "QuecMqttChannelManager";

    private QuecMqttListener quecMqttListener;
    private final QuecMqttClient quecMqttClient = new QuecMqttClient();
    /**
     * Per-device subscribe managers keyed by getKey. They are added by subscribe, removed by
     * unsubscribe and emptied by release.
     */
    private final ConcurrentHashMap<String, QuecMqttSubscribeManager> mqttDeviceMap = new ConcurrentHashMap<>();
    /**
     * Last raw message for each topic ending in "onl_". subscribe replays it when a device turns
     * out to be already subscribed.
     */
    private final ConcurrentHashMap<String, byte[]> onlineStateBufferMap = new ConcurrentHashMap<>();

    /**
     * Written without the lock by setAutoReconnect, connect and disconnect but read inside
     * synchronized startReconnect, so volatile keeps the latest value visible.
     */
    private volatile boolean isAutoReconnect = true;
    /**
     * Non-null exactly while a reconnect loop is scheduled. The foreground listener also uses it
     * as the sign that reconnecting is under way.
     */
    private Timer timer;
    private static final long RECONNECT_INTERVAL_TIME = 5000;
    private int reconnectCount = 0;
    private int refreshTokenCount = 0;
    /**
     * With a limit of 1, only one token refresh runs per successful connection. The first token
     * error makes the count 1 and 1 < 1 is false, so the refresh proceeds; the second makes it 2
     * and stops reconnecting.
     */
    private int REFRESH_TOKEN_MAX = 1;
    private String currUid = null;

    /**
     * Holder idiom: the instance is created lazily and once, on first use of getInstance, through
     * class initialisation.
     */
    private static class ManagerHolder {
        private static final QuecMqttChannelManager mInstance = new QuecMqttChannelManager();
    }

    public static QuecMqttChannelManager getInstance() {
        return ManagerHolder.mInstance;
    }

    private QuecMqttChannelManager() {
        // On return to foreground, only an already running reconnect loop is restarted. The new
        // timer fires with delay 0, so an attempt happens at once instead of up to 5 s later.
        QuecBaseApp.getInstance().addOnAppStateChangeListener(new QuecOnAppStateChangeListener() {
            @Override
            public void onAppForeground() {
                super.onAppForeground();
                QLog.i(TAG, "onAppForeground");
                if (timer != null) {
                    QuecThreadUtil.RunSubThread(
                            () -> restartReconnect()
                    );
                }
            }
        });
    }

    @Override
    public String getCurrUid() {
        return currUid;
    }

    @Override
    public boolean isConnected() {
        return quecMqttClient.isConnected();
    }

    @Override
    public void setAutoReconnect(boolean isAuto) {
        isAutoReconnect = isAuto;
    }

    @Override
    public synchronized void connect() {
        // Only a DISCONNECT state may start a connection, so timer ticks during connecting or
        // while connected do nothing.
        if (quecMqttClient.getConnectState() != QuecConnectState.DISCONNECT) {
            return;
        }
        // Re-enables auto reconnect that an earlier disconnect() turned off.
        isAutoReconnect = true;
        String uid = MmkvManager.getInstance().get("uid", "");
        // currUid is assigned before the empty checks, so it holds the empty uid even when connect
        // returns early below.
        currUid = uid;
        String accessToken = QuecCommonManager.getInstance().getToken();
        // With no uid or token, connect returns silently: no listener callback is made and this
        // call schedules no reconnect.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(accessToken)) {
            return;
        }
        String clientId = MqttType.getUserClientId(uid);
        String serverUri = GlobalConfig.getWebSocketV2Url();
        // The listener is replaced on every connect call. Its callbacks are the only place where
        // release and reconnect are driven from connection events.
        quecMqttClient.setQuecMqttClientListener(new QuecMqttClient.QuecMqttClientListener() {
            @Override
            public void onConnected() {
                // Success handling is passed through QuecThreadUtil.Wait with 100. It resets both
                // counters, so a later token error gets a fresh refresh attempt, and it cancels
                // the reconnect loop before subscribing the common topics.
                QuecThreadUtil.Wait(100, () -> {
                    log("onConnected");
                    refreshTokenCount = 0;
                    reconnectCount = 0;
                    stopReconnect();
                    if (quecMqttListener != null) {
                        quecMqttListener.onConnected();
                    }
                    //用户连接成功默认订阅公共主题
                    QuecMqttCommonSubscribeManager.INSTANCE.subCommonTopic(quecMqttClient, currUid);
                });
            }

            @Override
            public void onTokenError() {
                log("onTokenError");
                // The client is closed and all caches are dropped before refreshNewToken decides
                // between reconnecting and giving up.
                release();
                refreshNewToken();
            }

            @Override
            public void onConnectFailed(Throwable e) {
                log("onConnectFailed: " + e.getMessage());
                // release discards every device manager, so listeners must subscribe devices again
                // after the next onConnected. startReconnect does nothing if a timer already
                // exists.
                release();
                startReconnect();
                if (quecMqttListener != null) {
                    quecMqttListener.onConnectFailed(e);
                }
            }

            @Override
            public void onDisconnect() {
                log("onDisconnect");
                release();
                startReconnect();
                if (quecMqttListener != null) {
                    quecMqttListener.onDisconnect();
                }
            }

            @Override
            public void onReceiveData(String topicName, byte[] message) {
                //缓存在线状态
                if (topicName.endsWith("onl_")) {
                    onlineStateBufferMap.put(topicName, message);
                }
                //先处理公共主题消息
                if (QuecMqttCommonSubscribeManager.INSTANCE.handleReceiveData(quecMqttListener, topicName, message)) {
                    return;
                }
                // Topics with the listed suffixes carry UTF-8 text; every other topic is treated
                // as TTLV and logged as hex. onData always receives the raw bytes, so payload only
                // serves the log.
                boolean isTtlv = true;
                if (topicName.endsWith("ack_")
                        || topicName.endsWith("bid_")
                        || topicName.endsWith("bus_")
                        || topicName.endsWith("inf_")
                        || topicName.endsWith("loc_")
                        || topicName.endsWith("onl_")
                        || topicName.endsWith("ota_")
                        || topicName.endsWith("sys_")) {
                    isTtlv = false;
                }
                String payload = isTtlv ? HexUtils.bytesToString(message) : new String(message, StandardCharsets.UTF_8);
                // Expects at least four '/' segments, the fourth being "qd" + a 6-character
                // product key + the device key. For example "qdABCDEF123" gives devName
                // "ABCDEF123", productKey "ABCDEF" and deviceKey "123".
                String[] topicArr = topicName.split("/");
                String devName = topicArr[3].substring("qd".length());
                String productKey = devName.substring(0, 6);
                String deviceKey = devName.substring(6);
                logChannel(productKey + "_" + deviceKey, "onReceiveData " + payload);
                if (quecMqttListener != null) {
                    quecMqttListener.onData(productKey, deviceKey, isTtlv, message);
                }
            }
        });
        quecMqttClient.connect(serverUri, clientId, null, accessToken);
    }

    @Override
    public void reconnect() {
        // It only schedules the timer. Nothing happens if auto reconnect is off or a timer is
        // already running.
        startReconnect();
    }

    @Override
    public void subscribe(String productKey, String deviceKey) {
        String key = getKey(productKey, deviceKey);
        logChannel(key, "subscribe");
        QuecMqttSubscribeManager mqttSubscribeManager = mqttDeviceMap.get(key);
        if (mqttSubscribeManager == null) {
            mqttSubscribeManager = new QuecMqttSubscribeManager(quecMqttClient, productKey, deviceKey);
            //订阅组件做个缓存
            mqttDeviceMap.put(key, mqttSubscribeManager);
        }
        // The first callback reports a fresh subscribe result. The second runs when the device was
        // already subscribed: it reports success and replays any cached online message as non-TTLV
        // data. Both return null as the Kotlin Unit result.
        mqttSubscribeManager.subscribeCommon(
                (ret, err) -> {
                    if (ret) {
                        logChannel(key, "onSubscribeSuccess");
                        if (quecMqttListener != null) {
                            quecMqttListener.onSubscribed(productKey, deviceKey);
                        }
                    } else {
                        logChannel(key, "onSubscribeFailed: " + err);
                        if (quecMqttListener != null) {
                            quecMqttListener.onSubscribedFail(productKey, deviceKey, err);
                        }
                    }
                    return null;
                },
                () -> {
                    logChannel(key, "之前已经订阅,直接返回");
                    if (quecMqttListener != null) {
                        quecMqttListener.onSubscribed(productKey, deviceKey);
                    }
                    // This rebuilds the same online topic name that onReceiveData used as the
                    // cache key.
                    String clientId = MqttType.getDevClientId(productKey, deviceKey);
                    String topic = MqttType.getSubscribeOnlTopic(clientId);
                    byte[] message = onlineStateBufferMap.get(topic);
                    if (quecMqttListener != null && message != null) {
                        logChannel(key, " 返回在线缓存状态："+new String(message, StandardCharsets.UTF_8));
                        quecMqttListener.onData(productKey, deviceKey, false, message);
                    }
                    return null;
                });
    }

    @Override
    public void sendMessage(QuecMqttMessageModel mqttModel) {
        // The default callback only logs whether the send succeeded.
        sendMessage(mqttModel, ((ret) -> {
            QLog.i(TAG, "sendMessage: " + ret.isSuccess());
        }));
    }

    @Override
    public void sendMessage(QuecMqttMessageModel mqttModel, QuecSimpleCallBack back) {
        findSubManager(mqttModel.productKey, mqttModel.deviceKey, back, (mqttManager) -> {
            // Publishes the JSON-serialised model only after the send-mode subscription succeeds.
            // Otherwise the failure goes to back through dealWithSubRet.
            mqttManager.subscribeSendMode(false, (b, throwable) -> {
                if (b) {
                    String pubTopic = MqttType.getPublishBusTopic(mqttModel.productKey, mqttModel.deviceKey);
                    String payload = QuecGsonUtil.INSTANCE.gsonString(mqttModel);
                    quecMqttClient.sendMessage(pubTopic, payload, back);
                } else {
                    dealWithSubRet(back, throwable);
                }
                return Unit.INSTANCE;
            });
        });
    }

    @Override
    public void sendMessageSys(QuecMqttMessageModel mqttModel) {
        sendMessageSys(mqttModel, ((ret) -> {
            QLog.i(TAG, "sendMessageSys: " + ret.isSuccess());
        }));
    }

    @Override
    public void sendMessageSys(QuecMqttMessageModel mqttModel, QuecSimpleCallBack back) {
        findSubManager(mqttModel.productKey, mqttModel.deviceKey, back, (mqttManager) -> {
            // This system variant publishes whatever the subscription result b is, and the
            // throwable is not passed to back.
            mqttManager.subscribeSysSendMode(false, (b, throwable) -> {
                String pubTopic = MqttType.getPublishSysTopic(mqttModel.productKey, mqttModel.deviceKey);
                String payload = QuecGsonUtil.INSTANCE.gsonString(mqttModel);
                quecMqttClient.sendMessage(pubTopic, payload, back);
                return Unit.INSTANCE;
            });
        });
    }

    @Override
    public void sendTtlvData(String productKey, String deviceKey, byte[] message) {
        sendTtlvData(productKey, deviceKey, message, ((ret) -> {
            QLog.i(TAG, "sendTtlvData: " + ret.isSuccess());
        }));
    }

    @Override
    public void sendTtlvData(String productKey, String deviceKey, byte[] message, QuecSimpleCallBack back) {
        findSubManager(productKey, deviceKey, back, (mqttManager) -> {
            // Passing true selects the TTLV send mode. The bytes are published as given, whatever
            // the subscription result.
            mqttManager.subscribeSendMode(true, (b, throwable) -> {
                String pubTopic = MqttType.getPublishBusTtlvTopic(productKey, deviceKey);
                quecMqttClient.sendMessage(pubTopic, message, back);
                return Unit.INSTANCE;
            });
        });
    }

    @Override
    public void sendTtlvDataSys(String productKey, String deviceKey, byte[] message) {
        sendTtlvDataSys(productKey, deviceKey, message, ((ret) -> {
            QLog.i(TAG, "sendTtlvDataSys: " + ret.isSuccess());
        }));
    }

    @Override
    public void sendTtlvDataSys(String productKey, String deviceKey, byte[] message, QuecSimpleCallBack back) {
        findSubManager(productKey, deviceKey, back, (mqttManager) -> {
            // Uses the same false flag as sendMessageSys and publishes whatever the subscription
            // result.
            mqttManager.subscribeSysSendMode(false, (b, throwable) -> {
                String pubTopic = MqttType.getPublishSysTtlvTopic(productKey, deviceKey);
                quecMqttClient.sendMessage(pubTopic, message, back);
                return Unit.INSTANCE;
            });
        });
    }

    /**
     * Example: "ABCDEF" and "123" give "ABCDEF_123", the same form used as the log channel in
     * onReceiveData.
     */
    private String getKey(String productKey, String deviceKey) {
        return productKey + "_" + deviceKey;
    }

    @Override
    public void setListener(QuecMqttListener quecMqttListener) {
        this.quecMqttListener = quecMqttListener;
    }

    @Override
    public void disconnect() {
        // The flag is cleared first, so any startReconnect reached during or after the disconnect
        // returns without scheduling a timer.
        isAutoReconnect = false;
        stopReconnect();
        quecMqttClient.disconnect();
        release();
    }

    //测试主要用断开连接直接触发
    public void test() {
        // Unlike disconnect, it leaves isAutoReconnect, the timer and the caches untouched.
        quecMqttClient.disconnect();
    }

    /**
     * Connection-scoped state is cleared here. The reconnect timer and the auto-reconnect flag are
     * left for the callers to manage.
     */
    private void release() {
        currUid = null;
        mqttDeviceMap.clear();
        quecMqttClient.close();
        onlineStateBufferMap.clear();
    }

    @Override
    public void unsubscribe(String productKey, String deviceKey) {
        // A missing manager is only logged. The cache entries below are removed either way.
        findSubManager(productKey, deviceKey, ((ret) -> {
            if (!ret.isSuccess()) {
                QLog.i(TAG, "unsubscribe: find manager fail");
            }
        }), (mqttManager) -> {
            mqttManager.unsubscribeAll();
        });
        String key = getKey(productKey, deviceKey);
        //移除缓存
        String clientId = MqttType.getDevClientId(productKey, deviceKey);
        String onlTopic = MqttType.getSubscribeOnlTopic(clientId);
        onlineStateBufferMap.remove(onlTopic);
        mqttDeviceMap.remove(key);
    }

    //获取新的token
    private void refreshNewToken() {
        // The counter is reset only in onConnected, so repeated token errors without a successful
        // connection soon stop the reconnect loop.
        refreshTokenCount++;
        if (REFRESH_TOKEN_MAX < refreshTokenCount) {
            stopReconnect();
            return;
        }
        IHttpNetService iHttpNetService = HttpServiceFactory.getInstance().getService(IHttpNetService.class);
        // A reply with code 200, an unparsable reply or a request failure each start reconnecting.
        // A parsed reply with any other code ends here with no reconnect scheduled.
        iHttpNetService.queryUserInfo(new IHttpCallBack() {
            @Override
            public void onSuccess(String s) {
                QLog.i(TAG, "websocket refreshNewToken queryUserInfo--:" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        startReconnect();
                    }
                } catch (Exception e) {
                    QLog.e(e.getMessage());
                    startReconnect();
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                QLog.e(throwable.getMessage());
                startReconnect();
            }
        });
    }

    /**
     * Reports code -2 through back and skips listener when subscribe has not cached a manager for
     * the device.
     */
    private void findSubManager(String productKey, String deviceKey, QuecSimpleCallBack back, OnGetManagerListener listener) {
        String key = getKey(productKey, deviceKey);
        QuecMqttSubscribeManager mqttSubscribeManager = mqttDeviceMap.get(key);
        if (mqttSubscribeManager == null) {
            String errMsg = "manager is null!";
            logChannel(key, errMsg);
            back.onResult(new QuecResult<>(false, null, -2, errMsg));
            return;
        }
        listener.onFind(mqttSubscribeManager);
    }

    /**
     * A non-null error is wrapped as the result. A false result without an error becomes code -3.
     */
    private void dealWithSubRet(QuecSimpleCallBack back, Throwable error) {
        if (error != null) {
            back.onResult(new QuecResult<>(error));
            return;
        }
        back.onResult(new QuecResult<>(false, null, -3, "unknown error!"));
    }

    /**
     * Synchronized with connect and stopReconnect, so at most one timer exists at a time. It fires
     * at once, then every 5000 ms, and each tick connects only from DISCONNECT.
     */
    private synchronized void startReconnect() {
        QLog.d(TAG, "startReconnect, isAutoReconnect: " + isAutoReconnect + " ,timer: " + (timer == null));
        if (!isAutoReconnect || timer != null) {
            return;
        }
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (quecMqttClient.getConnectState() == QuecConnectState.DISCONNECT) {
                    reconnectCount++;
                    QLog.d(TAG, "ws over mqtt reconnect: " + reconnectCount);
                    connect();
                }
            }
        };
        timer.schedule(timerTask, 0, RECONNECT_INTERVAL_TIME);
    }

    /**
     * Cancelling before starting is needed because startReconnect does nothing while a timer
     * exists.
     */
    private synchronized void restartReconnect() {
        QLog.i(TAG, "restartReconnect");
        stopReconnect();
        startReconnect();
    }

    /**
     * Resets the attempt count so the next loop's log numbering starts again at 1.
     */
    private synchronized void stopReconnect() {
        reconnectCount = 0;
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    private void log(String msg) {
        QLog.i(TAG, msg);
    }

    private void logChannel(String channel, String msg) {
        log("[" + channel + "] " + msg);
    }

    /**
     * Receives the cached manager once findSubManager has found it.
     */
    private interface OnGetManagerListener {
        void onFind(QuecMqttSubscribeManager mqttManager);
    }
}
