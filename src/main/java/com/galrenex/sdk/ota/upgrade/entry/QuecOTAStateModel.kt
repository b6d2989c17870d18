/*
 * Holds a snapshot of one device's upgrade: state, channel, failure code, progress and the raw
 * status and confirmation codes. Every field is a var, so it can change after construction.
 */
package com.galrenex.sdk.ota.upgrade.entry

import com.galrenex.sdk.ota.upgrade.api.IQuecOtaManager

data class QuecOTAStateModel(
    var state: QuecOTAState, var channelMode: QuecOTAChannelMode,
    var failCode: IQuecOtaManager.ErrorCode?, var progress: Double,
    var pk: String, var dk: String, var deviceStatus: Int, var userConfirmStatus: Int, var planId: Long
) {

    enum class QuecOTAState {
        QuecOTAUpgradeEmpty, /*空闲*/
        QuecOTAUpgradeWait, /*等待*/
        QuecOTAUpgrading, /*进度中*/
        QuecOTAUpgradeSuccess, /*通知固件升级完成*/
        QuecOTAUpgradeFailure, /*通知固件升级失败*/
        QuecOTAUpgradeExpired /*升级失效*/
    }

    enum class QuecOTAChannelMode {
        QuecOTAChannelUnknown, /*未知模式*/
        QuecOTAChannelCloud, /*走云*/
        QuecOTAChannelBle /*走ble*/
    }
}
