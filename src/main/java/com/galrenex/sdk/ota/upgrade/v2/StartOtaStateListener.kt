/*
 * Forwards every OTA state to all registered listeners on the main thread and, when not cloud
 * online, moves on to the next Bluetooth OTA once an upgrade ends.
 */
package com.galrenex.sdk.ota.upgrade.v2

import com.galrenex.basic.common.utils.QuecThreadUtil
import com.galrenex.sdk.ota.upgrade.entry.QuecOTAStateModel

class StartOtaStateListener(private val isCloudOnline: Boolean) : QuecOnOtaStateChangeListener {

    override fun onCall(state: QuecOTAStateModel) {

        QuecThreadUtil.RunMainThread {
            QuecOtaManager.listenerList.forEach {
                it.onCall(state)
            }
        }

        // Success, failure and expiry count as finished here; each one calls checkNextBleOta only
        // on the offline path.
        if (!isCloudOnline && (state.state == QuecOTAStateModel.QuecOTAState.QuecOTAUpgradeSuccess || state.state == QuecOTAStateModel.QuecOTAState.QuecOTAUpgradeFailure || state.state == QuecOTAStateModel.QuecOTAState.QuecOTAUpgradeExpired)) {
            QuecOtaManager.checkNextBleOta()
        }

    }

}
