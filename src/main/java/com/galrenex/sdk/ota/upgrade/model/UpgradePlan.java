package com.galrenex.sdk.ota.upgrade.model;

import com.galrenex.basic.common.entity.QuecBaseModel;

/**
 * 用户确认升级的设备计划（以 JSON 数组提交）
 */
public class UpgradePlan implements QuecBaseModel {
}
