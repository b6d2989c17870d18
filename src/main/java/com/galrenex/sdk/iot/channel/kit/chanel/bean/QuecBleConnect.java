/*
 * Bundles a device model with the TTLV encoder and decoder used for one BLE connection. The
 * setters return this, so they can be chained during setup.
 */
package com.galrenex.sdk.iot.channel.kit.chanel.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;
import com.galrenex.basic.common.entity.QuecDeviceModel;
import com.galrenex.basic.common.utils.ttlv.DecodeTools;
import com.galrenex.basic.common.utils.ttlv.EncodeTools;

public class QuecBleConnect implements QuecBaseModel {
    QuecDeviceModel deviceModel;
    EncodeTools encodeTools;
    DecodeTools decodeTools;

    public QuecBleConnect setDeviceModel(QuecDeviceModel deviceModel) {
        this.deviceModel = deviceModel;
        return this;
    }

    public QuecDeviceModel getDeviceModel() {
        return deviceModel;
    }

    public QuecBleConnect setEncodeTools(EncodeTools encodeTools) {
        this.encodeTools = encodeTools;
        return this;
    }

    public QuecBleConnect setDecodeTools(DecodeTools decodeTools) {
        this.decodeTools = decodeTools;
        return this;
    }

    public EncodeTools getEncodeTools() {
        return encodeTools;
    }

    /**
     * Reads the channel id from the device model, so setDeviceModel must run first. With no model
     * set, this throws NullPointerException.
     */
    public String getChannelId() {
        return deviceModel.getChannelId();
    }


}
