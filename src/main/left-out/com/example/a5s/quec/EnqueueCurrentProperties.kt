/*
 * Queues a read of current properties through the repository. It returns success without sending
 * when the id list is explicitly empty, or when the channel was read within the snapshot interval
 * and force is off.
 */
package com.example.a5s.quec

import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotDataSendMode

internal suspend fun enqueueCurrentProperties(
    channelId: String,
    preferredIds: List<Int>?,
    repository: QuecDeviceCommandRepository,
    cachedTsl: CachedTsl?,
    force: Boolean,
    sendMode: QuecIotDataSendMode
): Result<Unit> {
    if (channelId.isBlank()) {
        return Result.failure(IllegalArgumentException("channelId is blank"))
    }
    // A null list means no id filter, while an empty list means there is nothing to read.
    if (preferredIds != null && preferredIds.isEmpty()) {
        return Result.success(Unit)
    }
    val models = repository.buildReadModels(cachedTsl, preferredIds)
    if (models.isEmpty()) {
        return Result.failure(IllegalStateException("no readable payload"))
    }
    if (!force && repository.isRecentlyRequested(
            repository.snapshotReadAt,
            channelId,
            repository.snapshotIntervalMs
        )
    ) {
        return Result.success(Unit)
    }
    return repository.enqueueReadDataModelsByChannel(channelId, models, sendMode)
}
