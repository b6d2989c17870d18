/*
 * Carries one data-point message for a device, built on the inherited data-point model. The
 * constructor fills the inherited action, dps, pk and dk fields and keeps the device and a numeric
 * tag. The public protocol and extraData fields stay null until a caller assigns them. getMsgType
 * returns the inherited action.
 */
package com.galrenex.sdk.iot.protocol.inter.model.data;

import com.galrenex.basic.common.entity.QuecDeviceModel;
import com.galrenex.sdk.iot.channel.kit.model.QuecIotChannelExtraData;
import com.galrenex.sdk.iot.channel.kit.model.QuecIotDataPointsModel;
import com.galrenex.sdk.iot.protocol.inter.Protocol;

import java.util.List;

public class MessageModel extends QuecIotDataPointsModel implements Cloneable {
    private long tag;
    public Protocol protocol;
    public QuecDeviceModel device;
    public QuecIotChannelExtraData extraData;

    /**
     * A null device throws NullPointerException here, because its getters are read at once.
     */
    public MessageModel(long tag, QuecDeviceModel device, QuecIotDataPointAction action, List<DataModel> dps) {
        super();
        this.action = action;
        this.dps = dps;
        this.pk = device.getPk();
        this.dk = device.getDk();
        this.device = device;
        this.tag = tag;
    }

    public long getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public QuecIotDataPointAction getMsgType() {
        return action;
    }

    @Override
    public String toString() {
        return "MessageModel{" +
                "tag=" + tag +
                ", device=" + device.getPk() + "_" +device.getDk() +
                ", protocol=" + protocol +
                '}';
    }
}
