/*
 * Carries a reset result as two nullable lists, successList and failList, which hold the same
 * nested per-device entry type.
 */
package com.galrenex.app.device.bean

import com.galrenex.basic.common.entity.QuecBaseModel

/**
 * @title: 蓝牙纯设备清除凭证
 */
data class QuecPureBtResetModel(
    val successList: MutableList<QuecPureBtResetCredentialsModel>? = null,
    val failList: MutableList<QuecPureBtResetCredentialsModel>? = null
) : QuecBaseModel {

    /**
     * Per-device entry: pk and dk are required, while resetCredentials and msg default to null.
     */
    data class QuecPureBtResetCredentialsModel(
        val pk: String,
        val dk: String,
        val resetCredentials: String? = null,
        val msg: String? = null
    ) : QuecBaseModel
}
