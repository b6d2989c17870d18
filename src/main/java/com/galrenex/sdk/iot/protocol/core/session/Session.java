/*
 * Abstract base for a device session that moves through a status machine of init, connect,
 * prepare, unprepare, disconnect and destroy. Subclasses supply the on* hooks and the messaging
 * operations. Every status change goes through MoveToState under statusLock. Connect and prepare
 * first claim an intermediate status in acquireCondition, run their hook, settle on a success or
 * fallback status, and then notifyAll so that waiting threads check the status again. Once init
 * succeeds, the session registers itself as the channel's status callback, and device-online or
 * channel-availability events run adjustConnection to disconnect or to reconnect with the
 * arguments saved by the last establishConnect.
 */
package com.galrenex.sdk.iot.protocol.core.session;

import com.galrenex.basic.common.utils.QuecThreadUtil;
import com.galrenex.basic.queclog.QLog;
import com.galrenex.sdk.iot.protocol.core.IotTransmitter;
import com.galrenex.sdk.iot.protocol.core.channel.Channel;
import com.galrenex.sdk.iot.protocol.inter.IotCall;
import com.galrenex.sdk.iot.protocol.inter.Protocol;
import com.galrenex.sdk.iot.protocol.inter.device.Device;
import com.galrenex.sdk.iot.protocol.inter.model.data.MessageModel;
import com.galrenex.sdk.iot.protocol.inter.profile.EventListener;
import com.galrenex.sdk.iot.protocol.inter.session.ISession;
import com.galrenex.sdk.iot.protocol.inter.session.bean.Response;
import com.galrenex.sdk.iot.protocol.inter.session.callback.DiscoveryCallBack;
import com.galrenex.sdk.iot.protocol.inter.session.callback.MessageCallBack;
import com.galrenex.sdk.iot.protocol.inter.session.callback.StatusCallback;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class Session implements ISession {
    private static final String SUFFIX = "Session";
    protected Protocol protocol;
    protected Device device;
    private Channel channel;
    private boolean isAutoPrepared = false;
    /**
     * Read by adjustConnection to decide whether to reconnect; establishConnect sets it from
     * connectionRetryEnabled only after onConnect succeeds.
     */
    private boolean isAutoConnect = false;
    /**
     * This field and the five after it are saved by establishConnect so that adjustConnection can
     * repeat the same connect call later.
     */
    private long connectTimeoutMill;
    private long readTimeoutMill;
    private long writeTimeoutMill;
    private long pingIntervalMillisMill;
    private boolean connectionRetryEnabled;
    private IotCall call;
    private EventListener eventListener;
    public final List<Reference<IotTransmitter>> transmitters = new ArrayList<>();
    /**
     * Holds Long.MAX_VALUE until setIdleAtNanos stores a value.
     */
    public long idleAtNanos = Long.MAX_VALUE;
    public volatile boolean noNewExchanges;
    /**
     * Starts as DESTROYED, the only status from which init proceeds, and is written only in
     * MoveToState.
     */
    private ISession.Status status = ISession.Status.DESTROYED;
    /**
     * Monitor for status changes and for the wait/notifyAll handshake between an in-flight connect
     * or prepare and threads waiting in acquireCondition, destroy or adjustConnection.
     */
    private Object statusLock = new Object();
    private AtomicInteger reference = new AtomicInteger();
    /**
     * True after a successful init and false from the start of destroy; the two change callbacks
     * ignore events while it is false.
     */
    private volatile boolean isActive;

    public Session(Protocol protocol, Device device, Channel channel) {
        this.protocol = protocol;
        this.device = device;
        this.channel = channel;
    }

    @Override
    public final void init(Device device, RealSessionPool pool) {
        QLog.d(loggableTag(), "init start " + device.getKey());
        synchronized (statusLock) {
            // Init is a no-op in any status other than DESTROYED. A failing onInit is logged and
            // swallowed, so the status stays DESTROYED, no callback is registered, and the caller
            // gets no exception.
            if (status == ISession.Status.DESTROYED) {
                this.device = device;
                this.pool = pool;
                try {
                    onInit();
                    QLog.d(loggableTag(), "init start " + device.getKey() + " success ");
                    MoveToState(ISession.Status.INITED);
                    // From here, channel availability changes reach availableChanged; isActive is
                    // set afterwards, so those events start driving adjustConnection only once the
                    // session is INITED.
                    channel.setStatusCallBack(this);
                    isActive = true;
                } catch (Exception e) {
                    QLog.d(loggableTag(), "init error " + device.getKey() + " " + e.getMessage());
                }
            }
        }
    }

    public String getTag() {
        return "Session";
    }


    /**
     * 建立实体与设备之间的链接
     *
     * @param connectTimeoutMill     连接超时
     * @param readTimeoutMill        读超时
     * @param writeTimeoutMill       写超时
     * @param pingIntervalMillisMill 心跳间隔
     * @param connectionRetryEnabled 是否自动重连
     * @param call                   当前请求
     * @param eventListener          监听事件
     */
    @Override
    public final void establishConnect(long connectTimeoutMill, long readTimeoutMill, long writeTimeoutMill,
                                       long pingIntervalMillisMill, boolean connectionRetryEnabled, IotCall call,
                                       EventListener eventListener) {
        QLog.d(loggableTag(), "establishConnect acquireCondition " + device.getKey());
        // Goes on only if acquireCondition moves INITED to CONNECTING; a false result returns
        // without connecting.
        if (!acquireCondition(ISession.Status.INITED, ISession.Status.CONNECTING))
            return;
        // Stored before connecting so that adjustConnection can replay this exact call.
        this.connectTimeoutMill = connectTimeoutMill;
        this.readTimeoutMill = readTimeoutMill;
        this.writeTimeoutMill = writeTimeoutMill;
        this.pingIntervalMillisMill = pingIntervalMillisMill;
        this.connectionRetryEnabled = connectionRetryEnabled;
        this.call = call;
        this.eventListener = eventListener;
        QLog.d(loggableTag(), "establishConnect start " + device.getKey());
        try {
            onConnect(connectTimeoutMill, readTimeoutMill, writeTimeoutMill, pingIntervalMillisMill, eventListener);
            setAutoConnect(connectionRetryEnabled);
            MoveToState(ISession.Status.CONNECTED);
            QLog.d(loggableTag(), "establishConnect success " + device.getKey());
        } catch (Exception e) {
            QLog.e(loggableTag(), "establishConnect error " + device.getKey() + " " + e.getLocalizedMessage());
            // On failure the status falls back to INITED and the exception is rethrown wrapped, so
            // a later connect can still be tried.
            MoveToState(ISession.Status.INITED);
            throw new RuntimeException(e);
        } finally {
            // Runs on success and on failure alike; without the notify, threads waiting on a
            // CONNECTING status would never wake to check it again.
            channel.active();
            releaseCondition();
        }
    }


    private void releaseCondition() {
        synchronized (statusLock) {
            // notifyAll must be called while holding statusLock's monitor, which is why it is
            // wrapped in synchronized.
            statusLock.notifyAll();
        }
    }

    /**
     *  准备服务信息
     * @param timeoutMill   设置超时时间
     */
    @Override
    public final void prepare(long timeoutMill) {
        QLog.d(loggableTag(), "prepare acquireCondition " + device.getKey());
        // Same pattern as establishConnect with CONNECTED and PREPARING; a failing onPrepare
        // reverts to CONNECTED and rethrows.
        if (!acquireCondition(ISession.Status.CONNECTED, ISession.Status.PREPARING))
            return;
        QLog.d(loggableTag(), "prepare start " + device.getKey());
        try {
            onPrepare(timeoutMill);
            MoveToState(ISession.Status.PREPARED);
            QLog.d(loggableTag(), "prepare success " + device.getKey());
        } catch (Exception e) {
            MoveToState(ISession.Status.CONNECTED);
            QLog.e(loggableTag(), "prepare error " + device.getKey() + " error " + e.getMessage());
            throw new RuntimeException(e);
        } finally {
            releaseCondition();
        }
    }

    public final void setAutoPrepared(boolean autoPrepared) {
        isAutoPrepared = autoPrepared;
    }


    public final void setAutoConnect(boolean autoConnect) {
        isAutoConnect = autoConnect;
    }

    /**
     * 撤销准备，回到已连接状态
     */
    @Override
    public void unPrepare() {
        QLog.d(loggableTag(), "unPrepare start " + device.getKey());
        // The current status is not checked here; the status becomes CONNECTED even when
        // onUnPrepare throws, because the error is only logged.
        synchronized (statusLock) {
            try {
                onUnPrepare();
                QLog.d(loggableTag(), "unPrepare " + device.getKey() + " success");
            } catch (Exception e) {
                QLog.e(loggableTag(), "unPrepare " + device.getKey() + " error " + e.getMessage());
            }
            MoveToState(ISession.Status.CONNECTED);
        }
    }

    /**
     * 切断设备会话
     */
    @Override
    public void disconnect() {
        QLog.d(loggableTag(), "disconnect start " + device.getKey());
        // Like unPrepare, this always ends in INITED, whatever onDisconnect does.
        synchronized (statusLock) {
            try {
                onDisconnect();
                QLog.d(loggableTag(), "disconnect " + device.getKey() + " success");
            } catch (Exception e) {
                QLog.e(loggableTag(), "disconnect " + device.getKey() + " error " + e.getMessage());
            }
            MoveToState(ISession.Status.INITED);
        }
    }

    /**
     * 注销会话，清理资源
     */
    @Override
    public void destroy() {
        synchronized (statusLock) {
            // Cleared first so that device or channel events stop scheduling adjustConnection
            // while teardown runs.
            isActive = false;
            // wait releases statusLock, so an in-flight connect or prepare can finish and notify.
            // An interrupt aborts destroy with a RuntimeException before anything is torn down.
            while (getStatus().status == ISession.Status.CONNECTING.status
                    || getStatus().status == ISession.Status.PREPARING.status) {
                try {
                    statusLock.wait();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            channel.deActive();
            channel.removeStatusCallBack(this);
            try {
                // Steps down one level at a time: from PREPARED, unPrepare leaves the status
                // CONNECTED, so the next check calls disconnect and leaves it INITED before
                // onDestroy. Both calls re-enter statusLock, which Java monitors allow.
                if (getStatus().status == ISession.Status.PREPARED.status)
                    unPrepare();
                if (getStatus().status == ISession.Status.CONNECTED.status)
                    disconnect();
                onDestroy();
            } catch (Exception e) {
                QLog.e(loggableTag(), "destroy " + e.getMessage());
            }
            // Reached even after a hook threw inside the try, so the session can be init'ed again.
            MoveToState(ISession.Status.DESTROYED);
        }
    }

    /**
     * 增加引用计数
     */
    public void acquire() {
        reference.incrementAndGet();
    }

    /**
     * 减少引用计数
     */
    public void free() {
        reference.decrementAndGet();
    }


    /**
     * @param device 当前会话支持的设备
     * @return 设备是否合法
     */
    public boolean isEligible(Device device) {
        // Equality uses the session device's equals against the given device.
        return this.device.equals(device);
    }

    /**
     * 获取当前会话所处状态
     *
     * @return 当前的状态
     */
    @Override
    public final ISession.Status getStatus() {
        return status;
    }

    /**
     * 状态转换控制
     *
     * @param expectStatus 期望的当前状态
     * @param note         转换后的中间状态
     * @return true 返回成功抢占锁，false 抢占失败，或者状态异常
     */
    protected boolean acquireCondition(ISession.Status expectStatus, ISession.Status note) {
        // Branches are tested in order on the numeric status field. Below expectStatus,
        // throwStatusException throws a RuntimeException. Equal to expectStatus claims note and
        // returns true. Equal to note means another thread is mid-transition, so this thread waits
        // for releaseCondition and loops. Any other higher status returns false.
        while (true) {
            synchronized (statusLock) {
                if (getStatus().status < expectStatus.status) {
                    throwStatusException(getStatus(), expectStatus);
                    return false;
                } else if (getStatus().status == expectStatus.status) {
                    MoveToState(note);
                    return true;
                } else if (getStatus().status == note.status) {
                    try {
                        // wait releases statusLock until notifyAll; the loop then reads the status
                        // again.
                        statusLock.wait();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                } else if (getStatus().status > expectStatus.status) {
                    return false;
                }
            }
        }
    }

    /**
     * Takes statusLock itself, so callers outside a synchronized block, such as establishConnect
     * and prepare, still make the write under the lock that readers and waiters use.
     */
    protected final void MoveToState(ISession.Status status) {
        synchronized (statusLock) {
            this.status = status;
        }
    }

    @Override
    public void setNoNewExchanges(boolean noNewExchanges) {
        // Guarded by the pool's monitor; pool is assigned in init.
        synchronized (pool) {
            this.noNewExchanges = noNewExchanges;
        }
    }

    @Override
    public boolean getNoNewExchanges() {
        return noNewExchanges;
    }

    @Override
    public Protocol getProtocol() {
        return protocol;
    }

    @Override
    public Device getDevice() {
        return device;
    }

    private void throwStatusException(ISession.Status curStatus, ISession.Status expectStatus) {
        // Produces, for example, "Session status exception cur X except Y" with the default
        // getTag.
        throw new RuntimeException(getTag() + " status exception cur " + curStatus + " except " + expectStatus);
    }

    @Override
    public void cancel() {

    }

    @Override
    public void closeQuietly() {

    }

    public abstract void setStatusListener(StatusCallback listener);

    @Override
    public abstract boolean isHealthy(boolean doExtensiveChecks);

    public abstract void setMessageListener(MessageCallBack listener);

    public abstract void discovery(DiscoveryCallBack callBack);

    /**
     * 子类进行具体的初始化操作
     */
    public abstract void onInit();

    /**
     * 子类进行具体的连接操作
     *
     * @param connectTimeoutMill     连接超时
     * @param readTimeoutMill        读超时
     * @param writeTimeoutMill       写超时
     * @param pingIntervalMillisMill 心跳间隔
     * @param eventListener          监听事件
     */
    public abstract void onConnect(long connectTimeoutMill, long readTimeoutMill, long writeTimeoutMill,
                                   long pingIntervalMillisMill, EventListener eventListener);

    /**
     * 子类进行具体的准备操作
     *
     * @param timeoutMill 超时时间
     */
    protected abstract void onPrepare(long timeoutMill);

    protected abstract void onUnPrepare();

    protected abstract void onDisconnect();

    protected abstract void onDestroy();

    public abstract Response send(MessageModel msg, long timeoutMill);

    public abstract int supportMessage(MessageModel msg);

    public abstract boolean isDeviceDiscoverable();

    private void adjustConnection() {
        QLog.d(loggableTag(), " connect condition changed  device discovery " + isDeviceDiscoverable() + " " + channel.getDes() + " " + channel.isAvailable());
        // Sampled before taking statusLock; the decision below uses this snapshot.
        boolean shouldConnect = isDeviceDiscoverable() && channel.isAvailable();
        synchronized (statusLock) {
            // Waiting out PREPARING keeps a disconnect from cutting into onPrepare.
            while (getStatus().status == ISession.Status.PREPARING.status) {
                try {
                    statusLock.wait();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and gives up without touching the connection.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            // Any status above CONNECTING with the device no longer discoverable or the channel
            // unavailable is torn down to INITED.
            if (getStatus().status > ISession.Status.CONNECTING.status && !shouldConnect) {
                disconnect();
                return;
            }
        }
        // Checked outside the lock; a reconnect happens only if auto-connect was enabled by an
        // earlier successful establishConnect, and its failures are only logged.
        if (getStatus().status == ISession.Status.INITED.status && shouldConnect) {
            if (isAutoConnect)
                try {
                    establishConnect(connectTimeoutMill, readTimeoutMill, writeTimeoutMill, pingIntervalMillisMill, connectionRetryEnabled, call, eventListener);
                } catch (Exception e) {
                    QLog.d(loggableTag(), " connect error " + e.getMessage());
                }
        }
    }

    @Override
    public final void deviceOnlineChanged(Device device, boolean online) {
        QLog.d(loggableTag(), "deviceOnlineChanged " + device.getKey() + " " + online);
        // Ignored before init succeeds and once destroy begins; otherwise adjustConnection is
        // handed to QuecThreadUtil.RunSubThread.
        if (!isActive) return;
        QuecThreadUtil.RunSubThread(this::adjustConnection);
    }

    @Override
    public final void availableChanged(Channel channel, boolean available) {
        // Same gate and handoff as deviceOnlineChanged.
        if (!isActive) return;
        QuecThreadUtil.RunSubThread(this::adjustConnection);
    }

    public String loggableTag() {
        // With the default getTag this gives "SessionSession".
        return getTag() + SUFFIX;
    }

    @Override
    public List<Reference<IotTransmitter>> transmitters() {
        // Returns the field itself, so changes made by callers are seen by this session.
        return transmitters;
    }

    @Override
    public void setIdleAtNanos(long nanos) {
        idleAtNanos = nanos;
    }

    public int successCount;

    protected RealSessionPool pool;

    @Override
    public int successCount() {
        return successCount;
    }

    @Override
    public long getIdleAtNanos() {
        return idleAtNanos;
    }
}
