/*
 * Identifies a device by its product key and device key joined as pk_dk, e.g. p1 and d1 give
 * p1_d1, and equals and hashCode are built on that key. When built from a QuecDeviceModel, the
 * device keeps that model, and getPk and getDk read from it rather than from this object's own
 * fields. The extras are copied in at construction, and a MatterMeta is taken from the matter
 * entry when one is present.
 */
package com.galrenex.sdk.iot.protocol.inter.device;

import android.text.TextUtils;

import com.galrenex.basic.common.entity.QuecDeviceModel;
import com.galrenex.sdk.matter.api.MatterMeta;

public class Device extends QuecDeviceModel {
    String MATTER_TAG="matter";
    public MatterMeta matterMeta;
    int deviceType;

    public Device(QuecDeviceModel deviceModel){
        this.deviceModel=deviceModel;
        setPk(deviceModel.getPk());
        setDk(deviceModel.getDk());
        deviceType=deviceModel.getDeviceType();
        getExtras().putAll(deviceModel.getExtras());
        if(deviceModel.getExtras().containsKey(MATTER_TAG))
            matterMeta=(MatterMeta)deviceModel.getExtras().get(MATTER_TAG);
    }

    public Device(String pk,String dk){
        setPk(pk);
        setDk(dk);
    }

    public String getKey() {
        return getPk()+"_"+getDk();
    }

    @Override
    public int hashCode() {
        if(TextUtils.isEmpty(getKey()))
            return super.hashCode();
        return getKey().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        else if (TextUtils.isEmpty(getKey()))
            return super.equals(obj);
        else if (obj != null && obj instanceof Device)
            return ((Device) obj).getKey().equals(getKey());
        return false;
    }

    QuecDeviceModel deviceModel;

    @Override
    public String getPk() {
        if(deviceModel!=null)
            return deviceModel.getPk();
        return super.getPk();
    }

    @Override
    public String getDk() {
        if(deviceModel!=null)
            return deviceModel.getDk();
        return super.getDk();
    }

    @Override
    public int getDeviceType() {
        // Returns this class's own field, which the model constructor copies from the source model;
        // for devices built from pk and dk it is 0 unless assigned elsewhere.
        return deviceType;
    }
}
