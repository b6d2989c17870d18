/*
 * Carries the devices a batch command failed on. It has no setter, so the list is filled only by
 * parsing, and each failure exposes only its message.
 */
package com.galrenex.app.device.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.util.List;

/**
 * Answer of a batch control: the devices the command could not reach, each with its reason.
 */
public class BatchControlModel implements QuecBaseModel {
    private List<FailureListBean> failureList;

    public List<FailureListBean> getFailureList() {
        return failureList;
    }

    public static class FailureListBean {
        private String msg;

        public String getMsg() {
            return msg;
        }
    }
}
