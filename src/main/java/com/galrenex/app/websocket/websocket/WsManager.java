/*
 * Keeps one process-wide WebSocket connection to the URL from GlobalConfig, logs in with the
 * current token, subscribes one device and routes each incoming text frame to a CallbackListener
 * and to EventBus. init() builds the socket and connects asynchronously; WsListener.onConnected
 * then marks CONNECT_SUCCESS, cancels any pending reconnect and sends login; handlerMessage
 * dispatches on the "cmd" field and, once login succeeds, resubscribes the remembered device pair.
 * The methods share mStatus, ws, mHandler, the subscribe keys and the persisted "websocket_login"
 * flag. mHandler exists only between init() and disconnect(), and the methods that dereference it
 * rely on that.
 */
package com.galrenex.app.websocket.websocket;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.galrenex.app.common.tools.utils.GlobalConfig;
import com.galrenex.app.common.tools.utils.QuecCommonManager;
import com.galrenex.app.quecnetwork.bean.TokenInvalid;
import com.galrenex.app.quecnetwork.httpservice.IHttpCallBack;
import com.galrenex.app.quecnetwork.httpservice.IHttpNetService;
import com.galrenex.app.quecnetwork.utils.HttpServiceFactory;
import com.galrenex.app.websocket.utils.DeviceModulePreferences;
import com.galrenex.app.websocket.websocket.cmd.CancelSubscribeCmd;
import com.galrenex.app.websocket.websocket.cmd.LoginCmd;
import com.galrenex.app.websocket.websocket.cmd.SubscribeCmd;
import com.galrenex.app.websocket.websocket.cmd.SubscribeRespModel;
import com.galrenex.basic.common.utils.QuecGsonUtil;
import com.galrenex.basic.queclog.QLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @desc: websocket 连接管理
 */
public class WsManager {

    private static final String TAG = "WsManager";
    private static final long HEARTBEAT_INTERVAL = 40000;
    /**
     * Passed to setFrameQueueSize each time a socket is built, which bounds how many outgoing
     * frames the library may queue.
     */
    private static final int FRAME_QUEUE_SIZE = 3000;
    /**
     * Connect timeout in milliseconds, given to createSocket on every build path.
     */
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int REQUEST_TIMEOUT = 10000;
    /**
     * Null until the first connect attempt, so getStatus() can return null; the "!= CONNECTING"
     * checks let null through.
     */
    private WsStatus mStatus;
    /**
     * Replaced by a new socket on every connect or reconnect, and set to null by disconnect(),
     * which is how init() knows to build from scratch.
     */
    private WebSocket ws;
    /**
     * Bound to the Looper of the thread that calls init(); null before init and after disconnect.
     */
    private Handler mHandler;
    private CallbackListener callbackListener;
    private WsListener mListener;
    /**
     * Read again in init(), so a URL changed in GlobalConfig after construction is picked up on
     * the next init.
     */
    private String myUrl = "";

    /**
     * Counts 4008 login replies since the last init() and scales the retry delay: the 1st waits
     * 3000 ms, the 2nd 6000 ms, the 3rd 9000 ms. Only init() resets it.
     */
    private int refreshTokenCount = 0;

    public void setCallbackListener(CallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    // 是否允许自动重连
    private boolean needable = false;

    /**
     * Only onDisconnected consults this; a failed connect attempt reconnects whether or not it is
     * set.
     */
    public void setNeedable(boolean needable) {
        this.needable = needable;
    }

    private WsManager() {
        myUrl = GlobalConfig.getWebSocketUrl();
    }

    /**
     * The holder idiom creates the instance on the first call, through class initialisation of
     * WsManagerHolder.
     */
    public static WsManager getInstance() {
        return WsManagerHolder.mInstance;
    }


    /**
     * Chooses one of three cases: no socket yet (first use or after disconnect), a closed socket
     * with no attempt in flight, or a connected socket whose persisted login flag is false. An
     * empty URL returns before any socket is touched.
     */
    public void init() {
        QLog.i(TAG, "init");
        this.mHandler = new Handler();
        refreshTokenCount = 0;
        myUrl = GlobalConfig.getWebSocketUrl();
        QLog.i(TAG, "connect url: " + myUrl);
        if (TextUtils.isEmpty(myUrl)) {
            return;
        }
        if (ws == null) {
            try {
                ws = new WebSocketFactory()
                        .createSocket(myUrl, CONNECT_TIMEOUT)
                        .setFrameQueueSize(FRAME_QUEUE_SIZE)//设置帧队列最大值
                        .setMissingCloseFrameAllowed(false)//设置不允许服务端关闭连接却未发送关闭帧
                        .addListener(mListener = new WsListener())//添加回调监听
                        .connectAsynchronously();// 异步连接
                // Set right after connectAsynchronously returns, so later callers see an attempt
                // in flight and don't start a second one.
                setStatus(WsStatus.CONNECTING);
            } catch (IOException e) {
                QLog.e(e.getMessage());
            }
        } else if (ws != null && !ws.isOpen() && getStatus() != WsStatus.CONNECTING) {
            // A closed socket is not reopened; a fresh one is built with the same settings and a
            // new listener.
            try {
                ws = new WebSocketFactory()
                        .createSocket(myUrl, CONNECT_TIMEOUT)
                        .setFrameQueueSize(FRAME_QUEUE_SIZE)//设置帧队列最大值
                        .setMissingCloseFrameAllowed(false)//设置不允许服务端关闭连接却未发送关闭帧
                        .addListener(mListener = new WsListener())//添加回调监听
                        .connectAsynchronously();// 异步连接
                setStatus(WsStatus.CONNECTING);
            } catch (IOException e) {
                QLog.e(e.getMessage());
            }
        } else if (getStatus() == WsStatus.CONNECT_SUCCESS && !DeviceModulePreferences.getInstance().get("websocket_login", false)) {
            if (mHandler != null) {
                // The socket is already open, but the stored flag says login never succeeded, so
                // login is sent again after 3 s.
                mHandler.postDelayed(this::webSocketLogin, 3000);
            }
        }
    }

    /**
     * Device pair resubscribed after every successful login; cleared when an unsubscribe_resp
     * arrives.
     */
    private String subscribeDeviceKey = "";
    private String subscribeProductKey = "";

    /**
     * Only records the pair; nothing is sent until the next login success triggers
     * subscribeDevice.
     */
    public void setDevicekeyAndProductkey(String deviceKey, String productKey) {
        this.subscribeDeviceKey = deviceKey;
        this.subscribeProductKey = productKey;
    }


    /**
     * Logs the full text; sensitive payloads go through the private overload with a separate log
     * string instead.
     */
    public void sendMessage(String text) {
        sendMessage(text, text);
    }

    // logText 为写入日志的内容，避免泄露 token 等敏感信息
    private void sendMessage(String text, String logText) {
        QLog.i(TAG, "sendMessage: " + logText);
        // A frame sent while the socket is null or closed is dropped and only logged; nothing is
        // queued for later.
        if (ws != null && ws.isOpen()) {
            ws.sendText(text);
        } else {
            if (ws == null) {
                QLog.e(TAG, "ws is null");
            } else if (!ws.isOpen()) {
                QLog.e(TAG, "ws is not open");
            }
        }
    }


    /**
     * Sends an "unsubscribe" command whose data is a one-element list for the given pair. The
     * stored keys are cleared only when the server's unsubscribe_resp arrives.
     */
    public void unsubscribeDevice(String deviceKey, String productKey) {
        QLog.i(TAG, "unsubscribeDevice pk: " + productKey + " ," + "dk: " + deviceKey);
        List<CancelSubscribeCmd> deviceList = new ArrayList<>();
        CancelSubscribeCmd deviceModel = new CancelSubscribeCmd();
        deviceModel.setDeviceKey(deviceKey);
        deviceModel.setProductKey(productKey);
        deviceList.add(deviceModel);

        SendCmd model = new SendCmd();
        model.setCmd("unsubscribe");
        model.setData(deviceList);
        sendMessage(new Gson().toJson(model));
    }

    public void subscribeDevice(String deviceKey, String productKey) {
        QLog.i(TAG, "subscribeDevice pk: " + productKey + " ," + "dk: " + deviceKey);
        // Stored before sending, so the pair is resubscribed after a later re-login even if this
        // frame is dropped while the socket is closed.
        this.subscribeDeviceKey = deviceKey;
        this.subscribeProductKey = productKey;
        SubscribeCmd deviceModel = new SubscribeCmd();
        deviceModel.setDeviceKey(deviceKey);
        deviceModel.setProductKey(productKey);
        // These ten message types make up the whole subscription; incoming "message" frames are
        // routed further below by their type field.
        List<String> messageType = new ArrayList<>();
        messageType.add("ONLINE");
        messageType.add("STATUS");
        messageType.add("RAW-UPLINK");
        messageType.add("MATTR-REPORT");
        messageType.add("MEVENT-INFO");
        messageType.add("MEVENT-WARN");
        messageType.add("MEVENT-ERROR");
        messageType.add("LOCATION-INFO-KV");
        messageType.add("MSERV-OUTPUT");
        messageType.add("MATTR-READRESP");
        deviceModel.setMessageType(messageType);
        List<SubscribeCmd> deviceList = new ArrayList<>();
        deviceList.add(deviceModel);
        //需要订阅时
        SendCmd model = new SendCmd();
        model.setCmd("subscribe");
        model.setData(deviceList);
        sendMessage(new Gson().toJson(model));
    }


    /**
     * Fresh command objects each time; the token is filled in by sendWebSocketLogin.
     */
    private void webSocketLogin() {
        SendCmd sendSocketModel = new SendCmd();
        LoginCmd loginModel = new LoginCmd();
        sendWebSocketLogin(sendSocketModel, loginModel);
    }

    /**
     * 刷新token
     */
    private void refreshNewToken() {
        // Queries user info over HTTP, then sends login. Login follows a code of 200, a response
        // that fails to parse, or a request failure; only a parsed response with another code
        // skips it.
        if (getStatus() == WsStatus.WS_EXIT) {
            QLog.i("ws exit , stop refresh token");
            return;
        }
        SendCmd sendSocketModel = new SendCmd();
        LoginCmd loginModel = new LoginCmd();
        HttpServiceFactory.getInstance().getService(IHttpNetService.class).queryUserInfo(new IHttpCallBack() {
            @Override
            public void onSuccess(String json) {
                QLog.i(TAG, "websocket refreshNewToken queryUserInfo--:" + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {// http接口code=200 成功
                        sendWebSocketLogin(sendSocketModel, loginModel);
                    }
                } catch (Exception e) {
                    QLog.e(e.getMessage());
                    // A response body that can't be parsed still leads to a login attempt.
                    sendWebSocketLogin(sendSocketModel, loginModel);
                }
            }

            @Override
            public void onFail(Throwable e) {
                QLog.e(e.getMessage());
                sendWebSocketLogin(sendSocketModel, loginModel);
            }
        });
    }

    /**
     * Reads the token when the frame is built, so a token changed while a retry was waiting is the
     * one sent. Passing "login" as the log text keeps the token out of the log.
     */
    private void sendWebSocketLogin(SendCmd sendSocketModel, LoginCmd loginModel) {
        if (getStatus() == WsStatus.WS_EXIT) {
            QLog.i(TAG, "ws exit , stop ws login");
            return;
        }
        loginModel.setToken(QuecCommonManager.getInstance().getToken());
        sendSocketModel.setCmd("login");
        sendSocketModel.setData(loginModel);
        sendMessage(new Gson().toJson(sendSocketModel), "login");
    }

    /**
     * 相应特定事件
     *
     * @param text
     */
    private void handlerMessage(String text) {
        // Frames arriving after disconnect() set WS_EXIT are ignored.
        if (getStatus() == WsStatus.WS_EXIT) {
            QLog.i(TAG, "ws exit , stop ws message handle");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(text);
            // Holds the text form of "data" whatever its JSON type. A frame without "data" throws
            // and ends up in the catch below; heartbeat replies whose data is "pong" return before
            // "cmd" is read.
            String data = jsonObject.getString("data");
            if ("pong".equals(data)) {
                return;
            }

            String cmd = jsonObject.getString("cmd");
            if (cmd.equals("login_resp")) {
                JSONObject dataJson = jsonObject.getJSONObject("data");
                int code = dataJson.optInt("code", -1);
                // On success the persisted flag is set, listeners are told, and the remembered
                // device is resubscribed.
                if (code == WebSocketConfig.SUCCESS_CODE) {
                    //登录成功
                    QLog.i(TAG, text);
                    DeviceModulePreferences.getInstance().update("websocket_login", true);
                    if (callbackListener != null) {
                        callbackListener.onLogin();
                    }
                    EventBus.getDefault().post(new SocketEvent("websocket_login_success", data));
                    // Both keys must be non-empty; after an unsubscribe_resp they are "" and
                    // nothing is resubscribed.
                    if (!TextUtils.isEmpty(subscribeDeviceKey) && !TextUtils.isEmpty(subscribeProductKey)) {
                        subscribeDevice(this.subscribeDeviceKey, this.subscribeProductKey);
                    }
                } else if (code == 4008) {
                    // 4008 token过期
                    DeviceModulePreferences.getInstance().update("websocket_login", false);
                    QLog.i(TAG, "websocket 4008 token validation failed");
                    // Incremented before scheduling, so the first 4008 already waits 3000 ms; the
                    // delay is refreshTokenCount * 3000 ms with no upper limit.
                    refreshTokenCount += 1;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshNewToken();
                        }
                    }, refreshTokenCount * 3000);
                } else if (code == 4016) {
                    // 4016 请求失败
                    DeviceModulePreferences.getInstance().update("websocket_login", false);
                    // 4016 retries login after a fixed 3 s, without the HTTP user-info step used
                    // for 4008.
                    QLog.i(TAG, "websocket 4016 request failed");
                    if (mHandler != null) {
                        mHandler.postDelayed(() -> webSocketLogin(), 3000);
                    }
                } else {
                    QLog.i(TAG, text);
                }
            } else if (cmd.equals("subscribe_resp")) {
                // 订阅成功回调

                //解析请求订阅成功时请求 websocket 的响应
                Gson gson = QuecGsonUtil.INSTANCE.getGson();
                // Parses the whole frame into SubscribeRespModel so that each device entry can be
                // handed to the listener.
                SubscribeRespModel listBean = QuecGsonUtil.INSTANCE.fromJson(gson, text, new TypeToken<SubscribeRespModel>() {
                }.getType());
                List<SubscribeRespModel.DeviceData> listDeviceData = listBean.getData();
                for (SubscribeRespModel.DeviceData bean : listDeviceData) {
                    if (callbackListener != null) {
                        callbackListener.onDeviceConnectToCloud(bean);
                    }
                }
                EventBus.getDefault().post(new SuccessEventContent(text));
                QLog.i(TAG, "websocket 订阅成功");
                //当传递的设备key不存储在当前网关name时，4011：未绑定此产品/设备
                JSONArray jsonArray = new JSONArray(data);
                JSONObject jsonObject2 = jsonArray.getJSONObject(0);
                int code = jsonObject2.getInt("code");
                if (code == 4011) {
                    EventBus.getDefault().post(new SocketEvent("websocketDeviceUnbind", data));
                    EventBus.getDefault().post(new SuccessEventContent(text));
                }
            } else if (cmd.equals("unsubscribe_resp")) {
                EventBus.getDefault().post(new SuccessEventContent(text));
                QLog.i(TAG, "websocket 取消订阅成功");
                // Clearing the pair stops the next successful login from subscribing the device
                // again.
                subscribeDeviceKey = "";
                subscribeProductKey = "";
            } else if (cmd.equals("send_ack")) {
                // Command acknowledgements reach both the listener and two EventBus events.
                if (callbackListener != null) {
                    callbackListener.onData(text);
                }
                EventBus.getDefault().post(new SuccessEventContent(text));
                EventBus.getDefault().post(new SocketEvent("websocketCmdAck", data));
            } else if (cmd.equals("message")) {
                if (callbackListener != null) {
                    callbackListener.onData(text);
                }
                EventBus.getDefault().post(new SuccessEventContent(text));
                JSONObject dataObj = null;
                // In a "message" frame, data may arrive either as a JSON object or as a string
                // holding JSON; both are turned into a JSONObject before "type" is read.
                Object dataObject = jsonObject.get("data");
                if (dataObject instanceof JSONObject) {
                    dataObj = (JSONObject) dataObject;
                } else if (dataObject instanceof String) {
                    dataObj = new JSONObject(dataObject.toString());
                }
                // Types other than the four below post only the generic SuccessEventContent
                // already sent above.
                String type = dataObj.getString("type");
                //==========类型(请注意区分)=========
                //MATTR  监听的属性或服方
                //LOCATION 为定位返回信息
                //MEVENT  构建事务模型中的事件(包括安全性事件)
                if (type.equals("MATTR")) {
                    //MATTR
                    EventBus.getDefault().post(new SocketEvent("websocketPushEmitter", data));
                } else if (type.equals("LOCATION")) {
                    //LOCATION
                    EventBus.getDefault().post(new SocketEvent("websocketLocationPush", data));
                } else if (type.equals("MEVENT")) {
                    //MEVENT
                    EventBus.getDefault().post(new SocketEvent("websocket_MEVENT", data));
                } else if (type.equals("ONLINE")) {
                    //ONLINE
                    EventBus.getDefault().post(new SocketEvent("webSocket_device_online", data));
                }
            } else if (cmd.equals("error")) {
                JSONObject dataJson = jsonObject.getJSONObject("data");
                // Only code 4010 clears the login flag and posts TokenInvalid; every error code is
                // logged.
                int code = dataJson.getInt("code");
                if (code == 4010) {
                    //token失效 需要退出到登录
                    DeviceModulePreferences.getInstance().update("websocket_login", false);
                    EventBus.getDefault().post(new TokenInvalid());
                }
                QLog.i(TAG, "WebSocketConfig.CMD_ERROR  code: " + code);
            }

        } catch (Exception e) {
            // Any parse or cast failure while handling a frame is logged, and that frame is
            // dropped.
            QLog.e(e.getMessage());
        }
    }


    private void setStatus(WsStatus status) {
        this.mStatus = status;
    }

    public WsStatus getStatus() {
        return mStatus;
    }

    // 断开连接
    public void disconnect() {
        // Sends unsubscribe for the remembered pair (which may be empty) before closing, then sets
        // WS_EXIT so that login, token refresh, frame handling and reconnect return early while
        // that status holds.
        QLog.i(TAG, "user disconnect");
        if (ws != null) {
            unsubscribeDevice(subscribeDeviceKey, subscribeProductKey);
            ws.disconnect();
            setStatus(WsStatus.WS_EXIT);
            ws = null;
        }
        if (mHandler != null) {
            // Passing null removes every pending task on this handler, including scheduled
            // reconnects and login retries.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * Every reconnect waits minInterval, 3000 ms; reconnectCount is incremented but not used in
     * computing the delay.
     */
    private long minInterval = 3000;
    private long maxInterval = 60000;
    private int reconnectCount = 0;

    public void reconnect() {
        QLog.i(TAG, "into ws reconnect");
        if (getStatus() == WsStatus.WS_EXIT) {
            QLog.i(TAG, "ws exit , stop ws reconnect");
            return;
        }
        // Requires an existing, closed socket and no attempt in flight. Setting CONNECTING before
        // scheduling makes repeated failure callbacks schedule only one task.
        if (ws != null && !ws.isOpen() && getStatus() != WsStatus.CONNECTING) {
            reconnectCount++;
            setStatus(WsStatus.CONNECTING);
            mHandler.postDelayed(mReconnectTask, minInterval);
        }
    }

    /**
     * 后台回到前台
     */
    public void reconnectBackToForeground() {
        // Same guards as reconnect() but runs the task immediately and does not touch
        // reconnectCount.
        if (getStatus() == WsStatus.WS_EXIT) {
            QLog.i(TAG, "ws exit , stop ws reconnect BackForeground");
            return;
        }
        if (ws != null && !ws.isOpen() && getStatus() != WsStatus.CONNECTING) {
            setStatus(WsStatus.CONNECTING);
            mHandler.post(mReconnectTask);
        }
    }


    /**
     * Called from onConnected so that a task scheduled before the connection came up does not
     * replace the open socket.
     */
    private void cancelReconnect() {
        reconnectCount = 0;
        mHandler.removeCallbacks(mReconnectTask);
    }

    /**
     * Builds a fresh socket with the same settings as init(); the status was already set to
     * CONNECTING by whichever method posted this task.
     */
    private final Runnable mReconnectTask = new Runnable() {
        @Override
        public void run() {
            try {
                ws = new WebSocketFactory()
                        .createSocket(myUrl, CONNECT_TIMEOUT)
                        .setFrameQueueSize(FRAME_QUEUE_SIZE)//设置帧队列最大值
                        .setMissingCloseFrameAllowed(false)//设置不允许服务端关闭连接却未发送关闭帧
                        .addListener(mListener = new WsListener())//添加回调监听
                        .connectAsynchronously();// 异步连接
            } catch (IOException e) {
                QLog.e(TAG, e.getMessage());
            }
        }
    };

    /**
     * Forwards library callbacks into the manager's status, reconnect and login logic.
     */
    class WsListener extends WebSocketAdapter {
        @Override
        public void onTextMessage(WebSocket websocket, String text) throws Exception {
            super.onTextMessage(websocket, text);
            QLog.i(TAG, "receive text--: " + text);
            // Every text frame is logged in full before dispatch.
            handlerMessage(text);
        }

        @Override
        public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
            super.onConnected(websocket, headers);
            QLog.i(TAG, "CONNECT_SUCCESS");
            // Status is set before login is sent so that sendWebSocketLogin's WS_EXIT check sees
            // the new state.
            setStatus(WsStatus.CONNECT_SUCCESS);
            cancelReconnect();
            //开始登录
            webSocketLogin();
        }

        @Override
        public void onConnectError(WebSocket websocket, WebSocketException exception) throws Exception {
            super.onConnectError(websocket, exception);
            QLog.i(TAG, "CONNECT_FAIL");
            setStatus(WsStatus.CONNECT_FAIL);
            // A failed connect attempt always schedules a retry, independent of needable, and
            // clears the stored login flag.
            reconnect();
            DeviceModulePreferences.getInstance().update("websocket_login", false);
        }

        @Override
        public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
            super.onDisconnected(websocket, serverCloseFrame, clientCloseFrame, closedByServer);
            // The stored login flag is cleared so that a later init() on an open socket knows to
            // log in again.
            setStatus(WsStatus.CONNECT_FAIL);
            DeviceModulePreferences.getInstance().update("websocket_login", false);
            QLog.i(TAG, "onDisconnected");
            if (needable) {
                QLog.i(TAG, "reconnect");
                reconnect();
            }
        }
    }


    //静态内部类单例
    private static class WsManagerHolder {
        /**
         * Created when WsManagerHolder is first loaded, which happens inside getInstance().
         */
        private static final WsManager mInstance = new WsManager();
    }

}
