/*
 * Forwards a high-frequency reporting request to the command repository with the device identity,
 * channel, send mode and transport flags, and returns the repository's Result unchanged.
 */
package com.example.a5s.ui.xml

import androidx.compose.runtime.State
import com.example.a5s.quec.CachedTsl
import com.example.a5s.quec.QuecDeviceCommandRepository
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotDataSendMode

private suspend fun launchHighFrequencyReport(
    commandRepo: QuecDeviceCommandRepository,
    productKey: String,
    deviceKey: String,
    resolvedChannelId: String,
    sendMode: QuecIotDataSendMode,
    cachedTsl: State<CachedTsl?>,
    useChannelTransport: Boolean,
    useHttpTransport: Boolean,
): Result<Map<String, Any>> {
    // The TSL state is read once here, so later changes to it do not affect this request; a null
    // value is passed on as is.
    return commandRepo.enableHighFrequencyReporting(
        productKey = productKey,
        deviceKey = deviceKey,
        channelId = resolvedChannelId,
        sendMode = sendMode,
        cachedTsl = cachedTsl.value,
        sendChannel = useChannelTransport,
        sendHttp = useHttpTransport,
    )
}
