/*
 * Manages Wi-Fi LAN channels to devices: callers register device models keyed by channel id, a UDP
 * broadcast looks for them, and each broadcast ack whose pk_dk id is registered opens a TCP
 * connection. Once connected, the manager asks the device for a random value, logs in with it, and
 * on login success calls openChannelEncrypt on the TCP channel and starts the heartbeat. Later
 * TTLV messages are turned into data-point models and handed to the single callback listener.
 * allPkDkMap and connectingSet are shared by the UDP listener, the TCP callbacks and the public
 * close methods, so a channel removed from the map no longer gets connected or logged in. The
 * broadcast stops after 20 seconds, on stopBroadcast, or when closeChannel removes the last
 * tracked channel.
 */
package com.galrenex.sdk.iot.channel.kit.chanel;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.galrenex.basic.common.entity.QuecDeviceModel;
import com.galrenex.basic.common.utils.QuecThreadUtil;
import com.galrenex.basic.common.utils.ttlv.QuecTtlvUtil;
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel;
import com.galrenex.basic.common.utils.ttlv.model.TTLVData;
import com.galrenex.basic.queclog.QLog;
import com.galrenex.sdk.iot.channel.kit.callback.IotResultCallback;
import com.galrenex.sdk.iot.channel.kit.chanel.cmdModelBuilder.CmdLoginModelBuilder;
import com.galrenex.sdk.iot.channel.kit.chanel.cmdModelBuilder.CmdRandomModelBuilder;
import com.galrenex.sdk.iot.channel.kit.chanel.cmdModelBuilder.CmdUnbindModelBuilder;
import com.galrenex.sdk.iot.channel.kit.chanel.cmdModelParser.CmdLoginRespParser;
import com.galrenex.sdk.iot.channel.kit.chanel.cmdModelParser.CmdRandomRespParser;
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotChannelType;
import com.galrenex.sdk.iot.channel.kit.model.QuecIotDataPointsModel;
import com.galrenex.sdk.iot.channel.kit.util.DataModelConvertUtil;
import com.galrenex.sdk.socket.channel.kit.tcp.IQuecTcpSocketManager;
import com.galrenex.sdk.socket.channel.kit.tcp.QuecTcpSocketManager;
import com.galrenex.sdk.socket.channel.kit.udp.IQuecUdpSocketManager;
import com.galrenex.sdk.socket.channel.kit.udp.QuecUdpSocketManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Lazily created singleton; init must run before startMultiChannel because the stored context is
 * passed to the UDP broadcast.
 */
public class QuecWifiChannelManager extends QuecBaseChannelManager implements IQuecChannelManager {

    private static final String TAG = "QuecWifiChannelManager";

    private static QuecWifiChannelManager instance;
    private Context context;
    /**
     * Acquired once in init and released in closeChannelAll; the null check in init is what stops
     * a second acquire while it is held.
     */
    private WifiManager.MulticastLock wifLock;

    /**
     * Device models keyed by channel id in the pk_dk form built by the UDP listener; a missing key
     * means broadcast acks are ignored and random replies are not followed by a login.
     */
    private final ConcurrentHashMap<String, QuecDeviceModel> allPkDkMap = new ConcurrentHashMap<>();
    /**
     * Holds the random from the device's reply so that, after a successful login, it can be passed
     * to openChannelEncrypt.
     */
    private final ConcurrentHashMap<String, String> randomMap = new ConcurrentHashMap<>(); // pk_dk -> random

    /**
     * Pending broadcast timeout; kept so a new scan cancels the old timer instead of letting it
     * stop the new broadcast early.
     */
    private Runnable scanRunnable = null;

    /**
     * Channel ids with a TCP connect already started, so repeated broadcast acks from one device
     * do not open extra connections; entries are removed on disconnect and close so a later ack
     * can reconnect.
     */
    private final Set<String> connectingSet = new CopyOnWriteArraySet<>(); // pk_dk
    
    private IQuecCallBackListener callBackListener;

    /**
     * Double-checked creation: the lock is taken only while no instance exists yet.
     */
    public static QuecWifiChannelManager getInstance() {
        if (instance == null) {
            synchronized (QuecWifiChannelManager.class) {
                if (instance == null) {
                    instance = new QuecWifiChannelManager();
                }
            }
        }
        return instance;
    }


    private QuecWifiChannelManager() {
    }

    /**
     * Returns the singleton for chaining; a second call while the lock is held only replaces the
     * context.
     */
    public QuecWifiChannelManager init(Context context) {
        this.context = context;
        if (wifLock == null) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifLock = wifiManager.createMulticastLock("wifi");
            wifLock.acquire();
        }
        return instance;
    }

    /**
     * Registered on the shared TCP socket manager each time the UDP listener starts a connection;
     * drives the login handshake and message dispatch.
     */
    private final IQuecTcpSocketManager.SocketCallBackListener tcpCallBackListener = new IQuecTcpSocketManager.SocketCallBackListener() {
        @Override
        public void onConnect(String channelId) {
            // Connecting starts the login handshake with a random query; its reply is handled by
            // the random case in onMessage.
            logChannel(channelId, "onConnect");
            //查询设备的 random
            loginDelegate.sendRandom(channelId);
        }

        @Override
        public void onDisConnect(String channelId, String reason) {
            logChannel(channelId,"onDisConnect: " + reason);

            QuecDeviceModel model = allPkDkMap.get(channelId);
            if (model == null) {
                logChannel(channelId,"model is null!");
            }
            // Dropping the id from both collections lets a later broadcast ack for the same device
            // connect again.
            connectingSet.remove(channelId);
            allPkDkMap.remove(channelId);
            log("allPkDkMap remove: " + channelId);

            if (callBackListener != null) {
                callBackListener.onDisConnect(channelId, QuecIotChannelType.QuecIotChannelTypeWifi);
            }
        }

        @Override
        public void onMessage(String channelId, QuecTtlvCommandModel ttlvCmdModel) {
            logChannel(channelId,"onMessage: " + QuecTtlvUtil.INSTANCE.dataToString(ttlvCmdModel));
            QuecIotDataPointsModel iotResult = null;
            // Dispatches on the TTLV command code; cases with their own comments are handshake or
            // acknowledgement traffic, and everything else goes to the default conversion.
            switch (ttlvCmdModel.getCmd()) {
                case 28723: { // 查询设备random 回复
                    String random = CmdRandomRespParser.parse(ttlvCmdModel);
                    if (random == null) {
                        logChannel(channelId,"random is null!");
                        return;
                    }
                    // If the channel was closed between the query and the reply, the random is
                    // dropped and no login is sent.
                    QuecDeviceModel pkDkModelSelect = allPkDkMap.get(channelId);
                    if (pkDkModelSelect != null) {
                        // Cached before sending the login, because the success branch of the login
                        // reply reads it from randomMap.
                        randomMap.put(channelId, random);
                        //发送登录请求
                        loginDelegate.sendLogin(channelId, random);
                        pkDkModelSelect.setRandom(random);
                    } else {
                        logChannel(channelId,"pkDkModelSelect is null!");
                    }
                    break;
                }
                case 28725: { //设备登录
                    long result = CmdLoginRespParser.parse(ttlvCmdModel);
                    // Result 0 is success, 2 closes the channel and reports an unbind data-point
                    // model, and any other value reports a failed connect while leaving the
                    // channel open.
                    if (result == 0) {
                        logChannel(channelId,"wifi-通道登录成功");

                        //登录成功
                        // 1.根据加密key做tls认证
                        QuecDeviceModel modelPkDk = allPkDkMap.get(channelId);
                        if (modelPkDk != null) {
                            String cacheRandom = randomMap.get(channelId);
                            logChannel(channelId,"cacheRandom: " + cacheRandom);
                            // Called before the heartbeat command is built and sent; the heartbeat
                            // is still sent if the model is missing.
                            QuecTcpSocketManager.getInstance().openChannelEncrypt(channelId, getLoginPwd(modelPkDk), cacheRandom);
                        } else {
                            logChannel(channelId,"modelPkDk not found!");
                        }
                        // 2.发送启动心跳包
                        logChannel(channelId,"send hearth beat cmd");
                        QuecTtlvCommandModel ttlvCmdModelBeat = CmdLoginModelBuilder.buildStartHeartbeat();
                        sendData(channelId, ttlvCmdModelBeat);

                        if (callBackListener != null) {
                            callBackListener.onConnect(channelId, QuecIotChannelType.QuecIotChannelTypeWifi, true,"");
                        }
                    } else if (result == 2) {
                        iotResult = DataModelConvertUtil.unbindDeviceModel2IotDataPointModel(channelId, QuecIotChannelType.QuecIotChannelTypeWifi, false, null, null);

                        // The channel is closed before the listener gets the unbind result, so the
                        // listener already sees it as removed.
                        closeChannel(channelId);
                        if (callBackListener != null) {
                            callBackListener.onData(channelId, QuecIotChannelType.QuecIotChannelTypeWifi, iotResult);
                        }
                    } else {
                        logChannel(channelId,"wifi-通道登录失败");
                        if (callBackListener != null) {
                            callBackListener.onConnect(channelId, QuecIotChannelType.QuecIotChannelTypeWifi, false, "登录失败");
                        }
                    }
                    break;
                }
                case 28771: { //主动解绑设备
                    //设备wifi被用户主动解绑的通知
                    QuecTtlvCommandModel ttlvCmdModelBind = CmdUnbindModelBuilder.ackBuild();
                    sendData(channelId, ttlvCmdModelBind);
                    Long findType = (Long) QuecTtlvUtil.INSTANCE.getListItem(((TTLVData) (ttlvCmdModel.getPayloads())), 1);
                    iotResult = DataModelConvertUtil.unbindDeviceModel2IotDataPointModel(channelId, QuecIotChannelType.QuecIotChannelTypeWifi, findType != null && findType == 2, QuecTtlvUtil.INSTANCE.getListItemString(((TTLVData) (ttlvCmdModel.getPayloads())), 3), QuecTtlvUtil.INSTANCE.getListItemString(((TTLVData) (ttlvCmdModel.getPayloads())), 2));
                    callBackListener.onData(channelId, QuecIotChannelType.QuecIotChannelTypeWifi, iotResult);
                    break;
                }
                case 28726:
                case 50: { // 写数据回复
                    // Both codes use the same reply converter; only the log line differs.
                    if (ttlvCmdModel.getCmd() == 28726) {
                        logChannel(channelId,"==wifi message CMD_TLS_WRITE_RES");
                    } else if (ttlvCmdModel.getCmd() == 50) {
                        logChannel(channelId,"==收到设备状态信息回复==");
                    }
                    iotResult = DataModelConvertUtil.ttlvCmdModel2IotDataPointModelRes(channelId,QuecIotChannelType.QuecIotChannelTypeWifi,ttlvCmdModel);
                    callBackListener.onData(channelId, QuecIotChannelType.QuecIotChannelTypeWifi, iotResult);
                    break;
                }
                case 28755: {
                    //设备wifi列表上报，需要回复一条
                    logChannel(channelId,"==收到设备wifi列表上报==");
                    // The reply reuses the report's packet id with command 28756 and an empty
                    // payload, and is sent before the report is forwarded to the listener.
                    QuecTtlvCommandModel ttlvCmdModelBind = new QuecTtlvCommandModel();
                    ttlvCmdModelBind.setCmd(28756);
                    ttlvCmdModelBind.setPacketID(ttlvCmdModel.getPacketID());
                    ttlvCmdModelBind.setPayloads(new ArrayList<>());
                    sendData(channelId, ttlvCmdModelBind);
                    iotResult = DataModelConvertUtil.ttlvCmdModel2IotDataPointModelRes(channelId,QuecIotChannelType.QuecIotChannelTypeWifi,ttlvCmdModel);
                    callBackListener.onData(channelId, QuecIotChannelType.QuecIotChannelTypeWifi, iotResult);
                    break;
                }
                // Only logged; per the existing comment, list content is taken from the report
                // case instead.
                case 28754: {
                    //不处理
                    logChannel(channelId,"==收到设备wifi列表信息回复（不做处理，处理上报）==");
                    break;
                }
                case 28758: {
                    //不处理
                    logChannel(channelId,"==收到设备wifi切换回复==");
                    break;
                }

                default: {
                    // Any unlisted command goes through the non-reply converter, unlike the
                    // write-reply and list-report cases.
                    iotResult = DataModelConvertUtil.ttlvCmdModel2IotDataPointModel(channelId,QuecIotChannelType.QuecIotChannelTypeWifi,ttlvCmdModel);
                    callBackListener.onData(channelId, QuecIotChannelType.QuecIotChannelTypeWifi, iotResult);
                    break;
                }
            }
        }
    };

    /**
     * 第一步 广播设备
     * 将设备加入管理并发送UDP广播，20秒后广播超时停止
     */
    @Override
    public void startMultiChannel(Map<String, QuecDeviceModel> pkDkMap) {
        // A null or empty map returns before any registration, broadcast or timer.
        if (pkDkMap == null || pkDkMap.isEmpty()) {
            return;
        }
        // Synchronized with closeChannel so map changes, the broadcast start and timer replacement
        // do not interleave with a close.
        synchronized (this) {
            // 设备添加到管理中
            pkDkMap.forEach((channelId, model) -> {
                // Keys come from model.getChannelId(), not the map key; a model with an existing
                // id replaces the stored one.
                if (!allPkDkMap.containsKey(model.getChannelId())) {
                    log("allPkDkMap add: " + model.getChannelId());
                }
                allPkDkMap.put(model.getChannelId(), model);
                logChannel(model.getChannelId(), "add connect");

                // 检测秘钥
                checkAuthKey(model);
            });

            // step1 发送UDP广播
            log("start broadcast");
            QuecUdpSocketManager.getInstance()
                    .setOnMessageListener(udpOnMessageListener)
                    .startSendBroadcast(context, new HashSet<>());

            // 广播超时
            if (scanRunnable != null) {
                QuecThreadUtil.CancelWait(scanRunnable);
            }
            // 20000 ms gives the 20-second scan; on expiry stopBroadcast closes UDP and clears
            // scanRunnable.
            scanRunnable = QuecThreadUtil.Wait(20000, () -> {
                log("scan timeout");
                stopBroadcast();
            });
        }
    }

    @Override
    public void closeChannel(String channelId) {
        // Removes the id from connectingSet even if it is not tracked; the TCP close and the
        // broadcast check run only for tracked ids.
        logChannel(channelId,"closeChannel");
        synchronized (this) {
            try {
                connectingSet.remove(channelId);
                if (allPkDkMap.containsKey(channelId)) {
                    logChannel(channelId,"start closeChannel");
                    log("allPkDkMap remove: " + channelId);
                    allPkDkMap.remove(channelId);

                    QuecTcpSocketManager.getInstance().closeChannel(channelId);
                    logChannel(channelId,"allPkDkMap size: " + allPkDkMap.size());
                    // Example: with two tracked channels, the first close leaves size 1 and the
                    // broadcast runs on; the second leaves 0 and stops it.
                    if (allPkDkMap.isEmpty()) { // 所有channel都关闭了，关闭udp广播
                        this.stopBroadcast();
                    }
                }
            } catch (Exception e) {
                // Errors during the close are logged, not rethrown, so callers such as the
                // login-reply handler carry on.
                QLog.e(TAG, e);
            }
        }
    }

    @Override
    public void closeChannelAll() {
        // Clears all tracking and closes every TCP channel at once; the multicast lock is
        // released, so init must run again before the next scan.
        log("closeChannelAll");
        connectingSet.clear();
        allPkDkMap.clear();
        log("allPkDkMap clear");

        QuecTcpSocketManager.getInstance().closeChannelAll();

        if (wifLock != null) {
            wifLock.release();
            wifLock = null;
        }
    }

    @Override
    public void sendData(String channelId, QuecTtlvCommandModel ttlvCmdModel) {
        // Every outgoing command, including acks and the heartbeat start, passes through here and
        // is logged by hex command code.
        logChannel(channelId,"sendData cmd: " + QuecTtlvUtil.INSTANCE.cmdToHex(ttlvCmdModel.getCmd()));

        QuecTcpSocketManager.getInstance().send(channelId, ttlvCmdModel);
    }

    @Override
    public void cleanChannelData(String channelId) {

    }

    @Override
    public void stopBroadcast() {
        log("stopBroadcast");
        // Closes the UDP socket and cancels any pending timeout, so a later scan starts with no
        // leftover timer.
        QuecUdpSocketManager.getInstance().close();

        // 取消超时
        if (scanRunnable != null) {
            QuecThreadUtil.CancelWait(scanRunnable);
            scanRunnable = null;
        }
    }

    @Override
    public void unbindDevice(String channelId, boolean isInit) {
        logChannel(channelId,"unbindDevice: isInit: $isInit");
        // The unbind command is built from isInit and sent over the same TCP channel as other
        // commands.
        QuecTtlvCommandModel ttlvCmdModel = CmdUnbindModelBuilder.build(isInit);
        sendData(channelId, ttlvCmdModel);
    }

    @Override
    public void updateDeviceInfo(QuecDeviceModel modelPkDk) {
        // Only replaces models for ids already tracked; an unknown id is ignored, so this cannot
        // register a new channel.
        if (allPkDkMap.containsKey(modelPkDk.getChannelId())) {
            log("update all device info");
            allPkDkMap.put(modelPkDk.getChannelId(), modelPkDk);
        }
    }

    @Override
    public void updateTimeSync(String channelId) {
    }

    @Override
    public void sendTransparentData(String channelId, byte[] data, IotResultCallback<Integer> resultCallback) {


    }

    private final IQuecUdpSocketManager.OnMessageListener udpOnMessageListener = ackData -> {
        String dk = ackData.getDk();
        String pk = ackData.getPk();
        String ip = ackData.getIp();
        long port = ackData.getPort();
        // The id must match the registered keys; for example pk "p1" and dk "d1" give "p1_d1".
        String channelId = pk + "_" + dk;

        logChannel(channelId,"收到设备广播ack ip=" + ip + " ,port=" + port);
        QuecDeviceModel pkDkModel = allPkDkMap.get(channelId);
        if (pkDkModel == null) {
            logChannel(channelId,"allPkDkMap not contain!");
            return;
        }
        // Only the first ack for an id starts a connect; later acks are logged until a disconnect
        // or close removes the id.
        if (!connectingSet.contains(channelId)) {
            connectingSet.add(channelId);
            QuecTcpSocketManager.getInstance()
                    .init()
                    .setCallbackListener(tcpCallBackListener)
                    .connect(channelId, ip, (int) port);
        } else {
            logChannel(channelId,"connectingSet contain!");
        }

    };

    /**
     * Sends the two handshake requests; the TCP callbacks call sendRandom on connect and sendLogin
     * once the random arrives.
     */
    private final IQuecChannelManager.IQuecChannelLoginDelegate loginDelegate = new IQuecChannelLoginDelegate() {
        @Override
        public void sendRandom(String channelId) {
            // 发送查询 random 命令
            QuecTcpSocketManager.getInstance().send(channelId, CmdRandomModelBuilder.build());
        }

        @Override
        public void sendLogin(String channelId, String random) {
            logChannel(channelId,"send random: " + random);
            // Stops without sending if the channel was closed after the random was received.
            QuecDeviceModel deviceModel = allPkDkMap.get(channelId);
            if (deviceModel == null) {
                QLog.e(TAG,"deviceModel not found!");
                return;
            }
            // 发送登录
            QuecTtlvCommandModel loginCmd;
            // Shared devices log in with the share code and permission code in addition to the
            // password and random.
            if (deviceModel.isShared()) {
                // share登录
                String tmpLogin = getLoginPwd(deviceModel);
                loginCmd = CmdLoginModelBuilder.buildShare(
                        tmpLogin,
                        random,
                        deviceModel.getShareCode(),
                        deviceModel.getPermCode()
                );
            } else {
                String tmpLogin = getLoginPwd(deviceModel);

                loginCmd = CmdLoginModelBuilder.build(
                        tmpLogin,
                        random
                );
            }
            QuecTcpSocketManager.getInstance().send(channelId, loginCmd);
        }
    };

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Only one listener is kept; a new one replaces the previous and the singleton is returned for
     * chaining.
     */
    public QuecWifiChannelManager setCallbackListener(IQuecCallBackListener listener) {
        this.callBackListener = listener;

        return instance;
    }

    /**
     * After this, the connect and disconnect notifications are skipped by their null checks; the
     * return value is always null.
     */
    public IQuecCallBackListener removeCallbackListener() {
        this.callBackListener = null;

        return null;
    }
}
