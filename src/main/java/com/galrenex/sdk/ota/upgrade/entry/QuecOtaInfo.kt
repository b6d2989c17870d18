/*
 * Holds an over-the-air upgrade plan for one device as mutable data classes: the plan has an
 * optional list of component versions, and each component lists its files.
 */
package com.galrenex.sdk.ota.upgrade.entry

import com.galrenex.basic.common.entity.QuecBaseModel

data class QuecOtaInfo(
    var productKey: String,
    var deviceKey: String,
    var upgradeVersionInfo: String,
    var planId: Long,
    var planName: String,
    var comVerList: List<ComVer>?,
    var deviceStatus: Int,
    var userConfirmStatus: Int?,
    var productIcon: String?,
    var deviceName: String?
): QuecBaseModel {
    /**
     * Unlike the plan's nullable comVerList, fileList here is non-null.
     */
    data class ComVer(
        var sort: Int,
        var comNo: String,
        var comType: Int,
        var cver: String,
        var tver: String,
        var versionInfo: String,
        var fileList: List<File>
    ): QuecBaseModel

    /**
     * Inside QuecOtaInfo, the name File resolves to this class rather than java.io.File, so
     * ComVer's fileList holds these records.
     */
    data class File(
        var updIndex: Int,
        var fileName: String,
        var filePath: String,
        var fileSize: Long,
        var fileSha256: String,
        var localPath: String,
    ): QuecBaseModel
}
