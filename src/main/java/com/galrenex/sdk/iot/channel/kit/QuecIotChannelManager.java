/*
 * Manages per-device channels over a cloud WebSocket subscription, local Wi-Fi, Bluetooth LE and
 * Matter: it picks which channels to open, tracks which are online, and routes commands and
 * incoming data. State is keyed by a channel id of the form productKey + "_" + deviceKey. It is
 * split between a QuecDeviceStatus online bitmask in deviceStatusMap and an in-progress bitmask in
 * connectingStateManager. startChannel chooses transports from the send mode, the phone's radios
 * and the device's capability, then arms a timeout. callBackListener takes transport results,
 * updates both masks, cancels the timeout and fans out through channelCallbackDelegate.
 * sendDataTopic picks an online transport and registers a response monitor before sending.
 */
package com.galrenex.sdk.iot.channel.kit;

import static com.galrenex.sdk.iot.channel.kit.constaint.QuecIotChannelType.QuecIotChannelTypeBLE;
import static com.galrenex.sdk.iot.channel.kit.constaint.QuecIotChannelType.QuecIotChannelTypeMatter;
import static com.galrenex.sdk.iot.channel.kit.constaint.QuecIotChannelType.QuecIotChannelTypeUnknown;
import static com.galrenex.sdk.iot.channel.kit.constaint.QuecIotChannelType.QuecIotChannelTypeWS;
import static com.galrenex.sdk.iot.channel.kit.constaint.QuecIotChannelType.QuecIotChannelTypeWifi;
import static com.galrenex.sdk.iot.channel.kit.constaint.QuecIotDataSendMode.QuecIotDataSendModeAuto;
import static com.galrenex.sdk.iot.channel.kit.constaint.QuecIotDataSendMode.QuecIotDataSendModeBLE;
import static com.galrenex.sdk.iot.channel.kit.constaint.QuecIotDataSendMode.QuecIotDataSendModeWS;
import static com.galrenex.sdk.iot.channel.kit.constaint.QuecIotDataSendMode.QuecIotDataSendModeWifi;

import android.content.Context;
import android.text.TextUtils;

import com.galrenex.app.blesdk.v2.api.QuecBleClientApi;
import com.galrenex.basic.common.entity.QuecCallback;
import com.galrenex.basic.common.entity.QuecDeviceModel;
import com.galrenex.basic.common.entity.QuecResult;
import com.galrenex.basic.common.entity.QuecSimpleCallBack;
import com.galrenex.basic.common.utils.QuecThreadUtil;
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel;
import com.galrenex.basic.queclog.QLog;
import com.galrenex.sdk.iot.channel.kit.callback.IotResultCallback;
import com.galrenex.sdk.iot.channel.kit.chanel.IQuecChannelManager;
import com.galrenex.sdk.iot.channel.kit.chanel.IQuecChannelManager.IQuecCallBackListener;
import com.galrenex.sdk.iot.channel.kit.chanel.QuecBleChannelManagerEx;
import com.galrenex.sdk.iot.channel.kit.chanel.QuecWifiChannelManager;
import com.galrenex.sdk.iot.channel.kit.chanel.QuecWsChannelManager;
import com.galrenex.sdk.iot.channel.kit.chanel.bean.QuecDeviceStatus;
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotChannelType;
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotChannelTypeMask;
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotDataSendMode;
import com.galrenex.sdk.iot.channel.kit.model.QuecBleVersion;
import com.galrenex.sdk.iot.channel.kit.model.QuecBleVersionInfo;
import com.galrenex.sdk.iot.channel.kit.model.QuecIotChannelExtraData;
import com.galrenex.sdk.iot.channel.kit.model.QuecIotDataPointsModel;
import com.galrenex.sdk.iot.channel.kit.monitor.QuecSendMonitor;
import com.galrenex.sdk.iot.channel.kit.util.BlePermissionCheckUtil;
import com.galrenex.sdk.iot.channel.kit.util.DataModelConvertUtil;
import com.galrenex.sdk.iot.channel.kit.util.DeviceDataUtil;
import com.galrenex.sdk.iot.channel.kit.util.IotNetworkUtil;
import com.galrenex.sdk.iot.channel.kit.util.NetworkChangedListener;
import com.galrenex.sdk.iot.channel.kit.util.OnChannelConnectingStateChange;
import com.galrenex.sdk.iot.channel.kit.util.QuecIotChannelConnectingStateManager;
import com.galrenex.sdk.iot.channel.kit.util.QuecIotChannelConnetingState;
import com.galrenex.sdk.iot.channel.kit.v2.QuecDeviceClient;
import com.galrenex.sdk.iot.protocol.core.IotProtocolManager;
import com.galrenex.sdk.matter.api.MatterMeta;
import com.galrenex.sdk.matter.api.OnlineCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

import org.json.JSONObject;

import service.IMatterService;
import service.ServiceManager;

public class QuecIotChannelManager implements IQuecIotChanel {
    private final static String TAG = "QuecIotChannelManager";

    /**
     * Wi-Fi connect attempts still marked as connecting after this many milliseconds (20 s) are
     * abandoned by the timeout in startMultiWifiChannel, which may then fall back to BLE.
     */
    private final static int FAILURE_CHANNEL_TIME_OUT = 20_000;
    /**
     * Milliseconds the WebSocket subscription gets in startWanChanel before its WS connecting and
     * online bits are cleared.
     */
    private final static int FAILURE_WS_CHANNEL_TIME_OUT = 20_000;
    /**
     * BLE gets twice the Wi-Fi window, 40 s; on expiry setBleTimeout closes the BLE channel if it
     * is still marked as connecting.
     */
    private static final int FAILURE_BLE_CHANNEL_TIME_OUT = 40_000;
    /**
     * Wait in milliseconds passed to QuecSendMonitor for every send that reaches a transport; when
     * no transport is online a wait of 1 is passed instead.
     */
    private static final long SEND_DATA_TIME_OUT = 30_000;

    /**
     * Lazily created singleton; see getInstance.
     */
    private static QuecIotChannelManager instance;
    /**
     * The BLE transport singleton; the constructor points its callbacks at callBackListener, so
     * BLE results land in the same handler as the other transports.
     */
    private final QuecBleChannelManagerEx bleChannelManager = QuecBleChannelManagerEx.INSTANCE;
    /**
     * Set in the constructor from the value setCallbackListener returns, so this is the instance
     * that reports into callBackListener.
     */
    private QuecWsChannelManager wsChannelManager;
    /**
     * Single external listener set by setCallbackListener; channelCallbackDelegate calls it before
     * the listeners in channelCallbackList.
     */
    private IQuecChannelManager.IQuecCallBackListener channelCallback;
    /**
     * Latest known model per channel id. callBackListener looks devices up here, and when an id is
     * missing it still updates the online mask and notifies listeners but skips all
     * connecting-state bookkeeping.
     */
    private final Map<String, QuecDeviceModel> allDeviceMap = new ConcurrentHashMap<>();

    /**
     * The list last passed to startChannels; reConnect replays it and closeAllChannels reports
     * offline only for devices in it. closeAllChannels does not clear it, so a reConnect after
     * closing restarts the same devices.
     */
    private final List<QuecDeviceModel> cacheModelList = new ArrayList<>();
    /**
     * Captured from the first startChannel or startChannels call and not replaced afterwards;
     * bleOnlyCheckReopen does nothing while it is still null.
     */
    private Context context;
    /**
     * Devices this manager is driving. Lookups by channel id are linear scans over it,
     * checkChannelToClose walks it, and changeWifiChannel restarts every member after a radio
     * change.
     */
    private final Set<QuecDeviceModel> deviceModelSet = new HashSet<>();
    // 通道已关闭的设备集合 key=channelId
    private final Map<String, QuecDeviceModel> closeChannelDeviceMap = new ConcurrentHashMap<>();
    /**
     * Guards registerNetChangeListener so the network listener is registered once; nothing in this
     * class resets it.
     */
    private boolean isNetChangeRegister = false;
    /**
     * Pending connect timeouts keyed by channelId + "_" + channel type, holding the scheduled
     * runnable so removeTimeout can cancel it.
     */
    private final Map<String, Runnable> timeoutMap = new ConcurrentHashMap<>();
    /**
     * Packet id counter for TTLV sends. sendDataTopic increments it before use, so ids start at 3
     * and wrap back to 3 once 65535 would be reached.
     */
    private final AtomicInteger atomicPacketId = new AtomicInteger(2);
    /**
     * Tracks, per device, which transports are currently being connected, separately from the
     * online mask. A bit is set when an attempt starts and cleared on a result, a timeout or loss
     * of the needed radio.
     */
    private final QuecIotChannelConnectingStateManager connectingStateManager = new QuecIotChannelConnectingStateManager();

    /**
     * One status per channel id, created on demand by getDeviceStatus. Entries are not removed
     * here; removeDeviceChannel and closeAllChannels reset the status objects instead.
     */
    private final Map<String, QuecDeviceStatus> deviceStatusMap = new ConcurrentHashMap<>();

    /**
     * A null model is ignored; otherwise registration is delegated to connectingStateManager,
     * which owns the in-progress mask the listener observes.
     */
    @Override
    public void setConnectingStateListener(QuecDeviceModel deviceModel, OnChannelConnectingStateChange onChannelConnectingStateChange) {
        if (deviceModel != null) {
            connectingStateManager.setDeviceModuleAndStateListener(deviceModel, onChannelConnectingStateChange);
        }
    }

    @Override
    public void removeConnectingStateListener(QuecDeviceModel deviceModel, OnChannelConnectingStateChange onChannelConnectingStateChange) {
        connectingStateManager.removeConnectingStateListener(deviceModel, onChannelConnectingStateChange);
    }

    @Override
    public int getDeviceConnectingState(QuecDeviceModel deviceModel) {
        return connectingStateManager.getConnectingState(deviceModel);
    }

    /**
     * Reads the subscription flag from the device's status, creating the status on first use;
     * deviceModel must not be null.
     */
    @Override
    public boolean isWebSocketSubscribe(QuecDeviceModel deviceModel) {
        return getDeviceStatus(deviceModel.getChannelId()).isWebsocketSubscribe();
    }

    /**
     * This and the next three methods pass straight through to the BLE transport singleton.
     */
    @Override
    public List<QuecBleVersionInfo> getBleVersionInfo(String channelId) {
        return QuecBleChannelManagerEx.INSTANCE.getBleVersionInfo(channelId);
    }

    @Override
    public QuecBleVersion getBleVersion(String channelId) {
        return QuecBleChannelManagerEx.INSTANCE.getBleVersion(channelId);
    }

    @Override
    public void getConnectBleClientApi(String channelId, QuecCallback<QuecBleClientApi> callback) {
        QuecBleChannelManagerEx.INSTANCE.getConnectClient(channelId, callback);
    }

    @Override
    public List<QuecDeviceModel> getConnectBleDeviceList() {
        return QuecBleChannelManagerEx.INSTANCE.getConnectBleDeviceList();
    }

    /**
     * Builds the channel id from the keys and asks the device status, creating an empty status if
     * none exists yet.
     */
    @Override
    public boolean isOnlyBle(String pk, String dk) {
        String channelId = pk + "_" + dk;
        return getDeviceStatus(channelId).isOnlyBle();
    }

    /**
     * Records the open with the BLE connect-time manager. If BLE is already online, it also
     * refreshes the stored BLE connect time, which startChannels uses to order devices.
     */
    @Override
    public void onDeviceOpen(String pk, String dk) {
        QuecBleConnectTimeManager.INSTANCE.onDeviceOpen(pk, dk);
        String channelId = pk + "_" + dk;
        if (getDeviceStatus(channelId).getOnlineStatus(QuecDeviceStatus.Type.BLE)) {
            QuecBleConnectTimeManager.INSTANCE.updateBleConnectTs(pk, dk);
        }
    }

    @Override
    public void onDeviceClose(String pk, String dk) {
        QuecBleConnectTimeManager.INSTANCE.onDeviceClose(pk, dk);
    }

    @Override
    public void onDeviceAdd(String pk, String dk) {
        QuecBleConnectTimeManager.INSTANCE.onDeviceAdd(pk, dk);
    }

    /**
     * Unbinds through one transport, then drops local state for the channel. Calls for a channel
     * already in removeDeviceSet return at once. With neither BLE nor Wi-Fi online, only local
     * state is removed. Otherwise Wi-Fi is used whenever it is online, BLE is used only when Wi-Fi
     * is not, and removeDeviceChannel runs 2 seconds later.
     */
    @Override
    public void unbindDevice(String productKey, String deviceKey, boolean isInit) {
        String channelId = productKey + "_" + deviceKey;
        logChannel(channelId, "unbindDevice, isInit: " + isInit);
        if (removeDeviceSet.contains(channelId)) {
            logChannel(channelId, "unbindDevice, remove ble...");
            return;
        }
        boolean hasBle = hasOnlineState(channelId, QuecIotChannelTypeMask.getChannelTypeBle());
        boolean hasWifi = hasOnlineState(channelId, QuecIotChannelTypeMask.getChannelTypeWifi());
        if (!hasBle && !hasWifi) {
            removeDeviceChannel(channelId);// 需要移除内存map中保存的信息
            return;
        }
        removeDeviceSet.add(channelId);
        if (hasBle && hasWifi) {
            QuecWifiChannelManager.getInstance().unbindDevice(channelId, isInit);
        } else if (hasWifi) {
            QuecWifiChannelManager.getInstance().unbindDevice(channelId, isInit);
        } else {
            QuecBleChannelManagerEx.INSTANCE.unbindDevice(channelId, isInit);
        }
        // The guard entry is released in the same delayed task that removes the channel. The
        // transport's channel therefore stays open for 2 seconds after the unbind request, and
        // further unbind calls for it are refused until then.
        QuecThreadUtil.Wait(2000L, () -> {
            removeDeviceSet.remove(channelId);
            removeDeviceChannel(channelId);
        });
    }

    /**
     * Builds the channel id and asks the BLE transport to update time sync for it.
     */
    @Override
    public void updateTimeSync(String productKey, String deviceKey) {
        String channelId = productKey + "_" + deviceKey;
        QuecBleChannelManagerEx.INSTANCE.updateTimeSync(channelId);
    }

    //记录设备上线通道信息
    public int getOnlineState(String channelId) {
        return getDeviceStatus(channelId).getOnlineMask();
    }

    /**
     * Renders a mask for logging by testing each transport bit; a mask holding only the WS and BLE
     * bits yields "ws: true ,wifi: false ,ble: true ,matter: false".
     */
    public String getOnlineInfo(int state) {
        StringBuilder info = new StringBuilder();
        info.append("ws: ").append((QuecIotChannelTypeMask.getChannelTypeWs() & state) != 0).append(" ");
        info.append(",wifi: ").append((QuecIotChannelTypeMask.getChannelTypeWifi() & state) != 0).append(" ");
        info.append(",ble: ").append((QuecIotChannelTypeMask.getChannelTypeBle() & state) != 0).append(" ");
        info.append(",matter: ").append((state & QuecIotChannelTypeMask.getChannelTypeMatter()) != 0);
        return info.toString();
    }

    /**
     * This and the next two methods take a QuecIotChannelTypeMask value, convert it to a
     * QuecDeviceStatus type, and then set, test or clear that single online flag.
     */
    public void setOnlineState(String channelId, int type) {
        getDeviceStatus(channelId).setOnlineStatus(QuecDeviceStatus.Companion.stateToType(type), true);
    }

    public boolean hasOnlineState(String channelId, int type) {
        return getDeviceStatus(channelId).getOnlineStatus(QuecDeviceStatus.Companion.stateToType(type));
    }

    public void removeOnlineState(String channelId, int type) {
        getDeviceStatus(channelId).setOnlineStatus(QuecDeviceStatus.Companion.stateToType(type), false);
    }

    /**
     * Creates the singleton on first use inside a lock on the class; construction wires the WS and
     * BLE transports to callBackListener.
     */
    public static QuecIotChannelManager getInstance() {
        if (instance == null) {
            synchronized (QuecIotChannelManager.class) {
                if (instance == null) instance = new QuecIotChannelManager();
            }
        }
        return instance;

    }

    /**
     * Registers callBackListener with the WebSocket and BLE transports; the Wi-Fi transport
     * receives it each time startMultiWifiChannel runs.
     */
    private QuecIotChannelManager() {
        wsChannelManager = QuecWsChannelManager.getInstance().setCallbackListener(callBackListener);
        bleChannelManager.setCallbackListener(callBackListener);
    }

    /**
     * Linear scan of deviceModelSet by channel id; returns null when the device is not tracked.
     */
    private QuecDeviceModel getDeviceModle(String channelId) {
        for (QuecDeviceModel deviceModel : deviceModelSet) {
            if (deviceModel.getChannelId().equals(channelId)) {
                return deviceModel;
            }
        }
        return null;
    }

    /**
     * Copies cacheModelList first, because startChannels clears cacheModelList before refilling it
     * from its argument; passing the list directly would empty it.
     */
    public void reConnect(Context context) {
        List<QuecDeviceModel> list = new ArrayList<>();
        list.addAll(cacheModelList);
        startChannels(context, list);
    }

    /**
     * Starts the upload manager and registers the Matter online callback plus a BLE-disconnect
     * hook that closes the BLE channel locally; closeAllChannels undoes the first two.
     */
    @Override
    public void init() {
        QuecDeviceDataUploadManager.INSTANCE.init();
        matterService.setOnlineCallBack(onlineCallBack);
        QuecBleConnectTimeManager.INSTANCE.setOnDisConnectListener(channelId -> {
            closeBleChannel(channelId);
            return Unit.INSTANCE;
        });
    }

    /**
     * Restarts a batch of devices in auto mode. A null or empty list returns before anything is
     * cached or registered. Devices not currently connecting are added to the tracked set and map.
     * Then every device in allDeviceMap, not only the passed ones, is started in order of most
     * recent BLE use.
     */
    @Override
    public synchronized void startChannels(Context context, List<QuecDeviceModel> deviceModelList) {
        if (null == this.context) this.context = context;
        if (deviceModelList == null || deviceModelList.isEmpty()) {
            return;
        }
        cacheModelList.clear();
        cacheModelList.addAll(deviceModelList);
        log("startChannels, size: " + deviceModelList.size());
        registerNetChangeListener();
        for (QuecDeviceModel deviceModel : deviceModelList) {
            String channelId = deviceModel.getChannelId();
            // A device that is already known has its stored model replaced even while it is
            // connecting.
            if (allDeviceMap.containsKey(channelId)) {
                allDeviceMap.put(channelId, deviceModel);
            }
            // A device with a transport still being connected is not re-registered here, though
            // the loop below still restarts it if it is in allDeviceMap.
            if (getDeviceConnectingState(deviceModel) == 0) {
                deviceModelSet.add(deviceModel);
                IotProtocolManager.getInstance().modifyMatterDevice(deviceModel);
                allDeviceMap.put(channelId, deviceModel);
            }
        }
        List<QuecDeviceModel> sortList = new ArrayList<>(allDeviceMap.values());
        // Sorts newest first by the later of the model's last BT use time and its recorded connect
        // time. With A at 500 and B at 900, B is started first, so recently used BLE devices begin
        // their connect attempts earliest.
        Collections.sort(sortList, (a, b) -> {
            long aTime = Math.max(a.getBtLastUseTime(), QuecBleConnectTimeManager.INSTANCE.getConnectTime(a.getPk(), a.getDk()));
            long bTime = Math.max(b.getBtLastUseTime(), QuecBleConnectTimeManager.INSTANCE.getConnectTime(b.getPk(), b.getDk()));
            return Long.compare(bTime, aTime);
        });
        for (QuecDeviceModel deviceModel : sortList) {
            startChannel(context, deviceModel, QuecIotDataSendModeAuto);
        }
    }

    /**
     * Delegates with ignoreCapability false, so explicit Wi-Fi or BLE modes still require the
     * device capability.
     */
    public void startChannel(Context context, QuecDeviceModel deviceModel, QuecIotDataSendMode dataSendMode, boolean isWsOfflineConnect) {
        startChannel(context, deviceModel, dataSendMode, isWsOfflineConnect, false);
    }

    /**
     * Opens channels for one device. Null models, models lacking a product or device key, and
     * group devices are rejected up front. The model is pushed to every transport and stored in
     * the status, and a WS transport connect is made for WS-capable devices. The send mode then
     * decides which channels start. Failures in explicit modes go through callBackListener, so
     * they also clear that transport's online bit.
     */
    public synchronized void startChannel(Context context, QuecDeviceModel deviceModel, QuecIotDataSendMode dataSendMode, boolean isWsOfflineConnect, boolean ignoreCapability) {
        if (null == this.context) this.context = context;
        if (null == deviceModel) {
            log("startChannel DeviceModel is null");
            return;
        }
        if (TextUtils.isEmpty(deviceModel.getProductKey()) || TextUtils.isEmpty(deviceModel.getDeviceKey())) {
            log("startChannel DeviceModel channelId is null");
            return;
        }
        // A non-empty gdid marks a group device, which gets no channel here.
        if (!TextUtils.isEmpty(deviceModel.getGdid())) {
            logChannel(deviceModel.getChannelId(), "startChannel DeviceModel is group device");
            return;
        }
        registerNetChangeListener();
        String channelId = deviceModel.getChannelId();
        logChannel(channelId, "startChannel");
        // The first model registered for an id stays in allDeviceMap; only startChannels replaces
        // it.
        if (allDeviceMap.get(channelId) == null) {
            allDeviceMap.put(channelId, deviceModel);
        }
        wsChannelManager.updateDeviceInfo(deviceModel);
        bleChannelManager.updateDeviceInfo(deviceModel);
        QuecWifiChannelManager.getInstance().updateDeviceInfo(deviceModel);
        deviceModelSet.add(deviceModel);
        QuecDeviceStatus deviceStatus = getDeviceStatus(channelId);
        deviceStatus.setDeviceModel(deviceModel);
        // Radio flags and the online mask are read once here; the auto branch below keeps using
        // these snapshots even after it has started channels.
        boolean mobileEnable = IotNetworkUtil.isMobile(context);
        boolean bleEnable = IotNetworkUtil.isBle(context);
        int onlineState = deviceStatus.getOnlineMask();
        boolean wlanEnable = IotNetworkUtil.isWiFi(context);
        boolean wanEnable = mobileEnable || wlanEnable;
        String log = "startChannel mode: " + dataSendMode.name()
                + " ,wifi= " + wlanEnable
                + " ,mobile= " + mobileEnable
                + " ,isBleOpen= " + bleEnable
                + " ,capability=" + deviceModel.getCapabilitiesBitmask()
                + " ,onlineState=" + onlineState
                + " ,verified=" + deviceModel.getVerified()
                + " ,isWsSubscribe=" + isWebSocketSubscribe(deviceModel);
        logChannel(channelId, log);
        // The capability bit makes the WebSocket transport connect; the per-device subscription is
        // started separately by startWanChanel.
        if ((deviceModel.getCapabilitiesBitmask() & QuecDeviceStatus.Type.WS.getMask()) != 0) {
            wsChannelManager.connect();
        }
        switch (dataSendMode) {
            // WS mode needs mobile data or WLAN plus WS capability; ignoreCapability does not
            // apply to it.
            case QuecIotDataSendModeWS:
                if (wanEnable && deviceStatus.isSupport(QuecDeviceStatus.Type.WS)) {
                    startWanChanel(deviceModel);
                } else {
                    callBackListener.onConnect(channelId, QuecIotChannelTypeWS, false, "wifi closed or device don`t have capability ");
                }
                break;
            case QuecIotDataSendModeWifi:
                if (wlanEnable && (deviceStatus.isSupport(QuecDeviceStatus.Type.WIFI) || ignoreCapability)) {
                    startWifiChannel(deviceModel);
                } else {
                    callBackListener.onConnect(channelId, QuecIotChannelTypeWifi, false, "wifi closed or device don`t have capability ");
                }
                break;
            case QuecIotDataSendModeBLE:
                if (bleEnable && (deviceStatus.isSupport(QuecDeviceStatus.Type.BLE) || ignoreCapability)) {
                    startBleChannel(deviceModel);
                } else {
                    callBackListener.onConnect(channelId, QuecIotChannelTypeBLE, false, "ble closed or device don`t have capability ");
                }
                break;
            // Auto mode first re-announces every transport that is already online, then may start
            // WS, and then starts Wi-Fi or BLE.
            case QuecIotDataSendModeAuto:
                boolean useBle = false;
                if (onlineState > 0) {
                    if (deviceStatus.getOnlineStatus(QuecDeviceStatus.Type.BLE)) {
                        callBackListener.onConnect(deviceModel.getChannelId(), QuecIotChannelTypeBLE, true, "ble已建立，刷新直接返回在线状态");
                    }
                    if (deviceStatus.getOnlineStatus(QuecDeviceStatus.Type.WIFI)) {
                        callBackListener.onConnect(deviceModel.getChannelId(), QuecIotChannelTypeWifi, true, "wifi已建立，刷新直接返回在线状态");
                    }
                    if (deviceStatus.getOnlineStatus(QuecDeviceStatus.Type.WS)) {
                        callBackListener.onConnect(deviceModel.getChannelId(), QuecIotChannelTypeWS, true, "ws已建立，刷新直接返回在线状态");
                    }
                }
                // WS is attempted when a WAN path exists, the device is not yet subscribed and the
                // device supports WS. isWsOfflineConnect, passed after a WS offline push, skips
                // the WS retry and lets BLE take over when nothing is online.
                if (wanEnable && !isWebSocketSubscribe(deviceModel) && deviceStatus.isSupport(QuecDeviceStatus.Type.WS)) {//有外网，没有mqtt，发起mqtt连接
                    if (!isWsOfflineConnect) {
                        startWanChanel(deviceModel);
                    } else {
                        logChannel(channelId, "isWsOfflineConnect=true, not connect ws");
                        useBle = onlineState == 0 && deviceStatus.isSupport(QuecDeviceStatus.Type.BLE);
                    }
                } else {
                    // BLE is only a fallback: it is chosen when the snapshot shows no transport
                    // online and the device supports BLE. For a phone with Bluetooth but no WAN,
                    // and a BLE-capable device with mask 0, useBle becomes true and BLE starts
                    // below.
                    useBle = onlineState == 0 && deviceStatus.isSupport(QuecDeviceStatus.Type.BLE);
                }
                // On WLAN, a Wi-Fi-capable device gets a Wi-Fi attempt even when BLE would
                // qualify; BLE is tried here only for devices without Wi-Fi capability.
                if (wlanEnable) {
                    //有wifi
                    if (deviceStatus.isSupport(QuecDeviceStatus.Type.WIFI)) {
                        startWifiChannel(deviceModel);
                    } else if (useBle) {
                        startBleChannel(deviceModel);
                    } else {
                        logChannel(channelId, "wifi connected, not handle startChannel");
                    }
                } else if (useBle) {
                    startBleChannel(deviceModel);
                } else {
                    logChannel(channelId, "not handle startChannel");
                }

                break;
        }
    }

    private void startAllChannelFailure(QuecDeviceModel deviceModel) {
        connectingStateManager.resetConnectingState(deviceModel);
        closeChannelDeviceMap.put(deviceModel.getChannelId(), deviceModel);
        channelCallbackDelegate.onBleClose(deviceModel.getChannelId());
        channelCallbackDelegate.onConnect(deviceModel.getChannelId(), QuecIotChannelType.QuecIotChannelTypeUnknown, false, "网络未开启或者设备能力有限,通道建立失败");
        log("网络未开启或者设备能力有限,通道建立失败");
    }

    /**
     * Delegates with isWsOfflineConnect false, so auto mode may start the WS subscription.
     */
    @Override
    public void startChannel(Context context, QuecDeviceModel deviceModel, QuecIotDataSendMode dataSendMode) {
        startChannel(context, deviceModel, dataSendMode, false);
    }

    /**
     * If Wi-Fi is already online, this re-announces success and returns; otherwise the attempt
     * runs inside a block synchronized on the channel id string.
     */
    private void startWifiChannel(QuecDeviceModel currentDeviceModel) {
        logChannel(currentDeviceModel.getChannelId(), "startWifiChannel, connectingState: " + connectingStateManager.getConnectingState(currentDeviceModel));
        if (hasOnlineState(currentDeviceModel.getChannelId(), QuecIotChannelTypeMask.getChannelTypeWifi())) {
            callBackListener.onConnect(currentDeviceModel.getChannelId(), QuecIotChannelTypeWifi, true, "wifi已建立，刷新直接返回在线状态");
            return;
        }
        synchronized (currentDeviceModel.getChannelId()) {
            startMultiWifiChannel(currentDeviceModel);
        }
    }

    /**
     * Marks Wi-Fi as connecting and tells the model to use Wi-Fi. It then re-initialises the Wi-Fi
     * transport with the stored context and callBackListener and hands it a one-entry map. A
     * 20-second timeout replaces any earlier Wi-Fi timeout for the channel.
     */
    private void startMultiWifiChannel(QuecDeviceModel currentDeviceModel) {
        logChannel(currentDeviceModel.getChannelId(), "startMultiWifiChannel");
        connectingStateManager.setCurrentState(currentDeviceModel, QuecIotChannelConnetingState.getConnectingStateMaskWifi());
        currentDeviceModel.setChannelType(QuecIotChannelTypeWifi.getVal());//通知内层使用WIFI
        Map<String, QuecDeviceModel> modelMap = new HashMap<>();
        modelMap.put(currentDeviceModel.getChannelId(), currentDeviceModel);
        QuecWifiChannelManager.getInstance()
                .init(context)
                .setCallbackListener(callBackListener)
                .startMultiChannel(modelMap);
        try {
            removeTimeout(currentDeviceModel.getChannelId(), QuecIotChannelTypeWifi);
            // The timeout acts only while Wi-Fi is still marked as connecting, that is, when no
            // result has cleared the bit or cancelled the task. It then closes the Wi-Fi attempt
            // and reports Wi-Fi offline when the online bit is set. Finally it retries over BLE
            // unless WS is online or Bluetooth is off.
            addTimeout(currentDeviceModel.getChannelId(), QuecIotChannelTypeWifi, FAILURE_CHANNEL_TIME_OUT, () -> {
                String channelId = currentDeviceModel.getChannelId();
                logChannel(channelId, "wifi 连接失败，不在一个局域网，开始ws/ble currentConnectingState:" + connectingStateManager.getConnectingState(currentDeviceModel));
                if (connectingStateManager.hasConnectingState(currentDeviceModel, QuecIotChannelConnetingState.getConnectingStateMaskWifi())) {
                    logChannel(channelId, "wifi连接失败，timeout");
                    QuecWifiChannelManager.getInstance().closeChannel(channelId);
                    connectingStateManager.clearSingleConnectingState(currentDeviceModel, QuecIotChannelConnetingState.getConnectingStateMaskWifi());
                    logChannel(channelId, "currentConnectingState before:" + connectingStateManager.getConnectingState(currentDeviceModel));
                    logChannel(channelId, "currentConnectingState after:" + connectingStateManager.getConnectingState(currentDeviceModel));
                    boolean bleEnable = IotNetworkUtil.isBle(context);

                    if (hasOnlineState(channelId, QuecIotChannelTypeMask.getChannelTypeWifi())) {
                        callBackListener.onConnect(channelId, QuecIotChannelTypeWifi, false, "wifi通道超时");
                    }
                    if (hasOnlineState(channelId, QuecIotChannelTypeMask.getChannelTypeWs())) {
                        logChannel(channelId, "mqtt存在，不连接ble");
                        return;
                    }
                    if (!bleEnable) {
                        logChannel(channelId, "蓝牙没开，不连接ble");
                        return;
                    }
                    logChannel(channelId, "wifi连接失败，尝试ble");
                    // The BLE retry goes through startChannel, so it is still subject to that
                    // method's radio and capability checks.
                    startChannel(context, currentDeviceModel, QuecIotDataSendModeBLE);
                }
            });
        } catch (Exception e) {
            QLog.e(TAG, e);
        }
    }


    /**
     * Re-checks WAN availability itself. Without WAN, external listeners are told WS failed
     * directly rather than through callBackListener, so the online mask is left unchanged.
     */
    private void startWanChanel(QuecDeviceModel deviceModel) {
        boolean wanEnable = IotNetworkUtil.isMobile(context) || IotNetworkUtil.isWiFi(context);
        logChannel(deviceModel.getChannelId(), "startWanChanel, connectingState: " + connectingStateManager.getConnectingState(deviceModel));
        if (!wanEnable) {
            logChannel(deviceModel.getChannelId(), "current network is not available don't start wan");
            channelCallbackDelegate.onConnect(deviceModel.getChannelId(), QuecIotChannelTypeWS, false, "");
            return;
        }
        // A subscription already in progress is not started again, but the timeout below is still
        // re-armed, so a repeat call restarts the 20-second window.
        if (!connectingStateManager.hasConnectingState(deviceModel, QuecIotChannelConnetingState.getConnectingStateMaskWs())) {
            connectingStateManager.setCurrentState(deviceModel, QuecIotChannelConnetingState.getConnectingStateMaskWs());
            Map<String, QuecDeviceModel> deviceModelMap = new HashMap<>();
            deviceModelMap.put(deviceModel.getChannelId(), deviceModel);
            logChannel(deviceModel.getChannelId(), "ws connectingState  startWanChanel");
            wsChannelManager.startMultiChannel(deviceModelMap);
        }
        String channelId = deviceModel.getChannelId();
        removeTimeout(channelId, QuecIotChannelTypeWS); //cancel and refresh
        // On expiry without a subscription, the WS connecting and online bits are cleared; no
        // listener is notified.
        addTimeout(channelId, QuecIotChannelTypeWS, FAILURE_WS_CHANNEL_TIME_OUT, () -> {
            logChannel(deviceModel.getChannelId(), "ws timeout");
            if (!isWebSocketSubscribe(deviceModel)) {
                logChannel(deviceModel.getChannelId(), "ws task run and clear");
                connectingStateManager.clearSingleConnectingState(deviceModel, QuecIotChannelConnetingState.getConnectingStateMaskWs());
                removeOnlineState(deviceModel.getChannelId(), QuecIotChannelTypeMask.getChannelTypeWs());
            }
        });

    }

    /**
     * Re-announces and returns if BLE is already online, and returns silently when the
     * connect-time manager refuses a connect for this device. Otherwise the 40-second timeout is
     * armed before the connect starts. The model's channel type is switched to BLE only when no
     * BLE attempt is already running.
     */
    private void startBleChannel(QuecDeviceModel deviceModel) {
        String channelId = deviceModel.getChannelId();
        logChannel(channelId, "startBleChannel, connectingState: " + connectingStateManager.getConnectingState(deviceModel));
        if (hasOnlineState(channelId, QuecIotChannelTypeMask.getChannelTypeBle())) {
            callBackListener.onConnect(channelId, QuecIotChannelTypeBLE, true, "ble已建立，刷新直接返回在线状态");
            return;
        }
        if (!QuecBleConnectTimeManager.INSTANCE.isCanConnect(deviceModel.getPk(), deviceModel.getDk())) {
            return;
        }
        synchronized (channelId) {
            if (!connectingStateManager.hasConnectingState(deviceModel, QuecIotChannelConnetingState.getConnectingStateMaskBle())) {
                deviceModel.setChannelType(QuecIotChannelTypeBLE.getVal());
            }
            setBleTimeout(deviceModel);
            Map<String, QuecDeviceModel> modelMap = new HashMap<>();
            modelMap.put(channelId, deviceModel);
            connectingStateManager.setCurrentState(deviceModel, QuecIotChannelConnetingState.getConnectingStateMaskBle());
            bleChannelManager.startMultiChannel(modelMap);
        }

    }

    private void startMultiBleChannel(QuecDeviceModel currentDeviceModel) {
        String channelId = currentDeviceModel.getChannelId();
        Map<String, QuecDeviceModel> modelMap = new HashMap<>();
        modelMap.put(channelId, currentDeviceModel);
        connectingStateManager.setCurrentState(currentDeviceModel, QuecIotChannelConnetingState.getConnectingStateMaskBle());
        bleChannelManager.setCallbackListener(callBackListener);
        bleChannelManager.startMultiChannel(modelMap);
    }

    /**
     * Replaces any earlier BLE timeout. On expiry, a channel still marked as BLE-connecting has
     * the bit cleared and its BLE channel closed. Scheduling errors are logged, and
     * startBleChannel carries on without a timeout.
     */
    private void setBleTimeout(QuecDeviceModel currentDeviceModel) {
        String channelId = currentDeviceModel.getChannelId();
        try {
            removeTimeout(channelId, QuecIotChannelTypeBLE);
            addTimeout(channelId, QuecIotChannelTypeBLE, FAILURE_BLE_CHANNEL_TIME_OUT, () -> {
                logChannel(channelId, "ble连接超时，进入close流程, currentConnectingState: " + connectingStateManager.getConnectingState(currentDeviceModel));
                if (connectingStateManager.hasConnectingState(currentDeviceModel, QuecIotChannelConnetingState.getConnectingStateMaskBle())) {
                    connectingStateManager.clearSingleConnectingState(currentDeviceModel, QuecIotChannelConnetingState.getConnectingStateMaskBle());
                    bleChannelManager.closeChannel(channelId);
                }
            });
        } catch (Exception exception) {
            QLog.e("setBleTimeout error");
            QLog.e(TAG, exception);
        }
    }


    /**
     * For every tracked device, closes or resets what the new radio state can no longer carry: WS
     * needs Wi-Fi or mobile data, Wi-Fi needs Wi-Fi, and BLE needs Bluetooth. Offline reports go
     * through callBackListener, so the online bits are cleared as well.
     */
    public void checkChannelToClose(boolean isWifiEnable, boolean isMobileEnable, boolean isBleEnable) {
        boolean isWanEnable = isMobileEnable || isWifiEnable;
        for (QuecDeviceModel deviceModel : deviceModelSet) {
            QuecDeviceStatus deviceStatus = getDeviceStatus(deviceModel.getChannelId());
            if (deviceStatus.getOnlineStatus(QuecDeviceStatus.Type.WS)) {
                if (!isWanEnable) {
                    callBackListener.onConnect(deviceModel.getChannelId(), QuecIotChannelTypeWS, false, "wifi 关闭");
                }
            }
            if (!isWanEnable) {
                connectingStateManager.clearSingleConnectingState(deviceModel, QuecIotChannelConnetingState.getConnectingStateMaskWs());
            }
            if (!isWifiEnable && deviceStatus.isSupport(QuecDeviceStatus.Type.WIFI)) {
                if (deviceStatus.getOnlineStatus(QuecDeviceStatus.Type.WIFI)) {
                    callBackListener.onConnect(deviceModel.getChannelId(), QuecIotChannelTypeWifi, false, "wifi 关闭");
                }
                QuecWifiChannelManager.getInstance().closeChannel(deviceModel.getChannelId());
            }
            if (!isWifiEnable) {
                connectingStateManager.clearSingleConnectingState(deviceModel, QuecIotChannelConnetingState.getConnectingStateMaskWs());
                connectingStateManager.clearSingleConnectingState(deviceModel, QuecIotChannelConnetingState.getConnectingStateMaskWifi());
            }
            // An online BLE channel is closed when Bluetooth is off; the BLE connecting bit is
            // cleared just below regardless.
            if (!isBleEnable && deviceStatus.getOnlineStatus(QuecDeviceStatus.Type.BLE)) {
                bleChannelManager.closeChannel(deviceModel.getChannelId());
            }
            if (!isBleEnable) {
                connectingStateManager.clearSingleConnectingState(deviceModel, QuecIotChannelConnetingState.getConnectingStateMaskBle());
            }
        }
    }

    /**
     * Tears everything down in order. It unregisters the upload manager and the Matter callback,
     * then reports offline for cached devices that are online. It then closes every transport and
     * clears statuses, maps, timeouts and connect times. An exception stops the remaining steps
     * and is only logged.
     */
    @Override
    public void closeAllChannels() {
        log("closeAllChannels");
        QuecDeviceDataUploadManager.INSTANCE.unInit();
        matterService.removeOnlineListener(onlineCallBack);
        try {
            for (QuecDeviceModel deviceModel : cacheModelList) {
                QuecDeviceStatus deviceStatus = getDeviceStatus(deviceModel.getChannelId());
                if (deviceStatus.isOnline()) {
                    callBackListener.onConnect(deviceModel.getChannelId(), QuecIotChannelTypeUnknown, false, "断开所有通道");
                }

                connectingStateManager.resetConnectingState(deviceModel);
            }
            QuecWifiChannelManager.getInstance().closeChannelAll();
            bleChannelManager.closeChannelAll();
            QuecWsChannelManager.getInstance().closeChannelAll();
            for (QuecDeviceStatus item : deviceStatusMap.values()) {
                item.clear();
            }
            closeChannelDeviceMap.clear();
            allDeviceMap.clear();
            deviceModelSet.clear();
            connectingStateManager.clear();
            for (Runnable runnable : timeoutMap.values()) {
                QuecThreadUtil.CancelWait(runnable);
            }
            timeoutMap.clear();
            QuecBleConnectTimeManager.INSTANCE.clear();
        } catch (Exception e) {
            QLog.e(TAG, e);
        }
    }

    /**
     * Forgets one device. It removes the device's client and drops the device from the tracked
     * set, the cache and the connecting state. It then closes each transport the device supports
     * and zeroes the online mask and subscription flag. The status object itself stays in
     * deviceStatusMap; exceptions are logged and stop the remaining steps.
     */
    public void removeDeviceChannel(String channelId) {
        logChannel(channelId, "removeDeviceChannel");
        try {
            QuecDeviceClient.Companion.removeClient(channelId);
            QuecDeviceStatus deviceStatus = getDeviceStatus(channelId);
            QuecDeviceModel currentDeviceModel = null;
            for (QuecDeviceModel deviceModel : deviceModelSet) {
                if (deviceModel.getChannelId().equals(channelId)) {
                    currentDeviceModel = deviceModel;
                    break;
                }
            }
            if (null != currentDeviceModel) {
                deviceModelSet.remove(currentDeviceModel);
                cacheModelList.remove(currentDeviceModel);
            }
            connectingStateManager.remove(channelId);
            if (deviceStatus.isSupport(QuecDeviceStatus.Type.WIFI)) {
                QuecWifiChannelManager.getInstance().closeChannel(channelId);
            }
            if (deviceStatus.isSupport(QuecDeviceStatus.Type.WS)) {
                QuecWsChannelManager.getInstance().closeChannel(channelId);
            }
            if (deviceStatus.isSupport(QuecDeviceStatus.Type.BLE)) {
                bleChannelManager.closeChannel(channelId);
            }
            deviceStatus.setOnlineMask(0);
            deviceStatus.setWebsocketSubscribe(false);
            closeChannelDeviceMap.remove(channelId);
            allDeviceMap.remove(channelId);
        } catch (Exception exception) {
            QLog.e(TAG, "removeDeviceChannel fail");
            QLog.e(TAG, exception);
        }
    }


    @Override
    public void closeWifiChannel() {
    }

    /**
     * Closes one transport for a tracked device; only Wi-Fi and BLE types are handled, and
     * untracked ids or other types are ignored.
     */
    @Override
    public void closeChannel(String channelId, int channelType) {
        logChannel(channelId, "closeChannel");
        QuecDeviceModel currentDeviceModel = null;
        for (QuecDeviceModel deviceModel : deviceModelSet) {
            if (deviceModel.getChannelId().equals(channelId)) {
                currentDeviceModel = deviceModel;
                break;
            }
        }
        if (null != currentDeviceModel) {
            if (channelType == QuecIotChannelType.QuecIotChannelTypeWifi.getVal()) {
                closeWifiChannel(currentDeviceModel);
            }
            if (channelType == QuecIotChannelType.QuecIotChannelTypeBLE.getVal()) {
                closeBleChannel(currentDeviceModel);
            }
        }
    }

    /**
     * Clears the online bit and cancels the pending timeout before closing, then tells external
     * listeners directly instead of going through callBackListener.
     */
    private void closeWifiChannel(QuecDeviceModel deviceModel) {
        String channelId = deviceModel.getChannelId();
        logChannel(channelId, "closeWifiChannel");
        removeOnlineState(channelId, QuecIotChannelTypeMask.getChannelTypeWifi());
        removeTimeout(channelId, QuecIotChannelTypeWifi);
        QuecWifiChannelManager.getInstance().closeChannel(deviceModel.getChannelId());
        channelCallbackDelegate.onConnect(channelId, QuecIotChannelType.QuecIotChannelTypeWifi, false, "wifi通道断开");
    }

    private void closeBleChannel(QuecDeviceModel deviceModel) {
        closeBleChannel(deviceModel.getChannelId());
    }

    /**
     * Also used by the BLE-disconnect hook set in init; unlike closeWifiChannel, it sends no
     * listener notification.
     */
    private void closeBleChannel(String channelId) {
        removeOnlineState(channelId, QuecIotChannelTypeMask.getChannelTypeBle());
        removeTimeout(channelId, QuecIotChannelTypeBLE);
        bleChannelManager.closeChannel(channelId);
    }

    /**
     * Restarts devices whose channels were closed when the phone has Bluetooth but no Wi-Fi or
     * mobile data, and this channel is among those devices. Every closed device is then restarted
     * in auto mode, not just the given one.
     */
    public void bleOnlyCheckReopen(String channelId) {
        if (null == context) return;
        if (closeChannelDeviceMap.isEmpty()) return;
        boolean mobileEnable = IotNetworkUtil.isMobile(context);
        boolean wlanEnable = IotNetworkUtil.isWiFi(context);
        boolean bleEnable = IotNetworkUtil.isBle(context);
        boolean wanEnable = mobileEnable || wlanEnable;
        if (!wanEnable && !wlanEnable && bleEnable && closeChannelDeviceMap.containsKey(channelId)) {
            startCloseChannel();
        }
    }

    /**
     * Sends a command over a chosen transport and registers a response monitor. Matter devices are
     * handled first by the protocol manager, which returns true when it took the send. Otherwise a
     * packet id is drawn and the data is converted to a TTLV command. Explicit modes send only
     * when that transport is online and otherwise do nothing. Auto mode tries Wi-Fi, then WS, then
     * BLE. Exceptions are logged and swallowed.
     */
    public void sendDataTopic(String channelId, int sn, List<QuecIotDataPointsModel.DataModel> dataModels, QuecIotDataSendMode dataSendMode, QuecIotChannelExtraData extraData, IotResultCallback callback, String topic) {
        try {
            logChannel(channelId, "sendDataTopic mode: " + dataSendMode + " ,online state: " + getOnlineInfo(getOnlineState(channelId)));
            if (IotProtocolManager.getInstance().sendMatterData(callBackListener, callback, extraData, getDeviceModle(channelId),
                    sn, dataModels)) {
                return;
            }
            // The counter wraps before reaching 65535: at 65534 the increment gives 65535, the
            // counter is reset to 2, and the id used is 3.
            int packetId = atomicPacketId.addAndGet(1);
            if (packetId >= 65535) {
                atomicPacketId.set(2);
                packetId = atomicPacketId.addAndGet(1);
            }
            // The command is stamped with the real packet id before the overrides below, so for sn
            // 28753 and 49 only the monitor key changes, to the fixed ids -1000 and -100.
            QuecTtlvCommandModel commandModel = DataModelConvertUtil.toTTLVModel(sn, dataModels);
            commandModel.setPacketID(packetId);//用于ack
            // 特殊指令使用固定的监听序号
            if (sn == 28753) {
                packetId = -1000;
            }
            if (sn == 49) {
                packetId = -100;
            }
            if (dataSendMode == QuecIotDataSendModeBLE) {
                if (hasOnlineState(channelId, QuecIotChannelTypeMask.getChannelTypeBle())) {
                    QuecSendMonitor.getInstance().createSendMonitor(channelId, packetId, SEND_DATA_TIME_OUT, callback);
                    bleChannelManager.sendData(channelId, commandModel);
                }
            } else if (dataSendMode == QuecIotDataSendModeWifi) {
                if (hasOnlineState(channelId, QuecIotChannelTypeMask.getChannelTypeWifi())) {
                    QuecSendMonitor.getInstance().createSendMonitor(channelId, packetId, SEND_DATA_TIME_OUT, callback);
                    QuecWifiChannelManager.getInstance().sendData(channelId, commandModel);
                }
            } else if (dataSendMode == QuecIotDataSendModeWS) {
                // sn 28753 and 28757 never go over WS: explicit WS mode drops them, and auto mode
                // lets them fall through to the BLE check.
                if (hasOnlineState(channelId, QuecIotChannelTypeMask.getChannelTypeWs())
                        && sn != 28753 && sn != 28757) {
                    // Payloads with a cache time or the JSON flag are sent as raw data models with
                    // extraData and monitored under extraData's message id; on the sys topic, sn
                    // 49 uses -100 instead. Other payloads go as the TTLV command under the packet
                    // id. When a topic is given, only "sys" leads to a send.
                    if (extraData != null && (extraData.getCacheTime() > 0 || extraData.isSendJson())) {
                        if (topic != null) {
                            if (topic.equals("sys")) {
                                long retry = sn == 49 ? -100L : extraData.getMsgId();
                                // The same id goes to the monitor and to dealWithSendRet, so a
                                // send failure reported by the transport reaches the monitor that
                                // holds the callback.
                                QuecSendMonitor.getInstance().createSendMonitor(channelId, retry, SEND_DATA_TIME_OUT, callback);
                                QuecWsChannelManager.getInstance().sendDataSys(channelId, sn, dataModels, extraData, dealWithSendRet(channelId, retry));
                            }
                        } else {
                            QuecSendMonitor.getInstance().createSendMonitor(channelId, extraData.getMsgId(), SEND_DATA_TIME_OUT, callback);
                            QuecWsChannelManager.getInstance().sendData(channelId, sn, dataModels, extraData, dealWithSendRet(channelId, extraData.getMsgId()));
                        }
                    } else {
                        if (topic != null) {
                            if (topic.equals("sys")) {
                                QuecSendMonitor.getInstance().createSendMonitor(channelId, packetId, SEND_DATA_TIME_OUT, callback);
                                QuecWsChannelManager.getInstance().sendDataSys(channelId, commandModel, dealWithSendRet(channelId, packetId));
                            }
                        } else {
                            QuecSendMonitor.getInstance().createSendMonitor(channelId, packetId, SEND_DATA_TIME_OUT, callback);
                            QuecWsChannelManager.getInstance().sendData(channelId, commandModel, dealWithSendRet(channelId, packetId));
                        }
                    }
                }
            } else {
                // Auto priority is Wi-Fi, then WS, then BLE. With only WS and BLE online and sn
                // 28753, WS is skipped and the command goes over BLE.
                if (hasOnlineState(channelId, QuecIotChannelTypeMask.getChannelTypeWifi())) {
                    QuecSendMonitor.getInstance().createSendMonitor(channelId, packetId, SEND_DATA_TIME_OUT, callback);
                    QuecWifiChannelManager.getInstance().sendData(channelId, commandModel);
                } else if (hasOnlineState(channelId, QuecIotChannelTypeMask.getChannelTypeWs())
                        && sn != 28753 && sn != 28757) {
                    if (extraData != null && (extraData.getCacheTime() > 0 || extraData.isSendJson())) {
                        if (topic != null) {
                            if (topic.equals("sys")) {
                                long retry = sn == 49 ? -100L : extraData.getMsgId();
                                QuecSendMonitor.getInstance().createSendMonitor(channelId, retry, SEND_DATA_TIME_OUT, callback);
                                QuecWsChannelManager.getInstance().sendDataSys(channelId, sn, dataModels, extraData, dealWithSendRet(channelId, retry));
                            }
                        } else {
                            QuecSendMonitor.getInstance().createSendMonitor(channelId, extraData.getMsgId(), SEND_DATA_TIME_OUT, callback);
                            QuecWsChannelManager.getInstance().sendData(channelId, sn, dataModels, extraData, dealWithSendRet(channelId, extraData.getMsgId()));
                        }
                    } else {
                        if (topic != null) {
                            if (topic.equals("sys")) {
                                QuecSendMonitor.getInstance().createSendMonitor(channelId, packetId, SEND_DATA_TIME_OUT, callback);
                                QuecWsChannelManager.getInstance().sendDataSys(channelId, commandModel, dealWithSendRet(channelId, packetId));
                            }
                        } else {
                            QuecSendMonitor.getInstance().createSendMonitor(channelId, packetId, SEND_DATA_TIME_OUT, callback);
                            QuecWsChannelManager.getInstance().sendData(channelId, commandModel, dealWithSendRet(channelId, packetId));
                        }
                    }
                } else if (hasOnlineState(channelId, QuecIotChannelTypeMask.getChannelTypeBle())) {
                    QuecSendMonitor.getInstance().createSendMonitor(channelId, packetId, SEND_DATA_TIME_OUT, callback);
                    bleChannelManager.sendData(channelId, commandModel);
                } else {
                    // 都不在线，监听立即超时回调失败
                    QuecSendMonitor.getInstance().createSendMonitor(channelId, packetId, 1, callback);
                }
            }
        } catch (Exception e) {
            log("sendData QuecIotChannelManager Exception");
            QLog.e(TAG, e);
        }
    }

    /**
     * Routes through sendDataTopic with a null topic, which selects the regular rather than sys
     * send methods.
     */
    @Override
    public void sendData(String channelId, int sn, List<QuecIotDataPointsModel.DataModel> dataModels, QuecIotDataSendMode dataSendMode, QuecIotChannelExtraData extraData, IotResultCallback callback) {
        sendDataTopic(channelId, sn, dataModels, dataSendMode, extraData, callback, null);
    }

    /**
     * Transparent payloads take the BLE-only path; attribute reads are sent with sn 17, and every
     * other action with sn 19.
     */
    @Override
    public void sendData(String channelId, QuecIotDataPointsModel model, QuecIotDataSendMode dataSendMode, QuecIotChannelExtraData extraData, IotResultCallback callback) {
        switch (model.action) {
            case QuecIotDataPointActionTransparent_Send:
                sendTransparentData(channelId, model.transparentData, dataSendMode, callback);
                break;
            case QuecIotDataPointActionREAD_ATTR:
                sendDataTopic(channelId, 17, model.dps, dataSendMode, extraData, callback, null);
                break;
            default:
                // 走物模型
                sendDataTopic(channelId, 19, model.dps, dataSendMode, extraData, callback, null);
                break;
        }
    }

    /**
     * Transparent data is accepted only in auto or BLE mode and only while BLE is online. Other
     * cases fail at once with code -1 and a message prefixed by the channel id; success is
     * reported with a null result.
     */
    private void sendTransparentData(String channelId, byte[] data, QuecIotDataSendMode dataSendMode, IotResultCallback callback) {
        String log = "sendTransparentData mode: " + dataSendMode + " ,online state: " + getOnlineInfo(getOnlineState(channelId));
        logChannel(channelId, log);
        if (dataSendMode != QuecIotDataSendModeAuto
                && dataSendMode != QuecIotDataSendModeBLE
        ) {
            log = "not support channel type!";
            logChannel(channelId, log);
            callback.onFail(new QuecResult<>(false, Unit.INSTANCE, -1, channelId + log));
            return;
        }
        if (hasOnlineState(channelId, QuecIotChannelTypeMask.getChannelTypeBle())) {
            bleChannelManager.sendTransparentData(channelId, data, new IotResultCallback<Integer>() {
                @Override
                public void onSuccess(Integer result) {
                    callback.onSuccess(null);
                }

                @Override
                public void onFail(QuecResult<Unit> result) {
                    callback.onFail(result);
                }
            });
            return;
        }
        log = "device ble offline!";
        logChannel(channelId, log);
        callback.onFail(new QuecResult<>(false, Unit.INSTANCE, -1, channelId + log));
    }

    /**
     * Same as sendData but on the "sys" topic, which selects the WebSocket sys send methods.
     */
    public void sendDataSys(String channelId, int sn, List<QuecIotDataPointsModel.DataModel> dataModels, QuecIotDataSendMode dataSendMode, QuecIotChannelExtraData extraData, IotResultCallback callback) {
        sendDataTopic(channelId, sn, dataModels, dataSendMode, extraData, callback, "sys");
    }

    /**
     * Reports one online transport, preferring Wi-Fi, then BLE, then WS. It returns null when none
     * of those is online, including when only Matter is; the argument is used as the status key.
     */
    @Override
    public QuecIotChannelType getChannelType(String productKey) {
        QuecDeviceStatus deviceStatus = getDeviceStatus(productKey);
        if (deviceStatus.getOnlineStatus(QuecDeviceStatus.Type.WIFI)) {
            return QuecIotChannelTypeWifi;
        }
        if (deviceStatus.getOnlineStatus(QuecDeviceStatus.Type.BLE)) {
            return QuecIotChannelTypeBLE;
        }
        if (deviceStatus.getOnlineStatus(QuecDeviceStatus.Type.WS)) {
            return QuecIotChannelTypeWS;
        }
        return null;
    }

    /**
     * Clears only the single listener; listeners in channelCallbackList stay registered.
     */
    public IQuecChannelManager.IQuecCallBackListener removeCallbackListener() {
        this.channelCallback = null;
        return null;
    }

    /**
     * Returns the singleton so calls can be chained.
     */
    public QuecIotChannelManager setCallbackListener(IQuecChannelManager.IQuecCallBackListener channelCallback) {
        this.channelCallback = channelCallback;
        return QuecIotChannelManager.instance;
    }


    /**
     * Additional listeners, kept in a copy-on-write list so they can be added or removed while an
     * event is being dispatched.
     */
    private final List<IQuecCallBackListener> channelCallbackList = new CopyOnWriteArrayList<>();
    /**
     * Fans each event out to channelCallback first, then to every registered listener in
     * registration order; every event that leaves this manager passes through here.
     */
    private final IQuecCallBackListener channelCallbackDelegate = new IQuecCallBackListener() {
        @Override
        public void onConnect(String productKey, QuecIotChannelType quecIotChannelType, boolean isSuccess, String s) {
            if (null != channelCallback) channelCallback.onConnect(productKey, quecIotChannelType, isSuccess, s);
            for (IQuecCallBackListener callback : channelCallbackList) {
                if (null != callback) callback.onConnect(productKey, quecIotChannelType, isSuccess, s);
            }
        }

        @Override
        public void onData(String productKey, QuecIotChannelType quecIotChannelType, QuecIotDataPointsModel quecIotDataPointsModel) {
            if (null != channelCallback) channelCallback.onData(productKey, quecIotChannelType, quecIotDataPointsModel);
            for (IQuecCallBackListener callback : channelCallbackList) {
                if (null != callback)
                    callback.onData(productKey, quecIotChannelType, quecIotDataPointsModel);
            }
        }

        @Override
        public void onBleClose(String productKey) {
            if (null != channelCallback) channelCallback.onBleClose(productKey);
            for (IQuecCallBackListener callback : channelCallbackList) {
                if (null != callback) callback.onBleClose(productKey);
            }
        }

        @Override
        public void onDisConnect(String productKey, QuecIotChannelType quecIotChannelType) {
            if (null != channelCallback) channelCallback.onDisConnect(productKey, quecIotChannelType);
            for (IQuecCallBackListener callback : channelCallbackList) {
                if (null != callback) callback.onDisConnect(productKey, quecIotChannelType);
            }
        }
    };

    /**
     * Null and already-registered listeners are ignored, so each listener receives each event
     * once.
     */
    public void addCallbackListener(IQuecCallBackListener callbackListener) {
        if (null != callbackListener && !channelCallbackList.contains(callbackListener)) {
            channelCallbackList.add(callbackListener);
        }
    }

    public void removeCallbackListener(IQuecCallBackListener callbackListener) {
        channelCallbackList.remove(callbackListener);
    }

    /**
     * Handles a device whose WS binding is invalid: it tells listeners WS is offline, closes the
     * WS channel, and drops the subscription flag and the WS connecting bit.
     */
    public void onWsInValid(String channelId) {
        logChannel(channelId, "onWsInValid start clear");
        channelCallbackDelegate.onConnect(channelId, QuecIotChannelType.QuecIotChannelTypeWS, false, "onDeviceInvalid");
        QuecWsChannelManager.getInstance().closeChannel(channelId);
        getDeviceStatus(channelId).setWebsocketSubscribe(false);
        connectingStateManager.clearSingleConnectingState(allDeviceMap.get(channelId), QuecIotChannelConnetingState.getConnectingStateMaskWs());
    }

    /**
     * Registers the radio listener once. Events 1 and 2 force the Wi-Fi flag, 5 and 6 force the
     * mobile flag, and 3 and 4 read every flag fresh; for example, event 2 runs
     * changeWifiChannel(false, hasMobile, hasBle). Other codes are ignored.
     */
    private void registerNetChangeListener() {
        if (isNetChangeRegister) {
            return;
        }
        isNetChangeRegister = true;
        NetworkChangedListener.getInstance().register(context, state -> {
            boolean hasWifi = IotNetworkUtil.isWiFi(context);
            boolean hasBle = IotNetworkUtil.isBle(context);
            boolean hasMobile = IotNetworkUtil.isMobile(context);
            log("network state " + " hasBle " + hasBle + "  hasWifi " + hasWifi + " hasMobile " + hasMobile);

            switch (state) {
                case 1:
                    log("WIFI状态 :已经打开");
                    changeWifiChannel(true, hasMobile, hasBle);
                    break;
                case 2:
                    log("WIFI状态: 已经关闭");
                    changeWifiChannel(false, hasMobile, hasBle);
                    break;
                case 3:
                    log("蓝牙状态: 蓝牙已经打开");
                    changeWifiChannel(hasWifi, hasMobile, hasBle);
                    break;
                case 4:
                    log("蓝牙状态: 蓝牙已经关闭");
                    changeWifiChannel(hasWifi, hasMobile, hasBle);
                    break;
                case 5:
                    log("3/4/5g: 已经打开");
                    changeWifiChannel(hasWifi, true, hasBle);
                    break;
                case 6:
                    log("3/4/5g: 已经关闭");
                    changeWifiChannel(hasWifi, false, hasBle);
                    break;
                default:
                    break;
            }


        });
    }


    /**
     * Closes what lost its radio, then restarts all tracked devices in auto mode. The set is
     * copied because startChannels adds to deviceModelSet while walking its argument.
     */
    private synchronized void changeWifiChannel(boolean isWifiEnable, boolean isMobileEnable, boolean isBleEnable) {
        checkChannelToClose(isWifiEnable, isMobileEnable, isBleEnable);
        List<QuecDeviceModel> deviceModels = new ArrayList<>();
        deviceModels.addAll(deviceModelSet);
        startChannels(context, deviceModels);
    }

    /**
     * Restarts every device in closeChannelDeviceMap in auto mode; the concurrent map tolerates
     * entries being removed by successful connects during the loop.
     */
    private synchronized void startCloseChannel() {
        updateMultiChannel(closeChannelDeviceMap);
    }

    private synchronized void updateMultiChannel(Map<String, QuecDeviceModel> modelMap) {
        if (modelMap.isEmpty()) return;
        for (Map.Entry<String, QuecDeviceModel> dates : modelMap.entrySet()) {
            QuecDeviceModel currentDeviceModel = dates.getValue();
            startChannel(context, currentDeviceModel, QuecIotDataSendModeAuto);
        }
    }

    /**
     * Returns 0 when Bluetooth is off, 1 when it is on without permission, and 2 when it is on
     * with permission.
     */
    public int getBleState() {
        boolean hasBle = IotNetworkUtil.isBle(context);
        if (hasBle) {
            boolean hasPermission = BlePermissionCheckUtil.hasPermission(context);
            if (hasPermission)
                return 2;
            else return 1;
        } else
            return 0;
    }

    public void setDeviceAddMode(boolean isAddMode) {
        QuecBleChannelManagerEx.INSTANCE.setDeviceAddMode(isAddMode);
    }

    /**
     * Returns the model stored for the id, or null when the device is not known.
     */
    public QuecDeviceModel getCacheDevice(String channelId) {
        return allDeviceMap.get(channelId);
    }

    /**
     * Never returns null: a missing status is created, stored and returned.
     */
    public QuecDeviceStatus getDeviceStatus(String channelId) {
        QuecDeviceStatus deviceStatus = deviceStatusMap.get(channelId);
        if (deviceStatus == null) {
            logChannel(channelId, "create device status");
            deviceStatus = new QuecDeviceStatus(channelId);
            deviceStatusMap.put(channelId, deviceStatus);
        }
        return deviceStatus;
    }

    /**
     * Used for Verified pushes on a known device. It fetches the device info by device key and
     * product key; on success it connects a device client and invokes the callback, which forwards
     * the push to listeners. A failed lookup forwards nothing.
     */
    private void dealWithVerified(String channelId, QuecIotDataPointsModel pointsModel, QuecCallback<QuecDeviceModel> callback) {
        logChannel(channelId, "deal with verified");
        if (!allDeviceMap.containsKey(channelId)) {
            logChannel(channelId, "device not exist");
            // 设备不存在
            return;
        }
        DeviceDataUtil.INSTANCE.getDeviceInfoByDeviceKey(pointsModel.dk, pointsModel.pk, result -> {
            if (result.isSuccess()) {
                QuecDeviceModel deviceModel = result.getData();
                QuecDeviceClient.Companion.initWithDevice(deviceModel).connect();
                callback.onResult(result);
            }
        });
    }

    /**
     * Schedules a connect timeout under channelId + "_" + type. The task removes its own entry
     * before running, so the map holds only pending tasks. put replaces an older entry without
     * cancelling it, which is why callers call removeTimeout first.
     */
    private void addTimeout(String channelId, QuecIotChannelType connectType, long delay, Runnable runnable) {
        logChannel(channelId, "add timeout, type: " + connectType + " ,timeout: " + delay + "ms");
        String key = channelId + "_" + connectType;
        Runnable task = QuecThreadUtil.Wait(delay, () -> {
            timeoutMap.remove(key);
            runnable.run();
        });
        timeoutMap.put(key, task);
    }

    /**
     * Cancels and forgets the pending task for this channel and type; does nothing when none
     * exists.
     */
    private void removeTimeout(String channelId, QuecIotChannelType connectType) {
        String key = channelId + "_" + connectType;
        Runnable task = timeoutMap.get(key);
        if (task != null) {
            logChannel(channelId, "remove timeout, type: " + connectType);
            timeoutMap.remove(key);
            QuecThreadUtil.CancelWait(task);
        }
    }

    /**
     * Only failures are forwarded to the monitor, under the same id; success is left to the
     * acknowledgement handling in onData.
     */
    private QuecSimpleCallBack dealWithSendRet(String channelId, long msgId) {
        return result -> {
            if (!result.isSuccess()) {
                QuecSendMonitor.getInstance().handleAckFail(channelId, msgId, result);
            }
        };
    }

    /**
     * Receives connect results and data from every transport manager and turns them into
     * online-mask, connecting-state and closed-map updates before forwarding them through
     * channelCallbackDelegate.
     */
    private final IQuecChannelManager.IQuecCallBackListener callBackListener = new IQuecChannelManager.IQuecCallBackListener() {
        // Wi-Fi and BLE results set or clear their online bit, while WS results only clear it,
        // since the WS bit is set by the online push in onData. Each result is forwarded to
        // listeners and cancels that transport's timeout. Connecting-state bookkeeping follows
        // only for devices in allDeviceMap.
        @Override
        public void onConnect(String productKey, QuecIotChannelType quecIotChannelType, boolean isSuccess, String s) {
            logChannel(productKey, "onConnect type: " + quecIotChannelType + " ,isOnline: " + isSuccess + " ,msg: " + s);
            QuecDeviceStatus deviceStatus = getDeviceStatus(productKey);
            switch (quecIotChannelType) {
                case QuecIotChannelTypeWifi:
                    if (isSuccess) {
                        setOnlineState(productKey, QuecIotChannelTypeMask.getChannelTypeWifi());
                    } else {
                        removeOnlineState(productKey, QuecIotChannelTypeMask.getChannelTypeWifi());
                    }
                    break;
                case QuecIotChannelTypeBLE:
                    if (isSuccess) {
                        setOnlineState(productKey, QuecIotChannelTypeMask.getChannelTypeBle());
                    } else {
                        removeOnlineState(productKey, QuecIotChannelTypeMask.getChannelTypeBle());
                    }
                    break;
                case QuecIotChannelTypeWS:
                    if (!isSuccess) {
                        removeOnlineState(productKey, QuecIotChannelTypeMask.getChannelTypeWs());
                    }
                    break;
            }

            logChannel(productKey, "channelType:" + quecIotChannelType + " isSuccess:" + isSuccess);
            channelCallbackDelegate.onConnect(productKey, quecIotChannelType, isSuccess, s);
            removeTimeout(productKey, quecIotChannelType);
            QuecDeviceModel currentDeviceModel = allDeviceMap.get(productKey);
            if (null == currentDeviceModel) {
                logChannel(productKey, "onConnect device not found!");
                return;
            }

            // A success drops the device from the closed-channel map and clears the matching
            // connecting bit; for WS, the bit is left to the timeout or the online push.
            if (isSuccess) {
                closeChannelDeviceMap.remove(productKey);
                if (quecIotChannelType == QuecIotChannelType.QuecIotChannelTypeWifi) {
                    connectingStateManager.clearSingleConnectingState(currentDeviceModel, QuecIotChannelConnetingState.getConnectingStateMaskWifi());
                    logChannel(productKey, " wifi connectingState clear: " + connectingStateManager.getConnectingState(currentDeviceModel));
                } else if (quecIotChannelType == QuecIotChannelType.QuecIotChannelTypeBLE) {
                    connectingStateManager.clearSingleConnectingState(currentDeviceModel, QuecIotChannelConnetingState.getConnectingStateMaskBle());
                    logChannel(productKey, " ble connectingState clear: " + connectingStateManager.getConnectingState(currentDeviceModel));
                } else if (quecIotChannelType == QuecIotChannelType.QuecIotChannelTypeWS) {
                    logChannel(productKey, "ws connectingState clear:" + connectingStateManager.getConnectingState(currentDeviceModel));
                }
            } else {
                // A BLE failure puts the device in the closed-channel map so bleOnlyCheckReopen
                // can restart it later.
                if (quecIotChannelType == QuecIotChannelType.QuecIotChannelTypeBLE) {
                    connectingStateManager.clearSingleConnectingState(currentDeviceModel, QuecIotChannelConnetingState.getConnectingStateMaskBle());
                    closeChannelDeviceMap.put(productKey, currentDeviceModel);
                    logChannel(productKey, "ble connectingState clear:" + connectingStateManager.getConnectingState(currentDeviceModel));
                } else if (quecIotChannelType == QuecIotChannelType.QuecIotChannelTypeWifi) {
                    connectingStateManager.clearSingleConnectingState(currentDeviceModel, QuecIotChannelConnetingState.getConnectingStateMaskWifi());
                    logChannel(productKey, "wifi connectingState clear:" + connectingStateManager.getConnectingState(currentDeviceModel));
                } else if (quecIotChannelType == QuecIotChannelType.QuecIotChannelTypeWS) {
                    deviceStatus.setWebsocketSubscribe(false);
                    logChannel(productKey, "ws connectingState clear:" + connectingStateManager.getConnectingState(currentDeviceModel));
                    channelCallbackDelegate.onConnect(productKey, quecIotChannelType, false, "收到ws离线推送");
                } else if (quecIotChannelType == QuecIotChannelType.QuecIotChannelTypeUnknown) {
                    currentDeviceModel.setOnlineStatus(0);
                    deviceStatus.setWebsocketSubscribe(false);
                    connectingStateManager.resetConnectingState(currentDeviceModel);//此时，避免有其他通道存在连接中的状态，这里直接重置掉
                }
            }
        }

        // Wi-Fi and BLE data count only while that transport is online; acknowledgements go to the
        // send monitor, and only those with cmd 18 continue to listeners. WS data is sorted by
        // kind: SENDACK and device-status replies feed the monitors, online pushes update the WS
        // bit, and Verified pushes go through dealWithVerified. Other WS data is forwarded only
        // while WS is online.
        @Override
        public void onData(String productKey, QuecIotChannelType quecIotChannelType, QuecIotDataPointsModel quecIotDataPointsModel) {
            if (quecIotChannelType == QuecIotChannelType.QuecIotChannelTypeWifi && hasOnlineState(productKey, QuecIotChannelTypeMask.getChannelTypeWifi())) {//通道在
                // ack 处理回调
                if (null != quecIotDataPointsModel.ackData) {
                    QuecTtlvCommandModel commandModel = quecIotDataPointsModel.ackData;
                    QuecSendMonitor.getInstance().handleWifiBleMessage(productKey, commandModel);
                    if (commandModel.getCmd() != 18) return;
                }
                channelCallbackDelegate.onData(productKey, quecIotChannelType, quecIotDataPointsModel);
            } else if (quecIotChannelType == QuecIotChannelType.QuecIotChannelTypeBLE && hasOnlineState(productKey, QuecIotChannelTypeMask.getChannelTypeBle())) {
                if (null != quecIotDataPointsModel.ackData) {
                    QuecTtlvCommandModel commandModel = quecIotDataPointsModel.ackData;
                    QuecSendMonitor.getInstance().handleWifiBleMessage(productKey, commandModel);
                    if (commandModel.getCmd() != 18) return;
                }
                channelCallbackDelegate.onData(productKey, quecIotChannelType, quecIotDataPointsModel);
            } else if (quecIotChannelType == QuecIotChannelType.QuecIotChannelTypeWS) {
                JSONObject originData = quecIotDataPointsModel.originData;
                if (originData != null && originData.optString("type").equals("SENDACK")) {
                    String ackMessage = originData.toString();
                    IotProtocolManager.getInstance().handleWsAckMessage(productKey, ackMessage);
                    QuecSendMonitor.getInstance().handleWsAckMessage(productKey, quecIotDataPointsModel);
                } else if (quecIotDataPointsModel.action == QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionDeviceStatusRESP) {
                    QuecSendMonitor.getInstance().handleWsAckMessage(productKey, quecIotDataPointsModel);
                } else if (quecIotDataPointsModel.action == QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionONLINE) {
                    // A value of "0" is treated as offline. The WS bits are cleared, and the
                    // device joins the closed-channel map if WS was online. Auto mode then
                    // restarts with isWsOfflineConnect true, so WS is not retried and BLE is used
                    // if nothing else is online.
                    boolean isOfff = quecIotDataPointsModel.rawData.optString("value").equals("0");
                    if (isOfff) {
                        logChannel(productKey, "ws 收到离线推送");
                        connectingStateManager.clearSingleConnectingState(allDeviceMap.get(productKey), QuecIotChannelConnetingState.getConnectingStateMaskWs());
                        QuecDeviceModel currentDeviceModel = allDeviceMap.get(productKey);
                        if (hasOnlineState(productKey, QuecIotChannelTypeMask.getChannelTypeWs())) {
                            callBackListener.onConnect(productKey, quecIotChannelType, false, "收到ws离线推送");
                            connectingStateManager.clearSingleConnectingState(allDeviceMap.get(productKey), QuecIotChannelConnetingState.getConnectingStateMaskWs());
                            closeChannelDeviceMap.put(productKey, currentDeviceModel);
                        }
                        startChannel(context, currentDeviceModel, QuecIotDataSendModeAuto, true);
                    } else {
                        // This online push is where the WS online bit gets set; the WS connecting
                        // bit is then cleared.
                        logChannel(productKey, "ws 收到在线推送");
                        QuecDeviceModel currentDeviceModel = allDeviceMap.get(productKey);
                        setOnlineState(productKey, QuecIotChannelTypeMask.getChannelTypeWs());
                        channelCallbackDelegate.onConnect(productKey, quecIotChannelType, true, "ws online");
                        connectingStateManager.clearSingleConnectingState(allDeviceMap.get(productKey), QuecIotChannelConnetingState.getConnectingStateMaskWs());
                    }
                } else if (quecIotDataPointsModel.action == QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionVerified) {
                    dealWithVerified(productKey, quecIotDataPointsModel, result -> {
                        channelCallbackDelegate.onData(productKey, quecIotChannelType, quecIotDataPointsModel);
                    });
                } else if (hasOnlineState(productKey, QuecIotChannelTypeMask.getChannelTypeWs())) {
                    channelCallbackDelegate.onData(productKey, quecIotChannelType, quecIotDataPointsModel);
                }
            } else if (quecIotDataPointsModel.action == QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionPureBtRemove) {
                channelCallbackDelegate.onData(productKey, quecIotChannelType, quecIotDataPointsModel);
            } else if (quecIotChannelType == QuecIotChannelTypeMatter) {
                channelCallbackDelegate.onData(productKey, quecIotChannelType, quecIotDataPointsModel);
            }

        }

        @Override
        public void onBleClose(String channelId) {

        }

        // Wi-Fi disconnects clear the bit, notify listeners and restart the device in auto mode.
        // BLE disconnects of tracked devices close and clean the BLE channel, clear the bit and
        // add the device to the closed-channel map, without notifying listeners. Empty ids and
        // other types are ignored.
        @Override
        public void onDisConnect(String productKey, QuecIotChannelType quecIotChannelType) {
            String log;
            if (!TextUtils.isEmpty(productKey)) {
                if (quecIotChannelType == QuecIotChannelType.QuecIotChannelTypeWifi) {
                    log = "disconnect, channelType:wifi";
                    logChannel(productKey, log);
                    QuecDeviceModel currentDeviceModel = allDeviceMap.get(productKey);
                    removeOnlineState(productKey, QuecIotChannelTypeMask.getChannelTypeWifi());
                    channelCallbackDelegate.onConnect(productKey, QuecIotChannelTypeWifi, false, "wifi通道断开");
                    //需要重新连接
                    if (null != currentDeviceModel) {
                        startChannel(context, currentDeviceModel, QuecIotDataSendModeAuto, false);
                    }
                } else if (quecIotChannelType == QuecIotChannelType.QuecIotChannelTypeBLE) {
                    log = "disconnect, channelType:ble";
                    logChannel(productKey, log);
                    QuecDeviceModel currentDeviceModel = getDeviceModle(productKey);
                    if (currentDeviceModel != null) {
                        bleChannelManager.closeChannel(productKey);
                        bleChannelManager.cleanChannelData(productKey);
                        removeOnlineState(productKey, QuecIotChannelTypeMask.getChannelTypeBle());
                        closeChannelDeviceMap.put(productKey, currentDeviceModel);
                    }
                }
            }
        }
    };


    /**
     * All logging goes to QLog at info level under TAG.
     */
    private void log(String msg) {
        QLog.i(TAG, msg);
    }

    /**
     * Prefixes the message with the channel id in brackets, for example "[pk_dk] startChannel".
     */
    private void logChannel(String productKey, String msg) {
        log("[" + productKey + "] " + msg);
    }

    /**
     * Obtained from ServiceManager when the singleton is built; init and closeAllChannels add and
     * remove onlineCallBack on it.
     */
    public final IMatterService matterService = ServiceManager.service(IMatterService.class);
    /**
     * A plain HashSet, checked and filled in unbindDevice and emptied by that method's delayed
     * task.
     */
    private final Set<String> removeDeviceSet = new HashSet<>();// 正在解绑中的设备 channelId

    /**
     * Maps Matter online changes to the Matter bit of the channel id built from product and device
     * key, then notifies listeners directly rather than through callBackListener.
     */
    private final OnlineCallBack onlineCallBack = new OnlineCallBack() {
        @Override
        public void statusChanged(MatterMeta matterMeta) {
            String channelId = matterMeta.productKey + "_" + matterMeta.deviceKey;
            if (matterMeta.onlineStatus.isOnline) {
                setOnlineState(channelId, QuecIotChannelTypeMask.getChannelTypeMatter());
            } else {
                removeOnlineState(channelId, QuecIotChannelTypeMask.getChannelTypeMatter());
            }
            channelCallbackDelegate.onConnect(channelId, QuecIotChannelType.QuecIotChannelTypeMatter, matterMeta.onlineStatus.isOnline, "");
        }
    };

}
