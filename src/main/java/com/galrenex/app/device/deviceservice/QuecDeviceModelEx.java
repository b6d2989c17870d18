/*
 * Replaces the parent's key getters with its own pk and dk fields, which only parsing fills.
 */
package com.galrenex.app.device.deviceservice;

import com.galrenex.basic.common.entity.QuecDeviceModel;

/**
 * A device as the group device list answers it: keys under "pk" and "dk".
 */
public class QuecDeviceModelEx extends QuecDeviceModel {
    private String pk;
    private String dk;

    @Override
    public String getPk() {
        return pk;
    }

    @Override
    public String getDk() {
        return dk;
    }
}
