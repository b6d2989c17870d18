/*
 * Pairs a channel id with an int online state; unlike the beans around it, it skips the base model
 * interface, and onLineState reads 0 until set.
 */
package com.galrenex.app.device.bean;

import java.io.Serializable;

public class ChannelStateEvent implements Serializable {
    private String channelId;
    private int onLineState;

    public int getOnLineState() {
        return onLineState;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setOnLineState(int onLineState) {
        this.onLineState = onLineState;
    }
}
