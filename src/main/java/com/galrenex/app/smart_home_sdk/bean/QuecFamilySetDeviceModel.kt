/*
 * Groups per-device records into a success list and a fail list; each record names a family, an
 * old and a new room ID, and the device.
 */
package com.galrenex.app.smart_home_sdk.bean

import com.galrenex.basic.common.entity.QuecBaseModel

/**
 * Both lists are read-only vals that default to null, so a missing list has to be handled apart
 * from an empty one.
 */
data class QuecFamilySetDeviceModel(val successList: List<QuecFamilySetDeviceListModel>? = null,
                                    val failList: List<QuecFamilySetDeviceListModel>? = null):QuecBaseModel {
    /**
     * The same record type fills both lists, so which list holds a record, not any of its fields,
     * is what tells success from failure.
     */
    data class QuecFamilySetDeviceListModel(
        /**
         * 家庭的唯一类型标识ID
         */
        var fid: String? = null,
        /**
         * 旧房间管理唯一类型标识ID
         */
        var oldFrid: String? = null,
        /**
         * 新房间管理唯一类型标识ID
         */
        var newFrid: String? = null,
        /**
         * 产品的唯一标识Key
         */
        var pk: String? = null,
        /**
         * 设备的唯一标识Key
         */
        var dk: String? = null,
        /**
         * 设备名称
         */
        var deviceName: String? = null,
        /**
         * 设备分享唯一标识
         */
        var shareCode: String? = null,
        /**
         * 是否是常用设备，true表示是
         */
        var isCommonUsed: Boolean? = null,
        var msg: String? = null
    ):QuecBaseModel
}
