/*
 * Bundles what a send needs: the target device, the message, candidate protocols with priority and
 * mode, extra data and a result callback. A request is created through the nested Builder, whose
 * build() draws a tag from IdWorker and hands the builder's fields to the package-private
 * constructor.
 */
package com.galrenex.sdk.iot.protocol.inter.session.bean;

import com.galrenex.sdk.iot.channel.kit.callback.IotResultCallback;
import com.galrenex.sdk.iot.channel.kit.model.QuecIotChannelExtraData;
import com.galrenex.sdk.iot.protocol.core.utils.IdWorker;
import com.galrenex.sdk.iot.protocol.inter.Protocol;
import com.galrenex.sdk.iot.protocol.inter.device.Device;
import com.galrenex.sdk.iot.protocol.inter.interceptor.Mode;
import com.galrenex.sdk.iot.protocol.inter.model.data.MessageModel;
import com.galrenex.sdk.iot.protocol.inter.session.callback.MessageCallBack;

import java.util.ArrayList;
import java.util.List;

public class Request {


    public boolean needRetryConnect;

    public MessageModel messageModel;

    /**
     * This is the same list instance as the builder's, not a copy, so protocols added to the
     * builder after build() also show up here.
     */
    List<ProtocolParam> protocolParams;

    MessageCallBack callBackListener;

    long tag;

    Device device;

    public List<ProtocolParam> getProtocolParams() {
        return protocolParams;
    }

    public boolean needSendMsg;


    QuecIotChannelExtraData extraData;

    IotResultCallback iotResultCallback;

    /**
     * Package-private, so code outside this package creates requests only through Builder.
     */
    Request(Builder builder) {
        this.protocolParams = builder.protocolParams;
        this.messageModel = builder.messageModel;
        this.tag = builder.tag;
        this.device = builder.device;
        this.needSendMsg = builder.needSendMsg;
        this.iotResultCallback = builder.iotResultCallback;
        this.extraData = builder.extraData;
    }

    public Device device() {
        return device;
    }

    public MessageCallBack callBack() {
        return callBackListener;
    }

    public boolean needSendMsg() {
        return needSendMsg;
    }

    public static class Builder {

        List<ProtocolParam> protocolParams = new ArrayList<>();

        boolean needSendMsg;

        QuecIotChannelExtraData extraData;

        Device device;

        MessageModel messageModel;

        long tag;

        private IotResultCallback iotResultCallback;

        public Builder device(Device device) {
            this.device = device;
            return this;
        }

        /**
         * Appends in call order; the priority is stored but the list is not sorted here.
         */
        public Builder addProtocol(int priority, Protocol protocol, Mode mode) {
            this.protocolParams.add(new ProtocolParam(priority, protocol, mode));
            return this;
        }

        /**
         * Setting a message also turns needSendMsg on. A later needSendMsg(false) turns it back
         * off, because the last call wins.
         */
        public Builder message(MessageModel messageModel) {
            this.messageModel = messageModel;
            this.needSendMsg = true;
            return this;
        }

        public Builder needSendMsg(boolean needSendMsg) {
            this.needSendMsg = needSendMsg;
            return this;
        }

        public Request build() {
            // The tag is assigned at build time, so each build() on the same builder calls
            // IdWorker.next() again.
            this.tag = IdWorker.next();
            return new Request(this);
        }

        public Builder extraData(QuecIotChannelExtraData extraData) {
            this.extraData = extraData;
            return this;
        }

        public Builder iotResultCallback(IotResultCallback iotResultCallback) {
            this.iotResultCallback = iotResultCallback;
            return this;
        }
    }
}
