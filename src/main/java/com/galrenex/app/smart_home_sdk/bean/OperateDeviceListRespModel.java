/*
 * Serializable result of an operation on several devices, splitting the items into a failure list
 * and a success list of DeviceListItem.
 */
package com.galrenex.app.smart_home_sdk.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.io.Serializable;
import java.util.List;

public class OperateDeviceListRespModel implements Serializable, QuecBaseModel {
    /**
     * Both lists stay null until set, so reading them before a setter runs yields null.
     */
    private List<DeviceListItem> failureList;
    private List<DeviceListItem> successList;

    public List<DeviceListItem> getFailureList() {
        return failureList;
    }

    public void setFailureList(List<DeviceListItem> failureList) {
        this.failureList = failureList;
    }

    public List<DeviceListItem> getSuccessList() {
        return successList;
    }

    public void setSuccessList(List<DeviceListItem> successList) {
        this.successList = successList;
    }

    @Override
    public String toString() {
        // Lists print through their own toString, which for standard lists renders each
        // DeviceListItem's text.
        return "OperateDeviceListRespModel{" +
                "failureList=" + failureList +
                ", successList=" + successList +
                '}';
    }
}
