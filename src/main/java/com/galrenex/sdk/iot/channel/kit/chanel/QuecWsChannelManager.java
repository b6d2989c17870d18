/*
 * Manages device channels that share one MQTT connection under the websocket channel type, each
 * keyed by a channelId of the form "productKey_deviceKey". Channels sit in waitConnectedMap until
 * their topic subscription succeeds, then move to connectedMap; connect, connect-failure and
 * disconnect events push every connected channel back to waiting, and each successful connect
 * resubscribes all waiting channels. Outgoing data is sent either as JSON messages or TTLV-encoded
 * bytes, and incoming TTLV or JSON payloads are converted to QuecIotDataPointsModel and handed to
 * the single callback listener. Auth key changes and subscribe failures are reported to
 * QuecIotChannelManager as an invalid websocket channel.
 */
package com.galrenex.sdk.iot.channel.kit.chanel;

import android.content.Context;

import com.galrenex.basic.common.entity.QuecDeviceModel;
import com.galrenex.basic.common.entity.QuecSimpleCallBack;
import com.galrenex.basic.common.utils.QuecGsonUtil;
import com.galrenex.basic.common.utils.QuecThreadUtil;
import com.galrenex.basic.common.utils.ttlv.DecodeTools;
import com.galrenex.basic.common.utils.ttlv.EncodeTools;
import com.galrenex.basic.common.utils.ttlv.QuecTtlvUtil;
import com.galrenex.basic.common.utils.ttlv.listener.IParseDataListener;
import com.galrenex.basic.common.utils.ttlv.model.EncodeResult;
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel;
import com.galrenex.basic.queclog.QLog;
import com.galrenex.sdk.iot.channel.kit.QuecIotChannelManager;
import com.galrenex.sdk.iot.channel.kit.chanel.utils.WsConnectChangeDetector;
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotChannelType;
import com.galrenex.sdk.iot.channel.kit.model.QuecIotChannelExtraData;
import com.galrenex.sdk.iot.channel.kit.model.QuecIotDataPointsModel;
import com.galrenex.sdk.iot.channel.kit.util.DataModelConvertUtil;
import com.galrenex.sdk.mqtt.channel.api.QuecMqttChannelManagerService;
import com.galrenex.sdk.mqtt.channel.api.QuecMqttListener;
import com.galrenex.sdk.mqtt.channel.api.QuecMqttMessageModel;
import com.galrenex.sdk.mqtt.channel.api.QuecMqttMessageType;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Websocket 通道管理器
 */
public class QuecWsChannelManager {
    private static final String TAG = "WsChannelManager";
    private static QuecWsChannelManager instance;//对象

    private Context context;
    private IQuecChannelManager.IQuecCallBackListener callBackListener;
    /**
     * Channels registered but not yet confirmed subscribed; entries are moved into connectedMap by
     * onSubscribed and moved back on every connect, connect failure or disconnect.
     */
    private Map<String, QuecDeviceModel> waitConnectedMap = new ConcurrentHashMap<>();
    /**
     * Channels whose subscription was confirmed; these are the ones told about a lost connection
     * through the callback listener.
     */
    private Map<String, QuecDeviceModel> connectedMap = new ConcurrentHashMap<>();
    private WsConnectChangeDetector detector;

    /**
     * Last non-null auth key seen per channelId, used by updateDeviceInfo to detect a changed key.
     */
    final private Map<String, String> authKeyMap = new ConcurrentHashMap<>();

    private QuecWsChannelManager() {
        waitConnectedMap.clear();
        if (detector == null) {
            // mqttListener is already set here because all field initializers run before the
            // constructor body, even those written further down the class.
            detector = new WsConnectChangeDetector(mqttListener);
        }
    }

    public static QuecWsChannelManager getInstance() {
        if (instance == null) {
            // Double-checked creation: the listener is registered with the MQTT service once, only
            // when the singleton is first built.
            synchronized (QuecWifiChannelManager.class) {
                if (instance == null) {
                    instance = new QuecWsChannelManager();
                    QuecMqttChannelManagerService.getInstance().setListener(instance.mqttListener);
                }
            }
        }

        return instance;
    }

    /**
     * @param context the context
     * @return QuecWsChannelManager 对象
     * @deprecated 初始化
     */
    @Deprecated
    public QuecWsChannelManager init(Context context) {
        // Only the first non-null context is kept; later calls do not replace it.
        if (this.context == null) {
            this.context = context;
        }
        return instance;
    }

    /**
     * 需要检测是否更新了 AuthKey
     */
    public void updateDeviceInfo(QuecDeviceModel newModel) {
        if (newModel != null) {
            String channelId = newModel.getChannelId();
            String authKey = newModel.getAuthKey();
            String oldAuthKey = authKeyMap.get(newModel.getChannelId());
            logChannel(channelId, "authKey new: " + authKey + " old: " + oldAuthKey);
            // Invalidation needs both keys known and different, so the first key seen for a
            // channel is only recorded. Example: stored "k1", new "k2" marks the channel invalid
            // and then stores "k2"; a null new key neither invalidates nor clears the stored one.
            if (authKey != null && oldAuthKey != null && !authKey.equals(oldAuthKey)) {
                logChannel(channelId, "authKey change! old: " + oldAuthKey + " new: " + authKey);
                QuecIotChannelManager.getInstance().onWsInValid(channelId);
            }

            if (authKey != null) {
                authKeyMap.put(channelId, authKey);
            }
        }
    }

    /**
     * 需要检测是否更新了 AuthKey
     */
    private void checkDeviceAuthKey(QuecDeviceModel newModel, QuecDeviceModel oldModel) {
        // Does nothing when the new key is null or there is no old model; newModel itself must be
        // non-null.
        if (newModel.getAuthKey() != null && oldModel != null && !newModel.getAuthKey().equals(oldModel.getAuthKey())) {
            logChannel(newModel.getChannelId(), "authKey change! old: " + oldModel.getAuthKey() + " new: " + newModel.getAuthKey());
            QuecIotChannelManager.getInstance().onWsInValid(newModel.getChannelId());
        }
    }

    /**
     * 开启Mqtt通道
     *
     * @param deviceKeyModelList Map<channelId, QuecDeviceModel>
     * @return QuecWsChannelManager 对象
     */
    public QuecWsChannelManager startMultiChannel(Map<String, QuecDeviceModel> deviceKeyModelList) {
        // Both branches register each device as waiting without replacing an entry already present
        // for the same channelId. When already connected, every device in the passed map is
        // subscribed at once; otherwise connect is started and onConnected later subscribes all
        // waiting channels.
        QuecThreadUtil.RunSubThread(() -> {
            if (QuecMqttChannelManagerService.getInstance().isConnected()) {
                for (QuecDeviceModel m : deviceKeyModelList.values()) {
                    if (!waitConnectedMap.containsKey(m.getChannelId())) {
                        waitConnectedMap.put(m.getChannelId(), m);
                    }
                }
                subscribeDeviceTopic(deviceKeyModelList);
            } else {
                for (QuecDeviceModel m : deviceKeyModelList.values()) {
                    if (!waitConnectedMap.containsKey(m.getChannelId())) {
                        waitConnectedMap.put(m.getChannelId(), m);
                    }
                }
                QuecMqttChannelManagerService.getInstance().connect();
            }
        });
        return instance;
    }

    /**
     * 连接 mqtt channel
     */
    public void connect() {
        QLog.i(TAG, "mqtt start connect");
        // Fast return on the caller thread; the state is checked again on the worker thread
        // because it may have changed before that task runs.
        if (QuecMqttChannelManagerService.getInstance().isConnected()) {
            return;
        }

        QuecThreadUtil.RunSubThread(() -> {
            //建立 mqtt 连接
            if (!QuecMqttChannelManagerService.getInstance().isConnected()) {
                QuecMqttChannelManagerService.getInstance().connect();
            }
        });

    }

    /**
     * 发送 mqtt ttlv 协议数据
     *
     * @param channelId
     * @param model
     * @param callBack  发送结果
     */
    public void sendData(String channelId, QuecTtlvCommandModel model, QuecSimpleCallBack callBack) {
        // Splits at the first underscore, so "p1_d_2" gives productKey "p1" and deviceKey "d_2";
        // an id with no underscore makes substring throw StringIndexOutOfBoundsException.
        String productKey = channelId.substring(0, channelId.indexOf("_"));
        String deviceKey = channelId.substring(channelId.indexOf("_") + 1);
        EncodeResult result = encodeTools.startEncode(model, true);

        QuecMqttChannelManagerService.getInstance().sendTtlvData(productKey, deviceKey, result.getCmdData(), callBack);
    }

    /**
     * 发送 mqtt ttlv 协议数据
     *
     * @param channelId
     * @param model
     * @param callBack  发送结果
     */
    public void sendDataSys(String channelId, QuecTtlvCommandModel model, QuecSimpleCallBack callBack) {
        String productKey = channelId.substring(0, channelId.indexOf("_"));
        String deviceKey = channelId.substring(channelId.indexOf("_") + 1);
        EncodeResult result = encodeTools.startEncode(model, true);

        QuecMqttChannelManagerService.getInstance().sendTtlvDataSys(productKey, deviceKey, result.getCmdData(), callBack);
    }

    private void subscribeDeviceTopic(Map<String, QuecDeviceModel> deviceKeyModelList) {
        if (deviceKeyModelList != null && deviceKeyModelList.size() > 0) {
            for (Map.Entry<String, QuecDeviceModel> map : deviceKeyModelList.entrySet()) {
                QuecDeviceModel m = map.getValue();
                logChannel(m.getChannelId(), "开始订阅");
                // Only starts the subscription; the result arrives later through onSubscribed or
                // onSubscribedFail.
                QuecMqttChannelManagerService.getInstance().subscribe(m.getPk(), m.getDk());
            }
        }
    }

    /**
     * Always returns null after clearing the listener.
     */
    public IQuecChannelManager.IQuecCallBackListener removeCallbackListener() {
        this.callBackListener = null;
        return null;
    }

    public QuecWsChannelManager setCallbackListener(IQuecChannelManager.IQuecCallBackListener callBackListener) {
        this.callBackListener = callBackListener;
        return instance;
    }

    public void closeChannel(String channelId) {
        logChannel(channelId, "closeChannel");
        // Removing the channel from all three maps keeps a later reconnect from resubscribing it,
        // and a fresh auth key for the same id is recorded without triggering invalidation.
        waitConnectedMap.remove(channelId);
        connectedMap.remove(channelId);
        authKeyMap.remove(channelId);
        String pk = channelId.substring(0, channelId.indexOf("_"));
        String dk = channelId.substring(channelId.indexOf("_") + 1);

        // Unsubscribes on the calling thread, whereas closeChannelAll disconnects on a worker
        // thread.
        QuecMqttChannelManagerService.getInstance().unsubscribe(pk, dk);
    }

    public void closeChannelAll() {
        waitConnectedMap.clear();
        connectedMap.clear();
        authKeyMap.clear();

        QuecThreadUtil.RunSubThread(() -> {
            QuecMqttChannelManagerService.getInstance().disconnect();
        });
    }

    public void sendDataSys(String channelId, int code, List<QuecIotDataPointsModel.DataModel> dataModelList, QuecIotChannelExtraData extraData, QuecSimpleCallBack callBack) {
        sendDataTopic(channelId, code, dataModelList, extraData, "sys", callBack);
    }

    /**
     * notice：不带有效cacheTime且不发送JSON时，走下面mqtt ttlv 数据流程
     */
    public void sendData(String channelId, int code, List<QuecIotDataPointsModel.DataModel> dataModelList, QuecIotChannelExtraData extraData, QuecSimpleCallBack callBack) {
        sendDataTopic(channelId, code, dataModelList, extraData, null, callBack);
    }

    /**
     * Sends nothing and never calls back when the list is null or empty, or when topic is neither
     * null nor "sys".
     */
    public void sendDataTopic(String channelId, int code, List<QuecIotDataPointsModel.DataModel> dataModelList, QuecIotChannelExtraData extraData, String topic, QuecSimpleCallBack callBack) {
        logChannel(channelId, "sendDataTopic cmd: " + QuecTtlvUtil.INSTANCE.cmdToHex(code));
        //校验发送参数
        if (dataModelList != null && !dataModelList.isEmpty()) {
            String productKey = channelId.substring(0, channelId.indexOf("_"));
            String deviceKey = channelId.substring(channelId.indexOf("_") + 1);
            QuecMqttMessageModel messageModel = new QuecMqttMessageModel();
            messageModel.deviceKey = deviceKey;
            messageModel.productKey = productKey;

            String type;
            // Command 19 always builds a write message with the data points as a JSON array,
            // whatever the topic; other codes depend on the topic.
            if (code == 19) {
                //发送属性设置
                JSONArray array = DataModelConvertUtil.convertMqttDpsModel(dataModelList);
                type = QuecMqttMessageType.Send.Type.WRITE_ATTR;
                messageModel.kv = array.toString();
            } else {
                if ("sys".equals(topic)) {
                    //发送应答
                    JSONArray array = DataModelConvertUtil.convertMqttDpsModel(dataModelList);
                    type = QuecMqttMessageType.Send.Type.STATUS_DEVICE;
                    messageModel.kv = array.toString();
                } else {
                    //发送属性获取
                    type = QuecMqttMessageType.Send.Type.READ_ATTR;
                    // For a read only the codes are sent, so points with codes "a" and "b" give kv
                    // ["a","b"] as a Gson JSON string.
                    List<String> codes = new ArrayList<>();
                    for (QuecIotDataPointsModel.DataModel dataModel : dataModelList) {
                        codes.add(dataModel.code);
                    }
                    messageModel.kv = QuecGsonUtil.INSTANCE.gsonString(codes);
                }
            }
            messageModel.type = type;

            // The JSON message path is taken when a positive cache time or the JSON flag is set;
            // isCache follows only the cache time, so sendJson with cacheTime 0 sends an uncached
            // JSON message. Otherwise the same code and points are TTLV-encoded and sent as bytes,
            // where type and kv built above are unused.
            if (extraData != null && (extraData.getCacheTime() > 0 || extraData.isSendJson())) {
                messageModel.msgId = extraData.getMsgId();
                messageModel.cacheTime = extraData.getCacheTime();
                messageModel.isCache = extraData.getCacheTime() > 0;
                messageModel.isCover = extraData.isCover();
                if (topic == null) {
                    QuecMqttChannelManagerService.getInstance().sendMessage(messageModel, callBack);
                } else if (topic.equals("sys")) {
                    QuecMqttChannelManagerService.getInstance().sendMessageSys(messageModel, callBack);
                }
            } else {
                //mqtt 发送ttlv数据
                QuecTtlvCommandModel ttlvModel = DataModelConvertUtil.toTTLVModel(code, dataModelList);
                EncodeResult result = encodeTools.startEncode(ttlvModel);
                if (topic == null) {
                    QuecMqttChannelManagerService.getInstance().sendTtlvData(productKey, deviceKey, result.getCmdData(), callBack);
                } else if (topic.equals("sys")) {
                    QuecMqttChannelManagerService.getInstance().sendTtlvDataSys(productKey, deviceKey, result.getCmdData(), callBack);
                }
            }
        } else {
            QLog.w(TAG, "sendData: DataModel is null or empty! data:" + dataModelList);
        }
    }

    /**
     * 解析工具
     */
    private final DecodeTools decodeTools = new DecodeTools();

    /**
     * 编码工具
     */
    private final EncodeTools encodeTools = new EncodeTools();

    /**
     * MQTT的监听回调
     */
    private final QuecMqttListener mqttListener = new QuecMqttListener() {

        @Override
        synchronized public void onConnected() {
            // After any (re)connect every previously subscribed channel must be subscribed again,
            // so all of them go back to waiting before the resubscribe.
            waitConnectedMap.putAll(connectedMap);
            connectedMap.clear();
            log("ws mqtt onConnected");


            // Subscribes on a worker thread so the listener callback returns without waiting on
            // the subscribe calls.
            QuecThreadUtil.RunSubThread(() -> {
                subscribeDeviceTopic(waitConnectedMap);
            });

        }

        @Override
        synchronized public void onConnectFailed(Throwable throwable) {
            QLog.e(TAG, "ws mqtt onConnectFailed: " + throwable);
            // Only channels that were fully subscribed are told the connection failed; channels
            // still waiting are not notified.
            for (String channelId : connectedMap.keySet()) {
                if (callBackListener != null) {
                    callBackListener.onConnect(channelId, QuecIotChannelType.QuecIotChannelTypeWS, false, "ws onConnectFailed fail");
                }
            }

            // Failed channels return to waiting so the next onConnected resubscribes them.
            waitConnectedMap.putAll(connectedMap);
            connectedMap.clear();
        }


        @Override
        synchronized public void onDisconnect() {
            QLog.w(TAG, "ws mqtt onDisconnect");
            for (String channelId : connectedMap.keySet()) {
                if (callBackListener != null) {
                    callBackListener.onConnect(channelId, QuecIotChannelType.QuecIotChannelTypeWS, false, "ws onDisconnect");
                }
            }

            // Same move as on a failed connect, so a later reconnect restores these channels.
            waitConnectedMap.putAll(connectedMap);
            connectedMap.clear();
        }

        @Override
        public void onSubscribed(String productKey, String deviceKey) {
            // The detector is started on every successful subscription, not only the first one.
            if (detector != null) {
                detector.startDetected();
            }
            // The wait-to-connected move and the subscribe flag happen only while a callback
            // listener is set; without one the channel stays in waitConnectedMap and is subscribed
            // again on the next connect.
            if (callBackListener != null) {
                String channelId = productKey + "_" + deviceKey;
                QuecDeviceModel quecDeviceModel = waitConnectedMap.get(channelId);
                if (quecDeviceModel != null) {
                    connectedMap.put(channelId, quecDeviceModel);
                    waitConnectedMap.remove(channelId);
                }

                log("ws mqtt onSubscribed channel:" + channelId);

                QuecIotChannelManager.getInstance().getDeviceStatus(channelId).setWebsocketSubscribe(true);
            }
        }

        @Override
        public void onSubscribedFail(String productKey, String deviceKey, Throwable ex) {
            String channelId = productKey + "_" + deviceKey;
            logChannel(channelId, "ws mqtt onSubscribedFail");
            //ws onSubscribedFail: client is not connected，这种情况不作为失败
            boolean notConnected = "client is not connected".equals(ex.getMessage());
            if (notConnected) {
                logChannel(channelId, "client is not connected, waiting connect...");
                return;
            }

            logChannel(channelId, "onWsInValid");

            // Any other subscribe failure marks the channel invalid after a delay of 500 passed to
            // QuecThreadUtil.Wait.
            QuecThreadUtil.Wait(500, () -> {
                QuecIotChannelManager.getInstance().onWsInValid(channelId);
            });
        }


        /**
         * 接收到数据回调
         * 此处为TTLV解析入口
         */
        @Override
        public void onData(String productKey, String deviceKey, boolean isTtlv, byte[] message) {
            if (isTtlv) {
                // The decoder reports each decoded command through onSuccess; onProcessing is
                // ignored.
                decodeTools.packetSlice(message, new IParseDataListener() {
                    @Override
                    public void onSuccess(QuecTtlvCommandModel model) {
                        String channelId = productKey + "_" + deviceKey;
                        //model->IotDataPointModel
                        logChannel(channelId, "model: " + QuecTtlvUtil.INSTANCE.dataToString(model));

                        //获取设备物模型数据下发响应
                        if (model.getCmd() == 0x7036) {
                            // Command 0x7036 goes through the response conversion, while every
                            // other command uses the general conversion; both results go to the
                            // listener under the same channelId.
                            QuecIotDataPointsModel pointsModel = DataModelConvertUtil.ttlvCmdModel2IotDataPointModelRes(channelId, QuecIotChannelType.QuecIotChannelTypeWS, model);
                            if (callBackListener != null) {
                                callBackListener.onData(channelId, QuecIotChannelType.QuecIotChannelTypeWS, pointsModel);
                            }
                            QLog.i("QuecWsChannelManager", "收到设备物模型数据下发响应,暂时没做处理,channelId=" + QuecGsonUtil.INSTANCE.gsonString(pointsModel));
                        } else {
                            QuecIotDataPointsModel dataPointModel = DataModelConvertUtil.ttlvCmdModel2IotDataPointModel(channelId, QuecIotChannelType.QuecIotChannelTypeWS, model);
                            if (callBackListener != null) {
                                callBackListener.onData(channelId, QuecIotChannelType.QuecIotChannelTypeWS, dataPointModel);
                            }
                        }

                    }

                    @Override
                    public void onProcessing(String msg) {

                    }
                });
            } else {
                String messageStr = new String(message, StandardCharsets.UTF_8);
                log("ws mqtt message=" + messageStr);
                // {"code": 4007, "message": "device not bound."}
                int code = 0;
                try {
                    JSONObject json = new JSONObject(messageStr);
                    code = json.optInt("code");
                } catch (JSONException e) {
                    QLog.e(TAG, e);
                }

                // A payload whose code is 4007 is dropped and never reaches the listener.
                if (code == 4007) {
                    log("device not bound");
                    return;
                }

                if (callBackListener != null) {
                    QuecIotDataPointsModel dataPointModel = DataModelConvertUtil.wsModel2IOtDataPointModel(messageStr, productKey, deviceKey);
                    // The channelId is rebuilt from the converted model's pk and dk rather than
                    // the productKey and deviceKey passed in.
                    String channelId = dataPointModel.pk + "_" + dataPointModel.dk;
                    callBackListener.onData(channelId, QuecIotChannelType.QuecIotChannelTypeWS, dataPointModel);
                }
            }

        }
    };

    private void log(String msg) {
        QLog.i(TAG, msg);
    }


    /**
     * Prefixes the channelId in brackets so log lines from different channels can be told apart,
     * e.g. "[p1_d1] closeChannel".
     */
    private void logChannel(String channelId, String msg) {
        log("[" + channelId + "] " + msg);
    }


}
