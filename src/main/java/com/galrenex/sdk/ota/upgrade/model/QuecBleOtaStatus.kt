/*
 * Gives each BLE OTA stage a fixed Int value, from plan issued (1) through download and update,
 * ending at update success (11) or failure (12).
 */
package com.galrenex.sdk.ota.upgrade.model

enum class QuecBleOtaStatus(val value: Int) {
    CODE_PLAN_ISSUED(1),
    CODE_CONFIRM_UPGRADE(2),
    CODE_CONFIRM_NOT_UPGRADE(3),
    CODE_WAITING_DOWNLOAD(4),
    CODE_DOWNLOADING(5),
    CODE_DOWNLOAD_FAILED(6),
    CODE_DOWNLOAD_TOKEN_EXPIRED(7),
    CODE_DOWNLOAD_SUCCESSFUL(8),
    CODE_UPDATING(9),
    CODE_WAIT_MODULE_RESPONSE(10),
    CODE_UPDATE_SUCCESSFUL(11),
    CODE_UPDATE_FAILED(12)
}
