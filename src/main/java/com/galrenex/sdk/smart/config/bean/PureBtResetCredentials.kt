/*
 * Splits a pure-Bluetooth reset reply into success entries carrying reset credentials and failure
 * entries carrying a message, each keyed by pk and dk.
 */
package com.galrenex.sdk.smart.config.bean

import com.galrenex.basic.common.entity.QuecBaseModel

/**
 * 纯蓝牙重置设备 ResetCredentials
 */
public class PureBtResetCredentials : QuecBaseModel {

    /**
     * Both lists default to null, so readers must handle null as well as empty.
     */
    var successList: List<ResetCredential>? = null
    var failedList: List<FailedResetCredential>? = null

    /**
     * 重置成功实体
     */
    public class ResetCredential : QuecBaseModel {
        var pk: String? = null
        var dk: String? = null
        var resetCredentials: String? = null
    }

    /**
     * 重置失败实体
     */
    public class FailedResetCredential : QuecBaseModel {
        var pk: String? = null
        var dk: String? = null
        var msg: String? = null
    }
}
