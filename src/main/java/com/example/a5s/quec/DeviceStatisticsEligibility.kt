package com.example.a5s.quec

import com.example.a5s.iot.model.Device

fun canDeviceParticipateInStatistics(device: Device): Boolean {
    // Both keys must be non-blank, since null or blank keys cannot identify a device for
    // statistics.
    if (device.productKey.isNullOrBlank() || device.deviceKey.isNullOrBlank()) {
        return false
    }

    // Only Wi-Fi provisioned or cloud-backed devices count toward statistics.
    return device.wifiProvisioned || device.isCloudBacked
}
