package com.galrenex.sdk.group.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.io.Serializable;

/**
 * 分组可添加设备的检查结果
 */
public class QuecGroupDeviceCheckBean implements QuecBaseModel, Serializable {
}
