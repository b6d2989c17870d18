package com.galrenex.sdk.smart.config.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.io.Serializable;

/**
 * 产品信息
 */
public class ProductInfo implements Serializable, QuecBaseModel {
}
