/*
 * Contract for a protocol session bound to one device. It is initialised against a pool, prepared,
 * driven to connect, and sends messages that each return a Response. It is taken down through
 * closeQuietly, disconnect, cancel or destroy. Because it extends ChannelAvailableCallBack and
 * DeviceOnlineCallBack, each session is also a listener for channel availability and for changes
 * in device online state. The nested Factory creates sessions per supported protocol, and
 * MessageConvertorFactory creates a message convertor per protocol and device.
 */
package com.galrenex.sdk.iot.protocol.inter.session;

import com.galrenex.sdk.iot.protocol.core.IotTransmitter;
import com.galrenex.sdk.iot.protocol.core.session.RealSessionPool;
import com.galrenex.sdk.iot.protocol.inter.IotCall;
import com.galrenex.sdk.iot.protocol.inter.Protocol;
import com.galrenex.sdk.iot.protocol.inter.channel.callback.ChannelAvailableCallBack;
import com.galrenex.sdk.iot.protocol.inter.convertor.MessageConvertor;
import com.galrenex.sdk.iot.protocol.inter.device.Device;
import com.galrenex.sdk.iot.protocol.inter.model.data.MessageModel;
import com.galrenex.sdk.iot.protocol.inter.profile.EventListener;
import com.galrenex.sdk.iot.protocol.inter.session.bean.Response;

import java.lang.ref.Reference;
import java.util.List;

public interface ISession extends ChannelAvailableCallBack, DeviceOnlineCallBack {

    /**
     * 初始化指定device的会话
     */
    void init(Device device, RealSessionPool pool);

    /**
     * 准备这个session，而不触发具体的协议
     */
    void prepare(long timeoutMillis);

    /**
     * 取消准备
     */
    void unPrepare();

    /**
     * 发送数据
     */
    Response send(MessageModel model, long timeoutMillis);

    /**
     * 部分发送不需要建立连接， 部分发送需要建立连接
     * 驱动该会话尽快建立连接
     */
    void establishConnect(long pingIntervalMillis, long connectTimeoutMillis, long readTimeoutMillis, long writeTimeoutMillis, boolean retryOnConnectionFailure, IotCall call, EventListener eventListener);

    /**
     * return true 如果不能执行更多的请求
     */
    boolean getNoNewExchanges();

    /**
     * 设置标志位，用于区分当前session是否可以重复使用或复用。
     */
    void setNoNewExchanges(boolean noNewExchanges);

    int successCount();

    List<Reference<IotTransmitter>> transmitters();

    boolean isHealthy(boolean doExtensiveChecks);

    /**
     * 不再处理请求
     */
    void closeQuietly();

    /**
     * 断开连接 释放资源
     */
    void disconnect();

    /**
     * 放弃当前任务
     */
    void cancel();

    /**
     * 断开
     */
    void destroy();

    void setIdleAtNanos(long idleAtNanos);

    long getIdleAtNanos();

    /**
     * The numeric codes follow declaration order, so status equals ordinal(): DESTROYED is 0 and
     * PREPARED is 5.
     */
    enum Status {
        DESTROYED(0),
        INITED(1),
        CONNECTING(2),
        CONNECTED(3),
        PREPARING(4), //激活时的状态
        PREPARED(5);

        public int status;

        private Status(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }
    }

    Status getStatus();

    /**
     * 是否适用于当前device（可以发送消息的device）
     */
    boolean isEligible(Device device);

    int supportMessage(MessageModel messageModel);

    Protocol getProtocol();

    Device getDevice();

    /**
     * Creates a session for a given protocol and device; supportProtocols lists the protocols it
     * can serve.
     */
    interface Factory {

        List<Protocol> supportProtocols();

        ISession newSession(Protocol protocol, Device device);

    }


    /**
     * Produces the convertor for one protocol and device pair, matching the arguments
     * Factory.newSession takes.
     */
    interface MessageConvertorFactory {
        MessageConvertor newConvertor(Protocol protocol, Device device);
    }

}
