/*
 * Carries one BLE OTA package's device keys, target version, description, file location, size,
 * signature and plan id.
 */
package com.galrenex.sdk.ota.upgrade.model

data class QuecBleOtaInfo(
    var pk: String,
    var dk: String,
    var targetVersion: String,
    var componentNo: String,
    var desc: String,
    var fileName: String,
    var fileUrl: String,
    var fileSize: Int,
    var fileSign: String,
    var planId: Int)
