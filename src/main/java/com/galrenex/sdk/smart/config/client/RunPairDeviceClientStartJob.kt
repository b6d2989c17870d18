/*
 * Runs the pairing steps that match the device's active binding mode on a RunPairDeviceClient,
 * then marks the pairing as successful and logs the elapsed time.
 */
package com.galrenex.sdk.smart.config.client

import com.galrenex.basic.queclog.QLog
import kotlin.jvm.internal.Ref

/**
 * 启动正常流程
 * @param isSuccess 流程完成后置为 true
 * @receiver RunPairDeviceClient
 */
internal suspend fun RunPairDeviceClient.startJob(isSuccess: Ref.BooleanRef) {
    val startTime = System.currentTimeMillis()
    pairingClient.setAddMode(pairDevice.activeBindingMode)
    // 1: 仅绑定, 2: 先绑定后配网, 3: 先配网后绑定
    when (pairDevice.activeBindingMode) {
        1 -> {
            bind()
        }
        2 -> {
            bindAndNetConfig(
            )
        }
        3 -> {
            netConfigAndBind(
            )
        }
    }
    // Reached only if the selected step returns without throwing, so an exception leaves both
    // success flags unset.
    isSuccess.element = true
    pairSuccess = true
    QLog.i("ble bind use time: " + (System.currentTimeMillis() - startTime) + "ms")
}
