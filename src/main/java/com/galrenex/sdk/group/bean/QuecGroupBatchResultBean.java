/*
 * Holds the outcome of a batch group operation as two lists of QuecGroupBatchInfoBean, one for
 * entries that succeeded and one for entries that failed.
 */
package com.galrenex.sdk.group.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.util.List;

public class QuecGroupBatchResultBean implements QuecBaseModel {

    /**
     * Both lists stay null until their setters run. The getters return the stored list itself, so
     * callers must check for null, and changes to a returned list change this bean.
     */
    private List<QuecGroupBatchInfoBean> successList;
    private List<QuecGroupBatchInfoBean> failList;

    public List<QuecGroupBatchInfoBean> getSuccessList() {
        return successList;
    }

    public void setSuccessList(List<QuecGroupBatchInfoBean> successList) {
        this.successList = successList;
    }

    public List<QuecGroupBatchInfoBean> getFailList() {
        return failList;
    }

    public void setFailList(List<QuecGroupBatchInfoBean> failList) {
        this.failList = failList;
    }
}
