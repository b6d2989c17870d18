package com.galrenex.sdk.group.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.io.Serializable;

/**
 * 分组共享用户信息
 */
public class QuecGroupUserInfo implements QuecBaseModel, Serializable {
}
