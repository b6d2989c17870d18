/*
 * Keeps one process-wide set of non-blocking TCP connections keyed by a socket id, each with its
 * own TTLV encoder and decoder, and reports connects, disconnects and decoded messages to a single
 * listener. connect stores the target and starts a retry loop on the connect pool. A successful
 * dial hands the channel to the selector thread, which registers it for reads, while sends are
 * queued on a single-thread executor so they leave in call order. A timer sends heartbeats every
 * 10 seconds and stops channels whose heartbeat model reports them as not connected, and
 * stopConnect restarts the retry loop unless closeChannel or closeChannelAll disabled reconnect
 * first. init must run before send, since it creates the executors, selector, timer and read
 * thread.
 */
package com.galrenex.sdk.socket.channel.kit.tcp;

import android.util.Base64;

import com.galrenex.basic.common.utils.QuecHexStrBytesUtil;
import com.galrenex.basic.common.utils.QuecThreadUtil;
import com.galrenex.basic.common.utils.ttlv.DecodeTools;
import com.galrenex.basic.common.utils.ttlv.EncodeTools;
import com.galrenex.basic.common.utils.ttlv.QuecTtlvUtil;
import com.galrenex.basic.common.utils.ttlv.listener.IParseDataListener;
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel;
import com.galrenex.basic.queclog.QLog;
import com.galrenex.sdk.socket.channel.kit.model.HeartBeatModel;
import com.galrenex.sdk.socket.channel.kit.udp.QuecUdpSocketManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.SocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class QuecTcpSocketManager implements IQuecTcpSocketManager {
    private static final String TAG = "QuecTcpSocketManager";

    /**
     * Created lazily by getInstance; init and setCallbackListener return it so calls can be
     * chained.
     */
    private static QuecTcpSocketManager instance;
    /**
     * Called from several threads: onConnect from a connect pool thread, onMessage and peer-close
     * onDisConnect from the read thread, and heartbeat onDisConnect from the timer thread.
     */
    private SocketCallBackListener callBackListener = null;

    //连接 存储socket channel
    private final Map<String, SocketChannel> socketChannelMap = new ConcurrentHashMap<>();
    //连接 存储EncodeTools
    private final Map<String, EncodeTools> encodeToolsMap = new ConcurrentHashMap<>();
    //连接 存储DecodeTools
    private final Map<String, DecodeTools> decodeToolsMap = new ConcurrentHashMap<>();

    //服务器连接心跳对象
    private final Map<String, HeartBeatModel> heartBeatModelMap = new HashMap<>();
    //发送数据线程池
    private ExecutorService executorService;
    //tcp连接线程池
    private ExecutorService connectExecutorService;
    //设备 心跳时间片段
    private final static int HEART_BEAT_PERIOD = 10000;

    //设备会话心跳定时器
    private Timer heartBeatTimer;
    /**
     * Created together with heartBeatTimer and nulled with it in closeChannelAll, because a
     * TimerTask that was once scheduled cannot be scheduled again on a new Timer.
     */
    TimerTask heartBeatTask;

    /**
     * Set by init and cleared by closeChannelAll; connect checks it so the first connect after a
     * full shutdown runs init again.
     */
    private boolean isInit = false;

    /**
     * Replaced by each init; the read thread compares against it, so a thread left over from an
     * earlier init stops once a new selector exists.
     */
    private Selector selector;
    /**
     * Volatile so that closeChannelAll clearing it on another thread ends the read loop within one
     * 300 ms select timeout.
     */
    private volatile boolean loopRead = false;
    /**
     * True from connect, false from closeChannel; stopConnect and the retry loop redial only while
     * it is true.
     */
    private final Map<String, Boolean> reconnectEnableMap = new ConcurrentHashMap<>();
    /**
     * Holds the running retry task per id, so closeChannel can interrupt it and startReconnectTask
     * does not start a second one; reconnectLoop removes its own entry when it ends.
     */
    private final Map<String, Future<?>> reconnectTaskMap = new ConcurrentHashMap<>();
    /**
     * Last ip and port given to connect, re-read on every retry; removing the entry ends the retry
     * loop at its next pass.
     */
    private final Map<String, ConnectConfig> connectConfigMap = new ConcurrentHashMap<>();
    /**
     * Retry delay after an unexpected connect error.
     */
    private static final int CONNECT_RETRY_INTERVAL_MS = 1500;
    /**
     * Retry delay after a timeout, a failed registration, or a refused, unreachable or unresolved
     * target.
     */
    private static final int CONNECT_RETRY_INTERVAL_OFFLINE_MS = 5000;
    /**
     * One budget per attempt, shared by finishing the connect and registering with the selector.
     */
    private static final int CONNECT_TIMEOUT_MS = 6000;
    private static final int CONNECT_POLL_INTERVAL_MS = 50;
    /**
     * Window in which repeated expected connect errors for one id are logged only once.
     */
    private static final int CONNECT_ERROR_LOG_THROTTLE_MS = 10000;
    private final Map<String, Long> lastConnectErrorLogTsMap = new ConcurrentHashMap<>();
    /**
     * Carries newly connected channels from connect threads to the selector thread, which alone
     * registers them; registering from another thread while select is running can block until that
     * select returns.
     */
    private final Queue<PendingRegister> pendingRegisterQueue = new ConcurrentLinkedQueue<>();
    /**
     * One queued registration; its future tells the waiting connect thread whether registration
     * succeeded.
     */
    private static class PendingRegister {
        final String socketId;
        final SocketChannel socketChannel;
        final CompletableFuture<Boolean> registerFuture;
        PendingRegister(String socketId, SocketChannel socketChannel, CompletableFuture<Boolean> registerFuture) {
            this.socketId = socketId;
            this.socketChannel = socketChannel;
            this.registerFuture = registerFuture;
        }
    }
    private static class ConnectConfig {
        final String ip;
        final int port;
        ConnectConfig(String ip, int port) {
            this.ip = ip;
            this.port = port;
        }
    }
    /**
     * Outcome of one dial attempt plus how long reconnectLoop sleeps before the next; the delay is
     * not used when connected is true.
     */
    private static class ConnectAttemptResult {
        final boolean connected;
        final long retryDelayMs;
        ConnectAttemptResult(boolean connected, long retryDelayMs) {
            this.connected = connected;
            this.retryDelayMs = retryDelayMs;
        }
    }

    private QuecTcpSocketManager() {}

    /**
     * 获取单例对象
     *
     * @return 单例对象
     */
    public static QuecTcpSocketManager getInstance() {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (QuecTcpSocketManager.class) {
                if (instance == null) {
                    instance = new QuecTcpSocketManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @return QuecTcpSocketManager
     */
    public synchronized QuecTcpSocketManager init() {
        try {
            // Guarded by isInit and synchronized, so repeated calls, including those from connect,
            // never start a second timer or read thread. The send executor has one thread so
            // queued sends run in order; the connect pool is cached so each id's retry loop gets
            // its own thread.
            if (!isInit) {
                isInit = true;
                executorService = Executors.newSingleThreadExecutor();
                connectExecutorService = Executors.newCachedThreadPool();
                selector = Selector.open();
                socketsHeartbeat();
                loopRead();
            }
        } catch (IOException e) {
            QLog.e(TAG, e);
        }
        return instance;
    }

    /**
     * 该方法用来检查该连接上是否有 数据写入，若有数据写入，则取出数据到响应缓存中并执行回调
     */
    private synchronized void loopRead() {
        loopRead = true;
        // The thread keeps the selector it started with; after closeChannelAll and a new init
        // replace the field, the loop condition ends this thread instead of leaving two readers.
        final Selector loopSelector = selector;
        QuecThreadUtil.RunSubThread(() -> {
            while (loopRead && selector == loopSelector) {
                try {
                    // Queued registrations are done before each select, so the wakeup from
                    // connectOnceResult gets them handled at once.
                    drainPendingRegisters();
                    // Returns after 300 ms even with no traffic, so a cleared loopRead or new
                    // registrations are noticed; zero ready keys just loops again.
                    int select = loopSelector.select(300);
                    if (select == 0) {
                        continue;
                    }
                    Iterator<SelectionKey> iterator = loopSelector.selectedKeys().iterator();
                    while (iterator.hasNext()) {
                        SelectionKey key = iterator.next();
                        // The selector never clears its selected-key set itself, so without
                        // removal the same key would be handled again on the next pass.
                        iterator.remove();
                        if (key.isValid() && key.isReadable()) {
                            SocketChannel channel = (SocketChannel) key.channel();
                            // Socket id attached by drainPendingRegisters.
                            final String socketId = (String) key.attachment();
                            if (channel != null && channel.isConnected()) {
                                logChannel(socketId, "socket loopRead");
                                socketChannelMap.put(socketId, channel);
                                read(socketId, channel, key);
                            }
                        }
                    }
                } catch (Exception e) {
                    // An error in one pass is logged and the loop carries on, so reading continues
                    // for the other channels.
                    QLog.e(TAG, e);
                }
            }
        });
    }

    // 在selector线程中注册等待中的通道，并通知连接线程结果
    private void drainPendingRegisters() {
        PendingRegister pendingRegister;
        // Empties everything queued so far; each entry's future is completed on success or
        // failure, so its connect thread is not left waiting out its timeout.
        while ((pendingRegister = pendingRegisterQueue.poll()) != null) {
            try {
                // Only read interest is registered; writes go straight through write on the send
                // thread.
                SelectionKey key = pendingRegister.socketChannel.register(selector, SelectionKey.OP_READ);
                key.attach(pendingRegister.socketId);
                // The channel becomes visible to send and the heartbeat only now, once reads from
                // it are being watched.
                socketChannelMap.put(pendingRegister.socketId, pendingRegister.socketChannel);
                pendingRegister.registerFuture.complete(true);
            } catch (Exception e) {
                // The waiting connect thread sees this as an ExecutionException, which
                // connectOnceResult treats as an unexpected error and retries after 1500 ms.
                pendingRegister.registerFuture.completeExceptionally(e);
            }
        }
    }

    /**
     * 心跳异常检测
     */
    private void heartBeatResCheck() {
        if (heartBeatModelMap.isEmpty()) {
            return;
        }
        // An explicit iterator lets a dead entry be removed mid-loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<String, HeartBeatModel>> iterator = heartBeatModelMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, HeartBeatModel> entry = iterator.next();
            String socketId = entry.getKey();
            HeartBeatModel heartBeatModel = entry.getValue();
            if (heartBeatModel == null) {
                continue;
            }
            if (heartBeatModel.isConnect()) {
                continue;
            }
            logChannel(heartBeatModel.getChannelId(), "heartbeat disconnect");
            // stopConnect closes the channel and, if reconnect is still enabled for this id,
            // starts a new retry loop, so a lost heartbeat leads to a redial rather than a
            // permanent close.
            stopConnect(heartBeatModel.getChannelId());
            // Removed so the next heartbeat round creates a fresh model for the new channel
            // instead of reporting the same loss again.
            iterator.remove();
            if (callBackListener != null) {
                callBackListener.onDisConnect(socketId, "socket 丢失连接");
            }
        }
    }

    //socket 心跳
    private void socketsHeartbeat() {
        // One timer per init; closeChannelAll nulls both fields so the next init builds a new
        // pair.
        if (heartBeatTimer == null) {
            heartBeatTimer = new Timer();
            if (heartBeatTask == null) {
                heartBeatTask = new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            sendHeartBeat();//开始发送 心跳
                            heartBeatResCheck();
                        } catch (Exception e) {
                            QLog.e(TAG, e);
                        }
                    }
                };
            }
            // First run 10 s after init, then every 10 s; this schedule overload is fixed-delay,
            // so a slow run pushes later runs back.
            heartBeatTimer.schedule(heartBeatTask, HEART_BEAT_PERIOD, HEART_BEAT_PERIOD);
        }
    }

    /**
     * 发送心跳
     */
    private synchronized void sendHeartBeat() {
        if (socketChannelMap.isEmpty()) {
            return;
        }
        Set<Map.Entry<String, SocketChannel>> channelEt = socketChannelMap.entrySet();
        for (Map.Entry<String, SocketChannel> channelEntry : channelEt) {
            final String socketId = channelEntry.getKey();
            SocketChannel socketChannel = channelEntry.getValue();
            // Channels still connecting or already closed get no heartbeat and no model.
            if (socketChannel == null || !socketChannel.isConnected()) {
                continue;
            }
            logChannel(socketId, "tcp socket,sendHeartBeat 发送心跳包");
            QuecTtlvCommandModel commandModel = new QuecTtlvCommandModel();
            // sendData logs this command code as a heartbeat, and read treats a 28728 reply as its
            // answer.
            commandModel.setCmd(28727);
            commandModel.setPayloads(new ArrayList<>());
            // Only queues the heartbeat on the send thread; the bytes go out after this loop.
            send(socketId, commandModel);
            HeartBeatModel heartBeatModel = heartBeatModelMap.get(socketId);
            if (heartBeatModel == null) {
                heartBeatModel = new HeartBeatModel(socketId);
                heartBeatModelMap.put(socketId, heartBeatModel);
            }
            // Refreshed each round so the model holds the channel now stored under this id, which
            // changes after a reconnect.
            heartBeatModel.setSocketChannel(socketChannel);
        }
    }

    /**
     * socket 建立connect
     *
     * @param socketId socketId
     * @param ip       服务器ip
     * @param port     服务器端口
     */
    @Override
    public synchronized void connect(String socketId, String ip, int port) {
        // Runs init after closeChannelAll, or when init never ran or did not leave a selector or
        // send executor.
        if (!isInit || selector == null || executorService == null || executorService.isShutdown()) {
            init();
        }
        // A repeated connect for an id that is already connected starts a loop that finds the live
        // channel and returns, so a new ip or port only applies at the next reconnect.
        reconnectEnableMap.put(socketId, true);
        connectConfigMap.put(socketId, new ConnectConfig(ip, port));
        startReconnectTask(socketId);
    }

    @Override
    public synchronized void send(String socketId, QuecTtlvCommandModel model) {
        if (model == null) {
            logChannel(socketId, "send skip: model is null");
            return;
        }
        logChannel(socketId, "send cmd: " + QuecTtlvUtil.INSTANCE.cmdToHex(model.getCmd()));
        // Moved to the single send thread so callers never block on the network and sends for all
        // ids leave in call order.
        executorService.execute(() -> sendData(socketId, model));
    }

    private synchronized void sendData(String socketId, QuecTtlvCommandModel commandModel) {
        if (commandModel == null) {
            logChannel(socketId, "model is null!");
            return;
        }
        logChannel(socketId, "sendData cmd: " + QuecTtlvUtil.INSTANCE.cmdToHex(commandModel.getCmd()));
        // No encoder exists until connectOnceResult starts an attempt, and stopConnect removes it,
        // so sends before connect or after a close are dropped with only a log line.
        if (encodeToolsMap.isEmpty()) {
            logChannel(socketId, "encodeToolsMap is null!");
            return;
        }
        EncodeTools encodeTools = encodeToolsMap.get(socketId);
        if (encodeTools == null) {
            logChannel(socketId, "encodeTools is null!");
            return;
        }
        byte[] cmdData;
        try {
            // Uses this connection's encoder, which holds any AES key and IV set by
            // openChannelEncrypt.
            cmdData = encodeTools.startEncode(commandModel, true).getCmdData();
        } catch (IllegalStateException e) {
            logChannel(socketId, "encode fail: " + e);
            return;
        }
        // 获取wifi的socket连接
        SocketChannel client = socketChannelMap.get(socketId);
        if (client != null && client.isConnected()) {
            if (commandModel.getCmd() == 28727) {
                logChannel(socketId, "发送心跳消息");
            } else {
                logChannel(socketId, "发送wifi通道消息==>cmd: " + QuecTtlvUtil.INSTANCE.dataToString(commandModel));
            }
            String sendClientAddress = null;
            try {
                SocketAddress remoteAddress = client.getRemoteAddress();
                if (remoteAddress != null) {
                    sendClientAddress = remoteAddress.toString();
                }
                // A failed write is logged and the message is lost; nothing here retries or closes
                // the channel.
                write(client, cmdData);
            } catch (Exception e) {
                QLog.e(TAG, e);
                logChannel(socketId, "****socket exception**** address= " + sendClientAddress + " ,error: " + e);
            }
        } else {
            logChannel(socketId, "socket还未建立成功!");
        }
    }

    @Override
    public QuecTcpSocketManager setCallbackListener(SocketCallBackListener listener) {
        // A second listener is ignored while one is set; removeCallbackListener must run first to
        // replace it.
        if (callBackListener == null) {
            callBackListener = listener;
        }
        return instance;
    }

    @Override
    public void removeCallbackListener() {
        callBackListener = null;
    }

    /**
     * 发送数据
     *
     * @param client SocketChannel
     * @param bs     发送的字节码
     * @throws Exception 异常
     */
    private synchronized void write(SocketChannel client, byte[] bs) throws Exception {
        if (client == null || bs == null || bs.length == 0) {
            return;
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(bs);
        // A non-blocking channel may take only part of the buffer per call, so writing repeats
        // until every byte is out.
        while (byteBuffer.hasRemaining()) {
            client.write(byteBuffer);
        }
        log("wifi通道发送数据成功 ip: " + client.socket().getRemoteSocketAddress() + " ,message=" + QuecHexStrBytesUtil.bytes2HexStr(bs));
    }

    /**
     * 该方法用来读取数据
     *
     * @param socketId  设备通道唯一编号
     * @param client    SocketChannel
     * @param selectKey SelectionKey
     */
    private synchronized void read(String socketId, SocketChannel client, SelectionKey selectKey) {
        try {
            if (!client.isConnected()) {
                logChannel(socketId, "not connect");
                return;
            }
            ByteArrayOutputStream readBuf = new ByteArrayOutputStream();
            // 使用 ByteBuffer 来快取资料
            ByteBuffer buf = ByteBuffer.allocate(1024);
            int readLen;
            while ((readLen = client.read(buf)) > 0) {
                buf.flip();
                byte[] temp = new byte[readLen];
                buf.get(temp, 0, readLen);
                buf.clear();
                readBuf.write(temp);
            }
            // -1 means the peer closed its side; stopConnect may start a redial, and the listener
            // is told of the disconnect.
            if (readLen == -1) {
                logChannel(socketId, "socket closed by peer");
                stopConnect(socketId);
                if (callBackListener != null) {
                    callBackListener.onDisConnect(socketId, "socket closed by peer");
                }
                readBuf.close();
                return;
            }
            byte[] receive = readBuf.toByteArray();
            readBuf.close();
            DecodeTools decodeTools = decodeToolsMap.get(socketId);
            // Without a decoder the bytes cannot be parsed, so the channel is stopped, which also
            // starts a redial when reconnect is enabled.
            if (decodeTools == null) {
                logChannel(socketId, "decodeTools is null! close channel");
                stopConnect(socketId);
                return;
            }
            // A ready key can yield zero bytes; nothing is decoded then.
            if (receive.length == 0) {
                logChannel(socketId, "read skip: empty data");
                return;
            }
            logChannel(socketId, "wifi通道收到数据==》message=" + QuecHexStrBytesUtil.bytes2HexStr(receive));
            // Each decoded command is routed in onSuccess: heartbeat replies stay internal,
            // everything else goes to the listener.
            decodeTools.packetSlice(receive, new IParseDataListener() {
                @Override
                public void onProcessing(String s) {

                }

                @Override
                public void onSuccess(QuecTtlvCommandModel commandModel) {
                    // Records when the reply arrived on the model that heartBeatResCheck later
                    // checks; heartbeat replies never reach the listener.
                    if (commandModel.getCmd() == 28728) {
                        logChannel(socketId, "收到心跳回复");
                        //更新心跳对象的回复时间
                        HeartBeatModel heartBeatModel = heartBeatModelMap.get(socketId);
                        if (heartBeatModel != null) {
                            heartBeatModel.setPongTime(System.currentTimeMillis());
                        } else {
                            // Happens when a reply arrives before the first heartbeat round
                            // created the model, or after heartBeatResCheck removed it.
                            logChannel(socketId, "error: not found heartBeatModel!");
                        }
                        return;
                    }
                    logChannel(socketId, "收到数据: " + QuecTtlvUtil.INSTANCE.dataToString(commandModel));
                    if (callBackListener != null) {
                        callBackListener.onMessage(socketId, commandModel);
                    }
                }

            });
        } catch (Exception e) {
            QLog.e(TAG, e);
        }
    }

    //设备开启通道加密
    public void openChannelEncrypt(String socketId, String aesKey, String aesIV) {
        // base64 编码的 key
        byte[] bKey = Base64.decode(aesKey, Base64.DEFAULT);
        // With no encoder nothing changes; with an encoder but no decoder only outgoing data gets
        // encryption switched on. The key is Base64-decoded while the IV string is passed
        // unchanged. connectOnceResult makes new encoder and decoder objects on every attempt, so
        // this must be called again after each reconnect.
        EncodeTools encodeTools = encodeToolsMap.get(socketId);
        if (encodeTools == null) {
            logChannel(socketId, "openChannelEncrypt skip: encodeTools is null");
            return;
        }
        encodeTools.setEncryptAesKey(bKey);
        encodeTools.setEncryptAesIV(aesIV);
        encodeTools.openEncryptSwitch();
        DecodeTools decodeTools = decodeToolsMap.get(socketId);
        if (decodeTools == null) {
            logChannel(socketId, "openChannelEncrypt skip: decodeTools is null");
            return;
        }
        decodeTools.setEncryptAesKey(bKey);
        decodeTools.setEncryptAesIV(aesIV);
        decodeTools.openEncryptSwitch();
    }

    /**
     * 关闭通道
     *
     * @param socketId socketId
     */
    public void closeChannel(String socketId) {
        logChannel(socketId, "closeChannel");
        // Reconnect is disabled first so the stopConnect at the end does not start a new retry
        // loop.
        reconnectEnableMap.put(socketId, false);
        connectConfigMap.remove(socketId);
        Future<?> reconnectTask = reconnectTaskMap.remove(socketId);
        if (reconnectTask != null) {
            // Interrupts a retry loop sleeping between attempts or between finishConnect polls,
            // ending it through InterruptedException.
            reconnectTask.cancel(true);
        }
        heartBeatModelMap.remove(socketId);
        stopConnect(socketId);
    }

    /**
     * 关闭连接connect
     */
    private void stopConnect(String socketId) {
        try {
            // The codecs go first, so a send queued meanwhile finds no encoder and is dropped.
            encodeToolsMap.remove(socketId);
            decodeToolsMap.remove(socketId);
            SocketChannel client = socketChannelMap.get(socketId);
            if (client != null) {
                SelectionKey selectionKey = client.keyFor(selector);
                if (selectionKey != null) {
                    logChannel(socketId, "cancel selector");
                    selectionKey.cancel();
                }
                client.close();
            }
        } catch (IOException e) {
            QLog.e(TAG, e);
        } finally {
            // Runs even if close threw, so the id never keeps a closed channel. If reconnect is
            // still enabled, as after a peer close, a missing decoder or a lost heartbeat, a retry
            // loop starts here.
            socketChannelMap.remove(socketId);
            if (canReconnect(socketId)) {
                startReconnectTask(socketId);
            }
        }
    }

    /**
     * 关闭所有连接
     */
    public void closeChannelAll() {
        log("closeChannelAll");
        try {
            // 释放 UDP socketChannel 的资源
            QuecUdpSocketManager.getInstance().close();
            if (heartBeatTimer != null) {
                // A cancelled Timer cannot schedule again, so both fields are nulled for the next
                // init to rebuild.
                heartBeatTimer.cancel();
                heartBeatTimer = null;
                heartBeatTask = null;
            }
            // The read thread exits at its next check, within about one 300 ms select timeout.
            loopRead = false;
            // Reconnect flags are cleared before the channels close, so no path that checks
            // canReconnect starts a new retry loop.
            reconnectEnableMap.clear();
            connectConfigMap.clear();
            for (Future<?> task : reconnectTaskMap.values()) {
                if (task != null) {
                    task.cancel(true);
                }
            }
            reconnectTaskMap.clear();
            if (socketChannelMap != null && !socketChannelMap.isEmpty()) {
                Set<Map.Entry<String, SocketChannel>> socketChannelEt = socketChannelMap.entrySet();
                for (Map.Entry<String, SocketChannel> entry : socketChannelEt) {
                    SocketChannel client = entry.getValue();
                    if (client != null) {
                        client.close();
                    }
                }
            }
        } catch (Exception e) {
            log("停止tcp出错: " + e.getLocalizedMessage());
        } finally {
            // The cleanup runs even if a close threw, so the manager ends uninitialised and the
            // next connect calls init again.
            isInit = false;
            heartBeatModelMap.clear();
            encodeToolsMap.clear();
            decodeToolsMap.clear();
            socketChannelMap.clear();
            if (executorService != null) {
                // shutdown lets already queued sends finish; the connect pool uses shutdownNow so
                // sleeping retry loops are interrupted.
                executorService.shutdown();
            }
            if (connectExecutorService != null) {
                connectExecutorService.shutdownNow();
            }
        }
    }

    private void log(String msg) {
        QLog.i(TAG, msg);
    }

    /**
     * Prefixes the socket id so log lines from several connections can be told apart.
     */
    private void logChannel(String socketId, String msg) {
        log("[" + socketId + "] " + msg);
    }

    /**
     * An id with no entry counts as disabled.
     */
    private boolean canReconnect(String socketId) {
        Boolean enabled = reconnectEnableMap.get(socketId);
        return enabled != null && enabled;
    }

    private synchronized void startReconnectTask(String socketId) {
        if (!canReconnect(socketId)) {
            return;
        }
        // After closeChannelAll the pool is shut down; connect re-runs init first, so only calls
        // from other paths stop here.
        if (connectExecutorService == null || connectExecutorService.isShutdown()) {
            logChannel(socketId, "startReconnectTask skip: connectExecutorService unavailable");
            return;
        }
        Future<?> task = reconnectTaskMap.get(socketId);
        // At most one retry loop per id; a request while one is running is ignored.
        if (task != null && !task.isDone() && !task.isCancelled()) {
            return;
        }
        Future<?> future = connectExecutorService.submit(() -> reconnectLoop(socketId));
        reconnectTaskMap.put(socketId, future);
    }

    private void reconnectLoop(String socketId) {
        try {
            // Each pass re-reads the flag and the config, so closeChannel stops the loop at the
            // next pass even if the interrupt was missed.
            while (canReconnect(socketId)) {
                ConnectConfig config = connectConfigMap.get(socketId);
                if (config == null) {
                    return;
                }
                ConnectAttemptResult result = connectOnceResult(socketId, config.ip, config.port);
                if (result.connected) {
                    logChannel(socketId, "already connected");
                    // Ends on success; a later loss goes through stopConnect, which starts a new
                    // loop.
                    return;
                }
                // The delay comes from the attempt: 5000 ms after timeouts and expected network
                // errors, 1500 ms after other errors.
                TimeUnit.MILLISECONDS.sleep(result.retryDelayMs);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            logChannel(socketId, "reconnect interrupted");
        } finally {
            // Removing its own entry lets startReconnectTask start a fresh loop later.
            reconnectTaskMap.remove(socketId);
        }
    }

    private ConnectAttemptResult connectOnceResult(String socketId, String ip, int port) {
        ConnectAttemptResult result;
        SocketChannel client = null;
        try {
            SocketChannel existingClient = socketChannelMap.get(socketId);
            // A live channel means nothing to do; this is how a loop started by a repeated connect
            // ends at once.
            if (existingClient != null && existingClient.isConnected()) {
                logChannel(socketId, "connectOnce skip: already connected");
                return new ConnectAttemptResult(true, CONNECT_RETRY_INTERVAL_MS);
            }
            // A stale, unconnected channel is dropped before dialing so the id never holds two
            // channels.
            if (existingClient != null) {
                socketChannelMap.remove(socketId);
                try {
                    existingClient.close();
                } catch (IOException e) {
                    QLog.e(TAG, e);
                }
            }
            logChannel(socketId, "start wifi connect");
            // A fresh encoder and decoder for every attempt; they are removed again on each
            // failure path below except the registration ones.
            encodeToolsMap.put(socketId, new EncodeTools());
            decodeToolsMap.put(socketId, new DecodeTools());
            InetSocketAddress socketAddress = new InetSocketAddress(ip, port);
            client = SocketChannel.open();
            // 设置为非阻塞模式
            client.configureBlocking(false);
            long startTs = System.currentTimeMillis();
            long deadlineTs = System.currentTimeMillis() + CONNECT_TIMEOUT_MS;
            // In non-blocking mode connect usually returns false and completes in the background;
            // finishConnect is polled every 50 ms until it succeeds, the 6000 ms deadline passes
            // or reconnect is disabled.
            boolean connected = client.connect(socketAddress);
            while (!connected && System.currentTimeMillis() < deadlineTs && canReconnect(socketId)) {
                // A refused connection makes finishConnect throw, for example ConnectException,
                // which goes to the catch below.
                connected = client.finishConnect();
                if (!connected) {
                    TimeUnit.MILLISECONDS.sleep(CONNECT_POLL_INTERVAL_MS);
                }
            }
            logChannel(socketId, "wifi connect ret: " + connected + " , " + client.isConnected());
            if (!connected || !client.isConnected()) {
                encodeToolsMap.remove(socketId);
                decodeToolsMap.remove(socketId);
                logChannel(socketId, "connect timeout(" + CONNECT_TIMEOUT_MS + "ms)");
                return new ConnectAttemptResult(false, CONNECT_RETRY_INTERVAL_OFFLINE_MS);
            }
            long connectUseTime = System.currentTimeMillis() - startTs;
            logChannel(socketId, "connect use time: " + connectUseTime + "ms");
            // Registration gets only what is left of the same budget: if finishing the connect
            // took 5800 ms, 200 ms remain.
            long remainTimeout = deadlineTs - System.currentTimeMillis();
            if (remainTimeout <= 0) {
                logChannel(socketId, "connect timeout before register/attach");
                return new ConnectAttemptResult(false, CONNECT_RETRY_INTERVAL_OFFLINE_MS);
            }
            long registerTs = System.currentTimeMillis();
            CompletableFuture<Boolean> registerFuture = new CompletableFuture<>();
            // The selector thread does the registration; wakeup makes a select waiting up to 300
            // ms return at once so the queue is drained promptly.
            pendingRegisterQueue.offer(new PendingRegister(socketId, client, registerFuture));
            selector.wakeup();
            boolean registered;
            try {
                // Blocks this connect thread until drainPendingRegisters completes the future or
                // the remaining time runs out.
                registered = registerFuture.get(remainTimeout, TimeUnit.MILLISECONDS);
            } catch (TimeoutException timeoutException) {
                logChannel(socketId, "connect timeout on register/attach");
                return new ConnectAttemptResult(false, CONNECT_RETRY_INTERVAL_OFFLINE_MS);
            }
            if (!registered) {
                logChannel(socketId, "register/attach failed");
                return new ConnectAttemptResult(false, CONNECT_RETRY_INTERVAL_OFFLINE_MS);
            }
            long registerUseTime = System.currentTimeMillis() - registerTs;
            logChannel(socketId, "register use time: " + registerUseTime + "ms");
            logChannel(socketId, "tcp connect success, remote=" + client.getRemoteAddress().toString());
            // Runs on this connect pool thread, only after the channel is registered and stored
            // for send.
            if (callBackListener != null) {
                callBackListener.onConnect(socketId);
            }
            result = new ConnectAttemptResult(true, CONNECT_RETRY_INTERVAL_MS);
        } catch (Exception e) {
            encodeToolsMap.remove(socketId);
            decodeToolsMap.remove(socketId);
            long retryDelayMs;
            // Refused, unreachable or unresolved targets are logged at most once per 10 s per id
            // and retried after 5000 ms; any other error is logged in full and retried after 1500
            // ms.
            if (isExpectedConnectException(e)) {
                logConnectErrorThrottled(socketId, e.getClass().getSimpleName() + ": " + e.getMessage());
                retryDelayMs = CONNECT_RETRY_INTERVAL_OFFLINE_MS;
            } else {
                QLog.e(TAG, e);
                retryDelayMs = CONNECT_RETRY_INTERVAL_MS;
            }
            result = new ConnectAttemptResult(false, retryDelayMs);
        } finally {
            // Closes the new channel only if it never finished connecting.
            if (client != null && !client.isConnected()) {
                try {
                    client.close();
                } catch (IOException e) {
                    QLog.e(TAG, e);
                }
            }
        }
        return result;
    }

    private boolean isExpectedConnectException(Exception e) {
        // A refused connection, no route to host, or an unresolvable host name count as expected
        // errors.
        return e instanceof ConnectException
                || e instanceof NoRouteToHostException
                || e instanceof UnresolvedAddressException;
    }

    private void logConnectErrorThrottled(String socketId, String msg) {
        long now = System.currentTimeMillis();
        Long last = lastConnectErrorLogTsMap.get(socketId);
        // Example with a failure every 5000 ms: logged at 0 s, skipped at 5 s since 5000 is under
        // 10000, logged at 10 s. Each id keeps its own timestamp.
        if (last != null && now - last < CONNECT_ERROR_LOG_THROTTLE_MS) {
            return;
        }
        lastConnectErrorLogTsMap.put(socketId, now);
        logChannel(socketId, "connect expected failure: " + msg);
    }
}
