/*
 * Clears the Bluetooth upgrade state for the given entries, then runs the callback on the main
 * thread after clearing returns.
 */
package com.galrenex.sdk.ota.upgrade.v2

import com.galrenex.basic.common.utils.QuecThreadUtil
import com.galrenex.sdk.ota.upgrade.entry.QuecOtaInfo

/**
 * 清除蓝牙升级中的状态
 */
internal suspend fun clearBleUpdateAndNotify(
    list: List<QuecOtaInfo>,
    callback: () -> Unit
) {
    QuecOtaManager.clearBleUpdateState(list)
    QuecThreadUtil.RunMainThread() {
        callback.invoke()
    }
}
