/*
 * Each constant stores its number explicitly, so reordering the constants would not change what
 * getVal returns.
 */
package com.galrenex.sdk.iot.channel.kit.constaint;

/**
 * 通道类型，数值与 QuecIotDataSendMode 一致
 */
public enum QuecIotChannelType {
    QuecIotChannelTypeUnknown(0),
    QuecIotChannelTypeWS(1),
    QuecIotChannelTypeWifi(2),
    QuecIotChannelTypeBLE(3),
    QuecIotChannelTypeMatter(4);

    private final int val;

    QuecIotChannelType(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }
}
