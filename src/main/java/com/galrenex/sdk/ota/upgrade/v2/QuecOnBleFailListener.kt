/*
 * Called with pk and dk when a Bluetooth OTA fails, and returns a Boolean.
 */
package com.galrenex.sdk.ota.upgrade.v2

interface QuecOnBleFailListener {
    fun onBleOtaFail(pk: String, dk: String): Boolean
}
