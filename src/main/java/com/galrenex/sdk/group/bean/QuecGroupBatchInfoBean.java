package com.galrenex.sdk.group.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.io.Serializable;

/**
 * 批量操作中单个分组的结果
 */
public class QuecGroupBatchInfoBean implements QuecBaseModel, Serializable {
}
