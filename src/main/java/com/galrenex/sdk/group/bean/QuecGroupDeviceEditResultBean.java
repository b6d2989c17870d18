/*
 * Holds the result of editing a group's devices as a success list and a fail list of
 * QuecGroupDeviceCheckBean.
 */
package com.galrenex.sdk.group.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.util.List;

public class QuecGroupDeviceEditResultBean  implements QuecBaseModel {

    /**
     *   成功的
     */
    private List<QuecGroupDeviceCheckBean> successList;
    /**
     *   失败的
     */
    private List<QuecGroupDeviceCheckBean> failList;

    /**
     * Returns the stored list itself, which is null until setSuccessList runs. getFailList behaves
     * the same way for the fail list.
     */
    public List<QuecGroupDeviceCheckBean> getSuccessList() {
        return successList;
    }

    public void setSuccessList(List<QuecGroupDeviceCheckBean> successList) {
        this.successList = successList;
    }

    public List<QuecGroupDeviceCheckBean> getFailList() {
        return failList;
    }

    public void setFailList(List<QuecGroupDeviceCheckBean> failList) {
        this.failList = failList;
    }
}
