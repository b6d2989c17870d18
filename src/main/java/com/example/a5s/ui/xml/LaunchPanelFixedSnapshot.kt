/*
 * Asks the command repository to read current property values over the resolved channel, passing
 * the fixed snapshot ids as the preferred set, and returns its Result without further handling.
 */
package com.example.a5s.ui.xml

import com.example.a5s.quec.CachedTsl
import com.example.a5s.quec.QuecDeviceCommandRepository
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotDataSendMode

private suspend fun launchPanelFixedSnapshot(
    commandRepo: QuecDeviceCommandRepository,
    resolvedChannelId: String,
    resolvedTsl: CachedTsl,
    fixedSnapshotPropertyIds: List<Int>,
    sendMode: QuecIotDataSendMode,
): Result<Unit> {
    // Reads only the panel's fixed snapshot properties.
    return commandRepo.readCurrentProperties(
        channelId = resolvedChannelId,
        cachedTsl = resolvedTsl,
        preferredIds = fixedSnapshotPropertyIds,
        sendMode = sendMode,
    )
}
