/*
 * Contract for one OTA client: set up with init, started and stopped, queried for state and info,
 * watched through a listener, and released.
 */
package com.galrenex.sdk.ota.upgrade.v2

import com.galrenex.sdk.ota.upgrade.entry.QuecOTAStateModel
import com.galrenex.sdk.ota.upgrade.entry.QuecOtaInfo

interface QuecOtaClientApi {

    fun init(info: QuecOtaInfo)
    fun start()
    fun stop()
    fun getOtaState():QuecOTAStateModel
    fun setListener(listener:QuecOnOtaStateChangeListener)
    fun getInfo():QuecOtaInfo
    fun release()

    fun setCustomUpgrade(enable: Boolean)
}
