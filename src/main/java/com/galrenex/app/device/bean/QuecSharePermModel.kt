package com.galrenex.app.device.bean

import com.galrenex.basic.common.entity.QuecBaseModel

/**
 * @title: 设备共享权限入参
 */
data class QuecSharePermModel(var shareCode: String, var permCode: String) : QuecBaseModel
