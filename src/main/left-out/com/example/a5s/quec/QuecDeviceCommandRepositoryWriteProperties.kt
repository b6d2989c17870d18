/*
 * Writes a code/value map to one device when the caller may lack a channel id or a loaded thing
 * model. It falls back to the thing model cached for the product key and to a channel id built as
 * productKey_deviceKey. The channel is used only when the controller reports the device online,
 * and HTTP is used when the device is offline or the channel fails. On success it returns the
 * values as converted into models, keyed by code.
 */
package com.example.a5s.quec

import android.util.Log
import com.galrenex.app.device.utils.CacheTSLModel
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotDataSendMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun QuecDeviceCommandRepository.writeProperties(
    productKey: String,
    deviceKey: String,
    cachedTsl: CachedTsl?,
    values: Map<String, Any?>,
    channelId: String?,
): Result<Map<String, Any?>> = withContext(Dispatchers.IO) {
    if (productKey.isBlank() || deviceKey.isBlank()) {
        return@withContext Result.failure(IllegalArgumentException("device identity is blank"))
    }

    // A cachedTsl passed in wins over the cache, and saveModelsToMap runs for the product key on
    // every call that gets this far.
    val tsl = cachedTsl ?: TslCacheStore.get(productKey)
       ?: return@withContext Result.failure(IllegalStateException("tsl cache is missing"))

    CacheTSLModel.saveModelsToMap(productKey)

    val models = buildWriteModels(tsl, values)
    if (models.isEmpty()) {
        return@withContext Result.failure(
            IllegalArgumentException("no writable payload for ${values.keys.joinToString(",")}")
        )
    }

    // Keys are model codes with their converted values, so "1" written to an INT property comes
    // back as 1L. A null code maps to an empty key.
    val normalizedValues = models.associate { model ->
        (model.code ?: "") to toReadableValue(model)
    }

    // For example, product "pk" and device "dk" give the channel id "pk_dk".
    val normalizedChannelId = channelId?.takeIf { it.isNotBlank() } ?: "${productKey}_${deviceKey}"
    val onlineState = runCatching { controller.getOnlineState(normalizedChannelId) }.getOrDefault(0)
    Log.d(
        tag,
        "writeProperties pk=$productKey dk=$deviceKey channel=$normalizedChannelId onlineState=$onlineState payload=${describe(models)}"
    )

    // Try the device channel first when the device is online; fall back to HTTP otherwise.
    var channelResult: Result<Unit>? = null
    // An online state of 0 or below, including a lookup that threw, skips the channel entirely.
    if (onlineState > 0) {
        channelResult = sendDataModelsByChannel(normalizedChannelId, models, QuecIotDataSendMode.QuecIotDataSendModeAuto)
        if (channelResult.isSuccess) return@withContext Result.success(normalizedValues)
        channelResult.exceptionOrNull()?.let {
            Log.w(
                tag,
                "writeProperties channel fallback to http pk=$productKey dk=$deviceKey channel=$normalizedChannelId msg=${it.message}"
            )
        }
    }

    val httpResult = sendDataModelsByHttp(productKey, deviceKey, models)
    if (httpResult.isSuccess) return@withContext Result.success(normalizedValues)

    // Joins whichever messages exist, e.g. "channel=A | http=B" after both fail, or only the http
    // part when the channel was skipped. With no messages, the generic text is used.
    val finalMsg = buildList {
        channelResult?.exceptionOrNull()?.message?.let { add("channel=$it") }
        httpResult.exceptionOrNull()?.message?.let { add("http=$it") }
    }.joinToString(" | ").ifBlank { "writeProperties failed" }

    Result.failure(RuntimeException(finalMsg))
}
