/*
 * Contract for a channel that hands out slots for resources and activates or releases them. It can
 * be switched on and off, reports whether it is available, and keeps callbacks that can be added
 * and removed for availability status.
 */
package com.galrenex.sdk.iot.protocol.core.channel;

import com.galrenex.sdk.iot.protocol.inter.channel.callback.ChannelAvailableCallBack;

public interface Channel {
    int REASON_DEFAULT = 1;
    int REASON_MAX_RES = 2; // 单通道限制最大占用
    int REASON_CHANNEL_UNAVAILABLE = 3;

    String getDes();

    void releaseSlot(Slot slot);

    void activeSlot(Slot slot);

    Slot acquireSlot(Resource resource);

    void active();

    void deActive();

    boolean isAvailable();

    void setStatusCallBack(ChannelAvailableCallBack cb);

    void removeStatusCallBack(ChannelAvailableCallBack cb);
}
