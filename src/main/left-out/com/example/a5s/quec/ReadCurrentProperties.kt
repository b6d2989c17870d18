/*
 * Reads current properties over a channel, with logging at each step. After a successful read it
 * records the request time, so later calls within snapshotIntervalMs are skipped unless forced.
 */
package com.example.a5s.quec

import android.util.Log
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotDataSendMode

internal suspend fun readCurrentProperties(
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
    // An empty list, unlike null, means no ids were requested.
    if (preferredIds != null && preferredIds.isEmpty()) {
        Log.d(repository.tag, "readCurrentProperties skipped channel=$channelId reason=empty_preferred_ids")
        return Result.success(Unit)
    }
    val models = repository.buildReadModels(cachedTsl, preferredIds)
    if (models.isEmpty()) {
        return Result.failure(IllegalStateException("no readable payload"))
    }
    // Models without a code are left out of the log line; they are still sent.
    val codes = models.mapNotNull { it.code }
    Log.d(repository.tag, "readCurrentProperties channel=$channelId force=$force codes=${codes.joinToString()}")
    if (!force && repository.isRecentlyRequested(repository.snapshotReadAt, channelId, repository.snapshotIntervalMs)) {
        Log.d(repository.tag, "readCurrentProperties skipped channel=$channelId interval=${repository.snapshotIntervalMs}ms")
        return Result.success(Unit)
    }
    return repository.readDataModelsByChannel(channelId, models, sendMode).also {
        if (it.isSuccess) {
            // Failed reads are not recorded, so the next call can retry at once.
            repository.markRequested(repository.snapshotReadAt, channelId)
        }
    }
}
