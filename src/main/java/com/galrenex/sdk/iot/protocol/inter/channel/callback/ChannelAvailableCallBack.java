/*
 * Callback told when a channel's availability changes, with the channel and its new state.
 */
package com.galrenex.sdk.iot.protocol.inter.channel.callback;

import com.galrenex.sdk.iot.protocol.core.channel.Channel;

public interface ChannelAvailableCallBack {
    void availableChanged(Channel channel,boolean available);
}
