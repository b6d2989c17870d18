/*
 * Holds a discovered BLE device with its display data and binding settings. From activeBindingMode
 * and the device's version type it derives whether Wi-Fi must or may be configured.
 */
package com.galrenex.sdk.smart.config.api.bean

import com.galrenex.app.blesdk.v2.entry.QuecBleDevice

open class QuecPairDeviceBean(var bleDevice: QuecBleDevice, var deviceName: String?, var productName: String?, var productLogo: String?, var bindingMode: Int = 0, var activeBluetooth: Boolean = false, var bindingInfo: Int = 1, var activeBindingMode: Int = ACTIVE_BINDING_MODE_CONFIG_AND_BIND) {

    fun isNeedConfigWifi(): Boolean {
        return activeBindingMode == ACTIVE_BINDING_MODE_BIND_AND_CONFIG || activeBindingMode == ACTIVE_BINDING_MODE_CONFIG_AND_BIND
    }

    /**
     * V1 devices never scan, and V2 devices scan unless the mode is
     * ACTIVE_BINDING_MODE_CONFIG_AND_BIND (3): V2 with mode 2 gives true, V2 with mode 3 gives
     * false. Any other version always gives true.
     */
    fun isCanScanWifi(): Boolean {
        if(bleDevice.versionType == QuecBleDevice.VersionType.V1) {
            return false
        }
        return if (bleDevice.versionType == QuecBleDevice.VersionType.V2) {
            activeBindingMode != ACTIVE_BINDING_MODE_CONFIG_AND_BIND
        } else {
            true
        }
    }

    /**
     * Narrower than isNeedConfigWifi: mode 2 needs Wi-Fi, but only mode 3, the constructor
     * default, makes it mandatory.
     */
    fun isMustConfigNet() = activeBindingMode == ACTIVE_BINDING_MODE_CONFIG_AND_BIND

    companion object {
        const val ACTIVE_BINDING_MODE_BIND = 1
        const val ACTIVE_BINDING_MODE_BIND_AND_CONFIG = 2
        const val ACTIVE_BINDING_MODE_CONFIG_AND_BIND = 3
    }
}
