/*
 * Receives each OTA state change as a QuecOTAStateModel through onCall.
 */
package com.galrenex.sdk.ota.upgrade.v2

import com.galrenex.sdk.ota.upgrade.entry.QuecOTAStateModel

interface QuecOnOtaStateChangeListener{
    fun onCall(state:QuecOTAStateModel)
}
