/*
 * Sends one command that switches a device to high-frequency reporting, optionally followed by a
 * user_operation write, over a channel, HTTP, or both. enableHighFrequencyReporting checks
 * throttling through the repository unless forced, then reads the report property's code,
 * identifier and data type from cachedTsl, with fallbacks for each. sendPayload tries the channel
 * and the data-model HTTP send. It tries a raw HTTP property send only when the HTTP send fails,
 * and a single success from any route counts as success. Only the report send decides the returned
 * Result; a failed user_operation send is only logged.
 */
package com.example.a5s.quec

import android.util.Log
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotDataSendMode
import com.galrenex.sdk.iot.channel.kit.model.QuecIotDataPointsModel

internal suspend fun enableHighFrequencyReporting(
    sendChannel: Boolean,
    sendHttp: Boolean,
    productKey: String,
    deviceKey: String,
    force: Boolean,
    repository: QuecDeviceCommandRepository,
    cachedTsl: CachedTsl,
    includeUserOperation: Boolean,
    channelId: String?,
    sendMode: QuecIotDataSendMode,
): Result<Map<String, Any>> {
    // With both transports off, this fails at once, before the throttle check or any send.
    if (!sendChannel && !sendHttp) return Result.failure(IllegalArgumentException("no transport enabled"))

    val identity = "${productKey}_${deviceKey}"
    if (!force) {
        repository.run {
            // When the repository reports this identity as throttled, the function returns success
            // with a fixed map and sends nothing; force skips this check.
            if (isThrottled(highFrequencyReportAt, identity, highFrequencyIntervalMs)) {
                Log.d(tag, "enableHighFrequencyReporting skipped identity=$identity interval=${highFrequencyIntervalMs}ms")
                // This labelled return leaves the whole function, not just the run block.
                return@enableHighFrequencyReporting Result.success(mapOf("high_frequency_report_lab" to "2"))
            }
        }
    }

    val reportProp = findFirstProperty(cachedTsl, V3000_HIGH_FREQUENCY_REPORT_CODES)
    // A missing or blank code falls back to the first listed code, and an id that is null or at
    // most 0 falls back to 100. So a property with id 0 and code "" is sent as identifier 100 with
    // the first code.
    val reportCode = reportProp?.code?.takeIf { it.isNotBlank() } ?: V3000_HIGH_FREQUENCY_REPORT_CODES.first()
    val reportIdentifier = reportProp?.id?.takeIf { it > 0 } ?: 100
    val reportDataModels = listOf(
        repository.buildSingleDataModel(
            identifier = reportIdentifier,
            code = reportCode,
            dataType = semanticDataTypeOrDefault(reportProp, "ENUM"),
            value = "2",
        ),
    )
    val reportProps = mapOf(reportCode to "2")
    val reportResult = sendPayload(
        sendChannel = sendChannel,
        sendHttp = sendHttp,
        channelId = channelId,
        repository = repository,
        productKey = productKey,
        deviceKey = deviceKey,
        mode = sendMode,
        list = reportDataModels,
        map = reportProps,
    )

    // The lookup runs even when includeUserOperation is false.
    val userOperationProp = findWritableProperty(cachedTsl, "user_operation")
    if (includeUserOperation && userOperationProp != null) {
        val userIdentifier = userOperationProp.id?.takeIf { it > 0 } ?: 101
        val userCode = userOperationProp.code?.takeIf { it.isNotBlank() } ?: "user_operation"
        val userDataModels = listOf(
            repository.buildSingleDataModel(
                identifier = userIdentifier,
                code = userCode,
                dataType = semanticDataTypeOrDefault(userOperationProp, "ENUM"),
                value = "1",
            ),
        )
        // allowHttp = true sends over HTTP even when sendHttp is false. No map is passed, so the
        // raw fallback receives an empty map.
        val userResult = sendPayload(
            sendChannel = sendChannel,
            sendHttp = sendHttp,
            channelId = channelId,
            repository = repository,
            productKey = productKey,
            deviceKey = deviceKey,
            mode = sendMode,
            list = userDataModels,
            allowHttp = true,
        )
        if (userResult.isFailure) {
            Log.w(repository.tag, "enableHighFrequencyReporting user_operation failed identity=$identity msg=${userResult.exceptionOrNull()?.message}")
        }
    }

    // Returns reportProps, which is the same map sendPayload returns on success.
    return if (reportResult.isSuccess) {
        Result.success(reportProps)
    } else {
        Result.failure(reportResult.exceptionOrNull() ?: RuntimeException("enableHighFrequencyReporting failed"))
    }
}

private suspend fun sendPayload(
    sendChannel: Boolean,
    sendHttp: Boolean,
    channelId: String?,
    repository: QuecDeviceCommandRepository,
    productKey: String,
    deviceKey: String,
    mode: QuecIotDataSendMode,
    list: List<QuecIotDataPointsModel.DataModel>,
    map: Map<String, Any> = emptyMap(),
    allowChannel: Boolean = sendChannel,
    allowHttp: Boolean = sendHttp,
): Result<Map<String, Any>> {
    var channelResult: Result<Unit>? = null
    if (allowChannel) {
        // A null or blank channel id skips the channel send silently, so channelResult stays null.
        val cid = channelId?.takeIf { it.isNotBlank() }
        if (cid != null) channelResult = repository.sendDataModelsByChannel(cid, list, mode)
    }
    var httpResult: Result<Unit>? = null
    if (allowHttp) httpResult = repository.sendDataModelsByHttp(productKey, deviceKey, list)
    // Fall back to raw HTTP properties only when the data-model HTTP send failed
    var rawResult: Result<Map<String, Any>>? = null
    // The raw fallback runs only after an HTTP send that was tried and failed. Items that
    // toHttpPayloadItem maps to null are dropped.
    if (allowHttp && httpResult?.isFailure == true) {
        rawResult = repository.sendRawHttpProperties(productKey, deviceKey, list.mapNotNull(repository::toHttpPayloadItem), map)
    }
    if (channelResult?.isSuccess == true || httpResult?.isSuccess == true || rawResult?.isSuccess == true) {
        return Result.success(map)
    }
    // The message joins the failure messages of each route that was tried. For example, a channel
    // "timeout" and an HTTP "500" give "channel=timeout | http=500".
    val reason = listOf(
        channelResult?.exceptionOrNull()?.message?.let { "channel=$it" },
        httpResult?.exceptionOrNull()?.message?.let { "http=$it" },
        rawResult?.exceptionOrNull()?.message?.let { "raw=$it" },
    ).filter { it != null }.joinToString(" | ")
    // If no route was tried, for example a blank channel id with HTTP disabled, the reason is
    // empty and the generic message is used.
    return Result.failure(RuntimeException(reason.ifBlank { "enableHighFrequencyReporting failed" }))
}
