/*
 * Pure checks on a device's capability mask, verify flag, online status and timestamps decide
 * whether it is BLE-only, BLE-bound, or allowed cloud control.
 */
package com.galrenex.basic.common.utils

object QuecDeviceUtil {
    @JvmStatic
    fun isOnlyBle(capabilityMask: Int, verify: String?): Boolean {
        // True when bit 0x04 is set and verify is "0", or when the mask is exactly 0x04.
        return ((capabilityMask and 0x04) == 0x04 && verify == "0") || capabilityMask == 0x04
    }

    @JvmStatic
    fun isBleBindState(
        capabilityMask: Int,
        verify: String?,
        onlineStatus: Int,
        lastOfflineTime: Long?,
        bindingTime: Long?,
        networkConfigurationAfterBinding: Int?,
        isNative: Int
    ): Boolean {
        if (isNative != 1) {
            return false
        }
        if (networkConfigurationAfterBinding != null && networkConfigurationAfterBinding == 0) {
            return false
        }
        if ((capabilityMask and 0x01) != 0x01) {
            return false
        }
        if (verify == "0") {
            return true
        }
        if ((capabilityMask and 0x04) != 0x04) {
            return false
        }
        // Example: offline, lastOfflineTime 100 and bindingTime 200 give 100 - 200 < 0, so the
        // result is true.
        return lastOfflineTime != null
                && bindingTime != null
                && onlineStatus <= 0
                && lastOfflineTime - bindingTime < 0L
    }

    @JvmStatic
    fun isAllowCloudControl(
        capabilityMask: Int,
        verify: String?,
        onlineStatus: Int,
        lastOfflineTime: Long?,
        bindingTime: Long?,
        isNative: Int
    ): Boolean {
        if (isNative != 1) {
            return true
        }
        if (capabilityMask == 0x04) {
            return false
        }
        if (verify == "0") {
            return false
        }
        if ((capabilityMask and 0x04) != 0x04) {
            return true
        }
        // The final test is the negation of isBleBindState's last test, so the same inputs that
        // make that test true here return false.
        return lastOfflineTime == null
                || bindingTime == null
                || onlineStatus > 0
                || lastOfflineTime - bindingTime >= 0L
    }


}
