/*
 * Keeps a process-wide single instance that passes device-channel work to QuecIotChannelManager
 * and fans the manager's connection and data events out to every registered listener. Channel ids
 * are read as a product key and a device key joined by the first underscore, and several methods
 * split them that way before sending. Outgoing data-point lists are run through DataModelUtils
 * before sending; incoming data is transformed or routed to the pure-Bluetooth unbind flow. A
 * Wi-Fi switch sends the new credentials once, then polls device status on a countdown timer until
 * the reported SSID changes or the minute runs out.
 */
package com.galrenex.app.device.iot;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.galrenex.app.blesdk.v2.api.QuecBleClientApi;
import com.galrenex.app.device.bean.BatchControlDevice;
import com.galrenex.app.device.bean.BatchControlModel;
import com.galrenex.app.device.bean.DpsHttpExtraDataBean;
import com.galrenex.app.device.deviceservice.IDevService;
import com.galrenex.app.device.utils.DeviceServiceFactory;
import com.galrenex.app.device.utils.DeviceUnbindUtils;
import com.galrenex.app.device.utils.Dps2HttpDataConverter;
import com.galrenex.app.device.ws.DataModelUtils;
import com.galrenex.app.quecnetwork.httpservice.IHttpCallBack;
import com.galrenex.basic.common.base.QuecBaseApp;
import com.galrenex.basic.common.entity.QuecCallback;
import com.galrenex.basic.common.entity.QuecDeviceModel;
import com.galrenex.basic.common.entity.QuecResult;
import com.galrenex.basic.common.utils.QuecGsonUtil;
import com.galrenex.basic.queclog.QLog;
import com.galrenex.basic.quecmmkv.MmkvManager;
import com.galrenex.sdk.iot.channel.kit.QuecIotChannelManager;
import com.galrenex.sdk.iot.channel.kit.callback.IotResultCallback;
import com.galrenex.sdk.iot.channel.kit.chanel.IQuecChannelManager.IQuecCallBackListener;
import com.galrenex.sdk.iot.channel.kit.chanel.bean.DeviceStatusBean;
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotChannelType;
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotChannelTypeMask;
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotDataSendMode;
import com.galrenex.sdk.iot.channel.kit.model.QuecBleVersion;
import com.galrenex.sdk.iot.channel.kit.model.QuecBleVersionInfo;
import com.galrenex.sdk.iot.channel.kit.model.QuecIotChannelExtraData;
import com.galrenex.sdk.iot.channel.kit.model.QuecIotDataPointsModel;
import com.galrenex.sdk.iot.channel.kit.model.QuecIotDataPointsModel.DataModel;
import com.galrenex.sdk.iot.channel.kit.model.QuecIotDataPointsModel.QuecIotDataPointAction;
import com.galrenex.sdk.iot.channel.kit.util.OnChannelConnectingStateChange;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 物联网通道管理
 */
@Deprecated
public class IotChannelController implements IIotChannelControl {
    private static final String TAG = "IotChannelController";
    private static IotChannelController instance;
    /**
     * Looked up once when the singleton is built; only the HTTP batch write uses it.
     */
    private IDevService devService = DeviceServiceFactory.getInstance().getService(IDevService.class);


    /**
     * Devices whose channels were started here; a HashSet, so lookups by channel id must scan
     * every entry.
     */
    private Set<QuecDeviceModel> deviceModelList = new HashSet<>();
    /**
     * Copy-on-write, so dispatch loops iterate a snapshot and a listener may add or remove
     * listeners during a callback without breaking the loop.
     */
    private List<IQuecCallBackListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Non-null only while a Wi-Fi switch is in progress; it doubles as the guard that rejects a
     * second switch request.
     */
    private CountDownTimer wifiChangeCountDownTimer;
    private WifiChangeListener wifiChangeListener;

    /**
     * Handed to the manager on every channel start, so all channel events pass through here before
     * reaching the registered listeners.
     */
    IQuecCallBackListener callBackListener = new IQuecCallBackListener() {
        @Override
        public void onConnect(String channelId, QuecIotChannelType channelType, boolean isConnected, String connectInfo) {
            // Events with no channel type are dropped entirely, not forwarded with a null type.
            if (channelType != null) {
                QLog.i(TAG, " iot-channel login " + isConnected + " channelId:" + channelId + " channelType=" + getChannelName(channelType));
                for (IQuecCallBackListener listener : listeners) {
                    if (listener != null) {
                        listener.onConnect(channelId, channelType, isConnected, connectInfo);
                    }
                }
            }
        }

        @Override
        public void onData(String channelId, QuecIotChannelType channelType, QuecIotDataPointsModel model) {
            String channelName = getChannelName(channelType);
            if (model != null) {
                QLog.i(TAG, "channelType =" + channelName + " / iot-channel onData=" + QuecGsonUtil.INSTANCE.gsonString(model));
            }
            // 如果收到纯蓝牙解绑消息，则走下面解绑流程
            if (model.action == QuecIotDataPointAction.QuecIotDataPointActionPureBtRemove) {
                // The unbind helper gets the listener list itself, so removal messages reach
                // listeners through that helper, not through onData here.
                DeviceUnbindUtils.Companion.unbindPureBtDevice(channelId, channelType, model, listeners);
            } else {
                // 其他消息，则转换数据模型
                model = DataModelUtils.transform(model);
                for (IQuecCallBackListener listener : listeners) {
                    if (listener != null) {
                        listener.onData(channelId, channelType, model);
                    }
                }
            }
        }

        @Override
        public void onBleClose(String channelId) {
            QLog.i(TAG, "断开蓝牙连接 channelId=" + channelId);
            for (IQuecCallBackListener listener : listeners) {
                if (listener != null) {
                    listener.onBleClose(channelId);
                }
            }
        }

        @Override
        public void onDisConnect(String channelId, QuecIotChannelType channelType) {
            QLog.i(TAG, "iot-channel close success channelId=" + channelId + "channelType=" + getChannelName(channelType));
            for (IQuecCallBackListener listener : listeners) {
                if (listener != null) {
                    listener.onDisConnect(channelId, channelType);
                }
            }
        }
    };
    /**
     * Counts timer ticks for the current Wi-Fi switch; reset both when a switch starts and when
     * the timer finishes.
     */
    private int writeWifiTickCount = 0;


    /**
     * Double-checked creation: the unsynchronized null check skips the lock once the instance
     * exists.
     */
    public static IotChannelController getInstance() {
        if (instance == null) {
            synchronized (IotChannelController.class) {
                if (instance == null) {
                    instance = new IotChannelController();
                }
            }
        }
        return instance;
    }

    private IotChannelController() {

    }

    /**
     * Returns the last matching device found while iterating, or null when the set is empty or no
     * channel id matches.
     */
    public QuecDeviceModel getQuecDeviceModel(String channelId) {
        QuecDeviceModel model = null;
        if (deviceModelList.size() > 0) {
            for (QuecDeviceModel device : deviceModelList) {
                if (TextUtils.equals(device.getChannelId(), channelId)) {
                    model = device;
                }
            }
        }
        return model;
    }

    /**
     * 初始化通道
     */
    @Override
    public void init() {
        // 初始化设备通道相关内容
        QuecIotChannelManager.getInstance().init();
    }

    /**
     * 添加一个监听
     *
     * @param listener
     */
    @Override
    public IotChannelController setListener(IQuecCallBackListener listener) {
        // Null and already-registered listeners are ignored, so registering the same listener
        // twice still delivers each event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        // Returns the singleton so calls can be chained.
        return IotChannelController.getInstance();
    }

    /**
     * 启动一个设备通道
     *
     * @param context
     * @param model
     * @param mode
     */
    @Override
    public void startChannel(Context context, QuecDeviceModel model, QuecIotDataSendMode mode) {
        List<QuecDeviceModel> deviceModels = new ArrayList<>();
        deviceModels.add(model);
        boolean contains = false;
        // Membership is decided by comparing channel ids, not by the set's own equality check, so
        // a new model object for a known channel is not stored again.
        if (model != null) {
            for (QuecDeviceModel device : deviceModelList) {
                if (TextUtils.equals(device.getChannelId(), model.getChannelId())) {
                    contains = true;
                }
            }
        }
        if (!contains) {
            deviceModelList.add(model);
            deviceModels.add(model);
        }
        // The channel is started whether or not the device was already recorded.
        QuecIotChannelManager.getInstance().setCallbackListener(callBackListener).startChannel(context, model, mode);
    }

    @Override
    public void startChannels(Context context, List<QuecDeviceModel> deviceModelList, IQuecCallBackListener listener) {
        // Unlike startChannel, models are added without a channel-id check, so duplicates are
        // filtered only by the set's own equality.
        this.deviceModelList.addAll(deviceModelList);
        setListener(listener);

        QuecIotChannelManager.getInstance().setCallbackListener(callBackListener).startChannels(context, deviceModelList);
    }

    /**
     * 设备是否订阅了websocket通道
     *
     * @param deviceModel
     * @return 是否已订阅
     */
    @Override
    public boolean isWebsocketSubscribe(QuecDeviceModel deviceModel) {
        return QuecIotChannelManager.getInstance().isWebSocketSubscribe(deviceModel);
    }

    /**
     * Only used to make log lines readable: values 1, 2 and 3 map to wifi, ws and ble, and any
     * other value logs as unknown.
     */
    private static String getChannelName(QuecIotChannelType channelType) {
        String channelName = "unknown";
        if (channelType.getVal() == 1) {
            channelName = "wifi";
        } else if (channelType.getVal() == 2) {
            channelName = "ws";
        } else if (channelType.getVal() == 3) {
            channelName = "ble";
        }
        return channelName;
    }

    /**
     * 关闭某个通道
     *
     * @param channelId   通道id
     * @param channelType 通道类型
     */
    @Override
    public void closeChannel(String channelId, int channelType) {
        QuecIotChannelManager.getInstance().closeChannel(channelId, channelType);
    }

    /**
     * 读取设备dps数据点
     *
     * @param channelId
     * @param dps
     * @param sendMode         指令下发优先级策略
     * @param callbackListener 回调监听
     */
    @Override
    public void readDps(String channelId, List<DataModel> dps, QuecIotDataSendMode sendMode, QuecIotChannelExtraData extraData, IotResultCallback callbackListener) {
        // 转换待发送的 dps 数据
        List<DataModel> dataModels = convertSendData(channelId, dps, false);
        // The converted list is sent with command code 17; writeDps uses the same path with 19.
        QuecIotChannelManager.getInstance().sendData(channelId, 17, dataModels, sendMode, extraData, callbackListener);
    }

    /**
     * Shared by reads and writes; the flag tells DataModelUtils which direction the points are
     * prepared for.
     */
    private List<DataModel> convertSendData(String channelId, List<DataModel> dps, boolean isWriteDps) {
        QLog.i(TAG, "dps data:  " + QuecGsonUtil.INSTANCE.gsonString(dps));
        QuecIotDataPointsModel model = new QuecIotDataPointsModel();
        // The product key is everything before the first underscore, e.g. "abc_123" gives "abc";
        // an id with no underscore makes substring(0, -1) throw StringIndexOutOfBoundsException.
        model.pk = channelId.substring(0, channelId.indexOf("_"));
        model.dps = dps;
        DataModelUtils.coverModelData(model.pk, dps, isWriteDps);
        // The caller's own list object is returned, so any conversion DataModelUtils applied is
        // visible in the list the caller passed in.
        return dps;
    }


    /**
     * 写dps
     *
     * @param channelId
     * @param dps
     * @param sendMode
     * @param callbackListener
     */
    @Override
    public void writeDps(String channelId, List<DataModel> dps, QuecIotDataSendMode sendMode, QuecIotChannelExtraData extraData, IotResultCallback callbackListener) {
        List<DataModel> dataModels = convertSendData(channelId, dps, true);
        // Same conversion as readDps but with the write flag set, then sent as command code 19.
        QuecIotChannelManager.getInstance().sendData(channelId, 19, dataModels, sendMode, extraData, callbackListener);
    }

    /**
     * 透传数据下发
     *
     * @param channelId
     * @param transparentData  透传数据
     * @param sendMode         指令优先级策略
     * @param extraData
     * @param callbackListener 回调监听器
     */
    @Override
    public void writeTransparent(String channelId, byte[] transparentData, QuecIotDataSendMode sendMode, QuecIotChannelExtraData extraData, IotResultCallback callbackListener) {
        // Raw bytes are sent as a model with a transparent-send action instead of a data-point
        // list.
        QuecIotDataPointsModel transparentModel = new QuecIotDataPointsModel();
        transparentModel.pk = channelId.substring(0, channelId.indexOf("_"));
        // The device key is everything after the first underscore, so "p1_d_2" splits into "p1"
        // and "d_2".
        transparentModel.dk = channelId.substring(channelId.indexOf("_") + 1);
        transparentModel.action = QuecIotDataPointAction.QuecIotDataPointActionTransparent_Send;
        transparentModel.transparentData = transparentData;
        QuecIotChannelManager.getInstance().sendData(channelId, transparentModel, sendMode, extraData, callbackListener);
    }


    @Override
    public int getOnlineState(String channelId) {
        return QuecIotChannelManager.getInstance().getOnlineState(channelId);
    }

    @Override
    public int getBleState() {
        return QuecIotChannelManager.getInstance().getBleState();
    }

    @Override
    public void bleOnlyCheckReopen(String channelId) {
        QuecIotChannelManager.getInstance().bleOnlyCheckReopen(channelId);
    }

    /**
     * 主动关闭所有通道
     */
    @Override
    public void closeChannelAll() {
        QuecIotChannelManager.getInstance().closeAllChannels();
    }

    /**
     * 移除设备通道
     *
     * @param channelId
     */
    @Override
    public void removeDeviceChannel(String channelId) {
        removeDeviceChannel(channelId, false);
    }

    /**
     * 移除设备通道并解绑设备
     *
     * @param channelId
     * @param isOffline
     */
    @Override
    public void removeDeviceChannel(String channelId, boolean isOffline) {
        // Empty or null ids return before anything is removed or unbound.
        if (TextUtils.isEmpty(channelId)) {
            return;
        }
        for (QuecDeviceModel device : deviceModelList) {
            if (TextUtils.equals(device.getChannelId(), channelId)) {
                deviceModelList.remove(device);
                // Leaving the loop right after the removal keeps the HashSet iterator from being
                // advanced after a structural change, which would throw
                // ConcurrentModificationException.
                break;
            }
        }
        // The unbind still runs when no recorded device matched the id; only the local bookkeeping
        // is skipped.
        String pk = channelId.substring(0, channelId.indexOf("_"));
        String dk = channelId.substring(channelId.indexOf("_") + 1);
        QuecIotChannelManager.getInstance().unbindDevice(pk, dk, isOffline);
    }

    /**
     * 批量下发指令
     *
     * @param models   下发的dps数据
     * @param devices  需要下发的设备列表
     * @param mode     下发模式
     * @param extraDataBean
     * @param callback 回调
     */
    @Override
    public void writeDpsByHttp(List<DataModel> models, List<BatchControlDevice> devices, int mode, DpsHttpExtraDataBean extraDataBean, QuecCallback<BatchControlModel> callback) {

        // 本地 dps 转换为云端指令格式
        List<Map<String, Object>> cloudDps = new Dps2HttpDataConverter().convert(models, devices.get(0).getProductKey());
        // The conversion above uses only the first device's product key for every device, and an
        // empty device list throws IndexOutOfBoundsException there.
        String cloudDpsString = QuecGsonUtil.INSTANCE.gsonString(cloudDps);

        // 请求接口
        devService.batchControlDevice(cloudDpsString, devices, extraDataBean.getCacheTime(), extraDataBean.getIsCache(),
                extraDataBean.getCover(), extraDataBean.getDataFormat(), mode, new IHttpCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        // The raw response body is parsed into a result typed with
                        // BatchControlModel before its code is checked.
                        QuecResult<BatchControlModel> quecResult = QuecGsonUtil.INSTANCE.getResult(result, BatchControlModel.class);
                        // 接口请求成功不代表业务处理也成功，业务处理结果以 code = 200 为准
                        quecResult.setSuccess(quecResult.getCode() == 200);
                        // 回调
                        callback.onResult(quecResult);
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        // Transport failures reach the caller as a result built from the exception
                        // rather than as a thrown error.
                        callback.onResult(new QuecResult<>(ex));
                    }
                });
    }

    /**
     * 设置通道连接状态监听器
     *
     * @param deviceModel
     * @param listener
     */
    @Override
    public void setConnectingStateListener(QuecDeviceModel deviceModel, OnChannelConnectingStateChange listener) {
        QuecIotChannelManager.getInstance().setConnectingStateListener(deviceModel, listener);
    }

    /**
     * 移除通道连接状态监听器
     *
     * @param deviceModel
     * @param listener
     */
    @Override
    public void removeConnectingStateListener(QuecDeviceModel deviceModel, OnChannelConnectingStateChange listener) {
        QuecIotChannelManager.getInstance().removeConnectingStateListener(deviceModel, listener);

    }

    /**
     * 获取设备通道连接状态
     *
     * @param deviceModel
     * @return
     */
    @Override
    public int getDeviceConnectingState(QuecDeviceModel deviceModel) {
        return QuecIotChannelManager.getInstance().getDeviceConnectingState(deviceModel);
    }

    /**
     * 移除监听
     *
     * @param listener
     */
    @Override
    public void removeListener(IQuecCallBackListener listener) {
        // Removing a listener that was never added has no effect.
        this.listeners.remove(listener);
    }

    @Override
    public void readDeviceStatusWithResult(String channelId, IotResultCallback resultCallBack) {
        // 创建一个空的数据点列表
        List<DataModel> cmdList = new ArrayList<>();

        // Sent through sendDataSys with an empty point list, command 49 and automatic channel
        // selection; the result arrives in the given callback.
        QuecIotChannelManager.getInstance().sendDataSys(
                channelId,
                49,
                cmdList,
                QuecIotDataSendMode.QuecIotDataSendModeAuto,
                null,
                resultCallBack
        );
    }


    @Override
    public void readDeviceNearbyWiFiListWithResult(String channelId, IotResultCallback resultCallBack) {
        // 创建一个空的数据点列表
        List<DataModel> cmdList = new ArrayList<>();

        // Unlike the status read, this goes through the regular sendData path with command 28753
        // and an empty point list.
        QuecIotChannelManager.getInstance().sendData(
                channelId,
                28753,
                cmdList,
                QuecIotDataSendMode.QuecIotDataSendModeAuto,       // 自动选择通道
                null,
                resultCallBack
        );
    }

    /**
     * A single listener slot; setting a new one replaces the previous listener, and passing null
     * turns notification off.
     */
    public void setWifiChangeListener(WifiChangeListener wifiChangeListener) {
        this.wifiChangeListener = wifiChangeListener;
    }

    /**
     * 设备注册过程配网后切换wifi
     *
     * @param ssid
     * @param password
     * @param oldSsid
     * @param dk
     * @param changeWifiCallback
     */
    @Override
    public void writeSwitchWiFiToDeviceWithNewSsid(String ssid,
                                                   String password, String oldSsid, String dk, IotResultCallback changeWifiCallback) {
        // ssid 的 dpsid = 1, 对应密码的 dpsid = 5, dataType 均为 6
        // 当返回的ssid 和 切换wifi之前的ssid不一样时，代表切换wifi成功
        if (wifiChangeCountDownTimer == null) {
            // Starts the tick count from zero for this attempt so the seventh-tick reconnect check
            // is measured from now.
            writeWifiTickCount = 0;
            List<DataModel> dps = new ArrayList<>();
            DataModel dataModel = new DataModel();
            dataModel.id = 1;
            dataModel.value = ssid;
            dataModel.dataType = "6";
            dps.add(dataModel);

            DataModel dataModel1 = new DataModel();
            dataModel1.id = 5;
            dataModel1.value = password;
            dataModel1.dataType = "6";
            dps.add(dataModel1);

            QLog.i("发送切wifi指令，channelId=" + dk);
            // Sent with command 28757 and no result callback; success is judged only by the status
            // polling that follows.
            QuecIotChannelManager.getInstance().sendData(dk, 28757, dps, QuecIotDataSendMode.QuecIotDataSendModeAuto, null, null);
            // 共1分钟，每5秒触发一次
            wifiChangeCountDownTimer = new CountDownTimer(60 * 1000, 5 * 1000) {
                @Override
                public void onTick(long l) {
                    // With a 5000 ms interval and the first tick at start, the seventh tick falls
                    // about 30 seconds in.
                    writeWifiTickCount++;
                    // 每5秒读取一次设备状态， 当读取到的ssid 和 切换wifi时传递下来的不一样时，代表切换成功
                    boolean isBleOnline = QuecIotChannelManager.getInstance().hasOnlineState(dk, QuecIotChannelTypeMask.getChannelTypeBle());
                    boolean isWifiOnline = QuecIotChannelManager.getInstance().hasOnlineState(dk, QuecIotChannelTypeMask.getChannelTypeWifi());
                    // On exactly the seventh tick, if the device is reachable over neither
                    // Bluetooth nor Wi-Fi, the Wi-Fi channel is restarted from the cached device
                    // model.
                    if (writeWifiTickCount == 7 && isWifiOnline == false && isBleOnline == false) {
                        String value = MmkvManager.getInstance().get("quecDeviceModel", "");
                        if (TextUtils.isEmpty(value)) {
                            // Returning here also skips the status read for this tick; later ticks
                            // still poll.
                            return;
                        }
                        // The cached model is the JSON stored under the "quecDeviceModel" key in
                        // MMKV.
                        QuecDeviceModel mDeviceModel = new Gson().fromJson(value, QuecDeviceModel.class);

                        // 第7次仍然没有在线，重新启动wifi通道
                        IotChannelController.getInstance().startChannel(QuecBaseApp.getInstance().getApplicationContext(), mDeviceModel, QuecIotDataSendMode.QuecIotDataSendModeWifi);
                    }
                    // A status read is issued on every tick, including the reconnect tick; failed
                    // reads are ignored and the next tick tries again.
                    IotChannelController.getInstance().readDeviceStatusWithResult(dk, new IotResultCallback<DeviceStatusBean>() {
                        @Override
                        public void onSuccess(DeviceStatusBean data) {
                            if (data != null) {
                                QLog.i("设备返回的设备状态信息=" + QuecGsonUtil.INSTANCE.gsonString(data));
                                // A reported SSID equal to the old one means the device has not
                                // moved yet, so polling continues.
                                if (data.getSsid().equals(oldSsid)) {
                                    QLog.i("设备切换wifi失败，ssid=" + data.getSsid());
                                    return;
                                }

                                QLog.i("设备切换wifi成功，新ssid=" + data.getSsid());

                                // Replies that arrive after the timer was cleared, by success or
                                // by onFinish, are ignored, so the outcome is reported at most
                                // once.
                                if (wifiChangeCountDownTimer != null) {
                                    changeWifiCallback.onSuccess("");
                                    if (wifiChangeListener != null) {
                                        wifiChangeListener.onChange(dk, data);
                                    }
                                    // 配网成功，销毁定时器
                                    if (wifiChangeCountDownTimer != null) {
                                        // Cancelling and clearing the field ends polling and lets
                                        // a new switch request start.
                                        wifiChangeCountDownTimer.cancel();
                                        wifiChangeCountDownTimer = null;
                                    }
                                }
                            }

                        }

                        @Override
                        public void onFail(QuecResult result) {

                        }
                    });


                }

                @Override
                public void onFinish() {
                    // Reached only if no status reply showed a changed SSID within the minute;
                    // state is reset so another switch can be started.
                    writeWifiTickCount = 0;
                    wifiChangeCountDownTimer.cancel();
                    wifiChangeCountDownTimer = null;
                    QLog.i("获取设备状态信息失败=");
                    // The failure result carries false and an empty message.
                    changeWifiCallback.onFail(new QuecResult<>(false, ""));
                }
            };
            // Polling begins right after the credentials are sent.
            wifiChangeCountDownTimer.start();
        } else {
            // A second request while the timer is running is only logged; its callback is never
            // called.
            QLog.i("设备切wifi还在进行中，重复点击无效");
        }
    }


    /**
     * 获取蓝牙版本信息
     *
     * @param channelId
     * @return
     */
    @Override
    public List<QuecBleVersionInfo> getBleVersionInfo(String channelId) {
        return QuecIotChannelManager.getInstance().getBleVersionInfo(channelId);
    }

    @Override
    public QuecBleVersion getBleVersion(String channelId) {
        return QuecIotChannelManager.getInstance().getBleVersion(channelId);
    }

    @Override
    public void getConnectBleClientApi(String channelId, QuecCallback<QuecBleClientApi> callback) {
        QuecIotChannelManager.getInstance().getConnectBleClientApi(channelId, callback);
    }

    @Override
    public List<QuecDeviceModel> getConnectBleDeviceList() {
        return QuecIotChannelManager.getInstance().getConnectBleDeviceList();
    }

    @Override
    public boolean isOnlyBle(String pk, String dk) {
        return QuecIotChannelManager.getInstance().isOnlyBle(pk, dk);
    }


    /**
     * 设备打开回调
     *
     * @param pk
     * @param dk
     */
    @Override
    public void onDeviceOpen(String pk, String dk) {
        QuecIotChannelManager.getInstance().onDeviceOpen(pk, dk);
    }

    /**
     * 设备关闭回调
     *
     * @param pk
     * @param dk
     */
    @Override
    public void onDeviceClose(String pk, String dk) {
        QuecIotChannelManager.getInstance().onDeviceClose(pk, dk);
    }

    /**
     * 设备添加回调
     *
     * @param pk
     * @param dk
     */
    @Override
    public void onDeviceAdd(String pk, String dk) {
        QuecIotChannelManager.getInstance().onDeviceAdd(pk, dk);
    }

    /**
     * 同步时区
     *
     * @param productKey
     * @param deviceKey
     * @param callback
     */
    @Override
    public void timeZoneSync(String productKey, String deviceKey, IotResultCallback callback) {

        // The channel id is rebuilt as productKey + "_" + deviceKey, and any state above zero
        // counts as connected.
        int onlineState = QuecIotChannelManager.getInstance().getOnlineState(productKey + "_" + deviceKey);
        if (onlineState > 0) {
            // 同步时区
            QuecIotChannelManager.getInstance().updateTimeSync(productKey, deviceKey);
            // Success is reported right after the sync is requested, without waiting for a reply
            // from the device.
            callback.onSuccess(null);
        } else {
            // When not connected the failure result carries code -1 and the message that the
            // device channel is not connected.
            callback.onFail(new QuecResult<>(false, null, -1, "设备通道没有连接"));
        }
    }


}
