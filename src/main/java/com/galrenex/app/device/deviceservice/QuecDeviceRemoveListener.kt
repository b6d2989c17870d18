/*
 * Callback for a removed device, given by its keys and an isInit flag.
 */
package com.galrenex.app.device.deviceservice

interface QuecDeviceRemoveListener {
    fun onRemove(productKey: String?, deviceKey: String?, isInit: Boolean)
}
