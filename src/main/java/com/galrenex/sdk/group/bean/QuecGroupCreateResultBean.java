/*
 * Returns the result of creating a group: the new group's information as a QuecDeviceModel, plus
 * the member devices split into a success list and a fail list of QuecGroupDeviceBean.
 */
package com.galrenex.sdk.group.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;
import com.galrenex.basic.common.entity.QuecDeviceModel;

import java.util.List;

public class QuecGroupCreateResultBean  implements QuecBaseModel {

    private QuecDeviceModel groupDeviceInfo;
    /**
     * Each QuecGroupDeviceBean in either list has its own code and msg fields. Both lists are null
     * until set, and the getters return the stored lists directly.
     */
    private List<QuecGroupDeviceBean> successList;
    private List<QuecGroupDeviceBean> failList;

    public QuecDeviceModel getGroupDeviceInfo() {
        return groupDeviceInfo;
    }

    public void setGroupDeviceInfo(QuecDeviceModel groupDeviceInfo) {
        this.groupDeviceInfo = groupDeviceInfo;
    }

    public List<QuecGroupDeviceBean> getSuccessList() {
        return successList;
    }

    public void setSuccessList(List<QuecGroupDeviceBean> successList) {
        this.successList = successList;
    }

    public List<QuecGroupDeviceBean> getFailList() {
        return failList;
    }

    public void setFailList(List<QuecGroupDeviceBean> failList) {
        this.failList = failList;
    }
}
