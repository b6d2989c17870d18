/*
 * Logs scan failures and stops the broadcast only when the error message exactly matches the
 * Bluetooth-disabled text.
 */
package com.galrenex.sdk.iot.channel.kit.chanel

private object StartScanErrorHandler : ((Throwable) -> Unit) {
    override fun invoke(error: Throwable) {
        QuecBleChannelManagerEx.log("scan fail: $error")
        if (error.message == "Bluetooth disabled (code 1)") {
            QuecBleChannelManagerEx.stopBroadcast()
        }
    }
}

internal val startScanErrorCallback: (Throwable) -> Unit = StartScanErrorHandler
