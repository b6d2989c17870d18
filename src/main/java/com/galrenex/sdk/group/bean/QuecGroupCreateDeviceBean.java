/*
 * Has no getters; Gson reads the private fields by reflection when GroupManagerRepository
 * serializes deviceList, so the field names become the JSON keys productKey and deviceKey.
 */
package com.galrenex.sdk.group.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.io.Serializable;

/**
 * 创建或编辑分组时提交的成员设备
 */
public class QuecGroupCreateDeviceBean implements QuecBaseModel, Serializable {
    private String productKey;
    private String deviceKey;

    public QuecGroupCreateDeviceBean(String productKey, String deviceKey) {
        this.productKey = productKey;
        this.deviceKey = deviceKey;
    }
}
