/*
 * Turns property code/value maps into typed data-point models resolved against a cached thing
 * model, and sends them to one device either over its channel, through the lazily initialised
 * controller, or over HTTP. Writes try the channel first and fall back to HTTP. The high-frequency
 * request queues a snapshot read, then sends a fixed list of code flags over HTTP and afterwards
 * over the channel. Snapshot reads come in a form that waits for the device and a fire-and-forget
 * form. Two per-instance timestamp maps, locked on the map itself, throttle high-frequency
 * requests per channel or product and snapshot reads per channel, and each callback-based send is
 * wrapped so the coroutine resumes once with a Result.
 */
package com.example.a5s.quec

import android.os.SystemClock
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.galrenex.app.device.bean.BatchControlDevice
import com.galrenex.app.device.bean.DpsHttpExtraDataBean
import com.galrenex.app.device.bean.QuecBatchControlDeviceModel
import com.galrenex.app.device.bean.QuecBatchControlExtraModel
import com.galrenex.app.device.deviceservice.QuecDeviceControlService
import com.galrenex.app.device.iot.IotChannelController
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.sdk.iot.channel.kit.callback.IotResultCallback
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotDataSendMode
import com.galrenex.sdk.iot.channel.kit.model.QuecIotDataPointsModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.util.Locale
import kotlin.coroutines.resume

/**
 * Candidate codes in order of preference: findFirstProperty returns the property for the earliest
 * code in this list that the thing model contains, not the earliest property in the model.
 */
internal val V3000_HIGH_FREQUENCY_REPORT_CODES = listOf(
    "high_frequency_report_lab",
    "high_frequency_report",
    "high_frequency_reporting",
)

/**
 * Matching ignores case, so "High_Frequency_Report" finds "high_frequency_report". A null receiver
 * or an empty property list gives null, and when codes repeat the first in property order wins.
 */
private fun CachedTsl?.findProperty(code: String): CachedModelBasic? {
    return this?.properties.orEmpty().firstOrNull { it.code.equals(code, ignoreCase = true) }
}

/**
 * Tries the codes in list order and stops at the first hit. For example, with [a, b] where only b
 * exists it returns b's property; an empty list gives null.
 */
internal fun CachedTsl?.findFirstProperty(codes: List<String>): CachedModelBasic? {
    return codes.firstNotNullOfOrNull { code -> findProperty(code) }
}

/**
 * A property that is found by code but is not writable yields null, the same as a missing code, so
 * callers cannot tell the two cases apart.
 */
internal fun CachedTsl?.findWritableProperty(code: String): CachedModelBasic? {
    return findProperty(code)?.takeIf { it.isWritableProperty() }
}

/**
 * A blank data type falls back as well as a null one, so a dataType of " " returns defaultType.
 */
internal fun CachedModelBasic?.semanticDataTypeOrDefault(defaultType: String): String {
    return this?.dataType?.takeIf { it.isNotBlank() } ?: defaultType
}

/**
 * Type must equal PROPERTY ignoring case, and subType must contain a W in either case. Subtypes
 * "RW" and "w" pass; "R" and a null subtype do not.
 */
private fun CachedModelBasic.isWritableProperty(): Boolean {
    return type.equals("PROPERTY", ignoreCase = true) &&
        subType?.contains("W", ignoreCase = true) == true
}

private fun <T, K> Iterable<T>.associateNotNull(transform: (T) -> Pair<K, Any?>?): Map<K, Any?> {
    return buildMap {
        for (element in this@associateNotNull) {
            val pair = transform(element) ?: continue
            put(pair.first, pair.second)
        }
    }
}

/**
 * Holds mutable throttle state, so calls share the throttle windows only when they use the same
 * instance.
 */
class QuecDeviceCommandRepository {

    /**
     * One entry parsed from a STRUCT property's specsJson; children holds that entry's own nested
     * specs array and is empty when it has none.
     */
    private data class ChildSpec(
        val id: Int,
        val code: String,
        val dataType: String,
        val children: List<ChildSpec> = emptyList()
    )

    private val tag = "QuecDeviceCommandRepo"
    /**
     * Maps the throttle key (channelId, or productKey when there is no channel) to the
     * elapsedRealtime of the last high-frequency request let through. Entries are overwritten and
     * never removed.
     */
    private val highFrequencyReportAt = LinkedHashMap<String, Long>()
    /**
     * Maps channelId to the elapsedRealtime of the last successful snapshot read or enqueue. Both
     * read methods share it, so either one suppresses the other inside the window.
     */
    private val snapshotReadAt = LinkedHashMap<String, Long>()
    /**
     * Windows in milliseconds, compared against differences of elapsedRealtime, which keeps
     * counting through deep sleep and ignores wall-clock changes.
     */
    private val highFrequencyIntervalMs = 10_000L
    private val snapshotIntervalMs = 2_000L
    private val gson = Gson()

    /**
     * Created on first use by any send or read, which also runs init() once. Later calls reuse the
     * initialised instance, and the default synchronized lazy keeps concurrent first uses on IO
     * threads from initialising it twice.
     */
    private val controller: IotChannelController by lazy {
        IotChannelController.getInstance().apply {
            init()
        }
    }

    /**
     * The returned map holds the masked channelId and this single code with the value exactly as
     * passed, not as converted.
     */
    suspend fun writeProperty(
        productKey: String,
        deviceKey: String,
        channelId: String,
        cachedTsl: CachedTsl,
        code: String,
        value: Any
    ): Result<Map<String, Any>> {
        // 单个属性控制同样统一走 writeProperties 发送。
        return writeProperties(productKey, deviceKey, channelId, cachedTsl, mapOf(code to value))
    }

    /**
     * Asks the device to report a fixed set of codes at high frequency. Without force, a second
     * call for the same key within 10 s returns success with skipped=true and sends nothing. The
     * window starts when a call is let through, so a call that later fails still blocks repeats
     * for 10 s. sendHttp and sendChannel choose the transports; with both off, only the snapshot
     * read and the throttle take effect.
     */
    suspend fun enableHighFrequencyReporting(
        productKey: String,
        deviceKey: String,
        channelId: String? = null,
        sendMode: QuecIotDataSendMode = QuecIotDataSendMode.QuecIotDataSendModeAuto,
        cachedTsl: CachedTsl? = null,
        force: Boolean = false,
        sendChannel: Boolean = true,
        sendHttp: Boolean = true,
        includeUserOperation: Boolean = false
    ): Result<Map<String, Any>> {
        return withContext(Dispatchers.IO) {
            // The throttle key is a non-blank channelId, otherwise productKey, so with a null or
            // blank channelId every device of the product shares one window.
            if (!force && isThrottled(
                    store = highFrequencyReportAt,
                    key = channelId?.takeIf { it.isNotBlank() } ?: productKey,
                    intervalMs = highFrequencyIntervalMs
                )
            ) {
                // The skipped result masks the channelId to its last six characters, e.g.
                // "abc123456789" becomes "***456789"; a null channelId gives an empty string.
                return@withContext Result.success(
                    linkedMapOf(
                        "channelId" to (channelId?.takeLast(6)?.let { "***$it" }.orEmpty()),
                        "skipped" to true
                    )
                )
            }
            // When channelId is given without a TSL (a panel whose channel is online before its
            // TSL loaded), the call fails. The enqueue result is ignored, so a failed snapshot
            // read does not stop the high-frequency request.
            channelId?.let {
                // preferredIds come from the default readable-code selection, so the queued read
                // covers the same properties that buildReadModels picks without ids. The read
                // shares snapshotReadAt with readCurrentProperties, and force also bypasses its 2
                // s window.
                enqueueCurrentProperties(
                    channelId = it,
                    cachedTsl = cachedTsl ?: return@withContext Result.failure(IllegalStateException("cachedTsl is null")),
                    preferredIds = buildReadModels(cachedTsl).map { model -> model.id },
                    sendMode = sendMode,
                    force = force
                )
            }
            // Each entry pairs a code with the flag 1, except time, which carries an empty string.
            // Their order here is the order of the HTTP payload array.
            val properties = buildList<Pair<String, Any>> {
                add("device_manual" to 1)
                add("host_packet_data_jdb" to 1)
                add("host_packet_data_jdb_us" to 1)
                add("host_packet_soc_us" to 1)
                add("host_packet_electric_percentage" to 1)
                add("host_packet_voltage_us" to 1)
                add("host_packet_current_us" to 1)
                add("host_packet_temp_us" to 1)
                add("battery_temp" to 1)
                add("charging_plate_temp" to 1)
                add("inverter_temp" to 1)
                add("ac_output_voltage_out" to 1)
                add("ac_output_frequency_out" to 1)
                add("ac_charging_power_ios" to 1)
                add("host_packet_status_us" to 1)
                add("led_status_hm_us" to 1)
                add("high_frequency_report" to 1)
                add("high_frequency_reporting" to 1)
                add("total_input_power" to 1)
                add("dc_input_total_power" to 1)
                add("dc_input_power" to 1)
                add("ac_input_total_power" to 1)
                add("ac_input_power" to 1)
                add("total_output_power" to 1)
                add("dc_output_total_power" to 1)
                add("dc_output_power" to 1)
                add("ac_output_total_power" to 1)
                add("ac_output_power" to 1)
                add("total_energy" to 1)
                add("pv_total_energy" to 1)
                add("solar_panel_power_generation" to 1)
                add("dc_input_total_energy" to 1)
                add("port_1_input_energy" to 1)
                add("port_2_input_energy" to 1)
                add("port_3_input_energy" to 1)
                add("port_4_input_energy" to 1)
                add("ac_input_total_energy" to 1)
                add("l1_ac_input_energy" to 1)
                add("ac_output_total_energy" to 1)
                add("l1_ac_output_energy" to 1)
                add("l2_ac_output_energy" to 1)
                add("l3_ac_output_energy" to 1)
                // includeUserOperation adds three codes before the two status codes, and they go
                // to both transports.
                if (includeUserOperation) {
                    add("auto_light_flag_as" to 1)
                    add("eco_quite_mode_as" to 1)
                    add("time" to "")
                }
                add("device_status_hm_us" to 1)
                add("device_status_hm" to 1)
            }
            // HTTP goes first whenever sendHttp is enabled; an HTTP failure returns before the
            // channel send is tried.
            if (sendHttp) {
                // Each item becomes {"property": code, "if_high": flag}. The normalized map,
                // returned as-is when HTTP succeeds, holds true only where the flag equals 1, so
                // time maps to false.
                val httpResult = sendRawHttpProperties(
                    productKey = productKey,
                    deviceKey = deviceKey,
                    payloadItems = properties.map { (property, isHigh) ->
                        linkedMapOf(
                            "property" to property,
                            "if_high" to isHigh
                        )
                    },
                    normalized = properties.associate { (property, isHigh) ->
                        property to (isHigh == 1)
                    }
                )
                if (httpResult.isFailure) return@withContext httpResult
            }
            if (sendChannel) {
                // A null channelId is rejected only here, after any HTTP send above has already
                // gone out. A blank one passes this point and is rejected by
                // sendDataModelsByChannel.
                val resolvedChannelId = channelId
                    ?: return@withContext Result.failure(IllegalArgumentException("channelId is blank"))
                // 按物模型把 code 解析成数据点 ID，再逐个构建下发模型。
                val highFrequencyPayload = properties.mapNotNull { (code, value) ->
                    val property = cachedTsl?.properties?.firstOrNull {
                        // Codes match the thing model case-insensitively; codes missing from
                        // cachedTsl, or whose id is null or not positive, are dropped silently.
                        // The flag is converted to each code's type as a write's value is, and
                        // codes whose type is STRUCT or ARRAY, which cannot carry it, are dropped.
                        // The channel payload can therefore be empty, which
                        // sendDataModelsByChannel rejects as a failure.
                        it.code.equals(code, ignoreCase = true)
                    } ?: return@mapNotNull null
                    // buildWriteModel converts the flag by type: 1 becomes true for BOOL, 1L for
                    // INT, DATE and ENUM, 1.0 for FLOAT and DOUBLE, and "1" for TEXT. The empty
                    // string for time survives only for TEXT.
                    buildWriteModel(property, value)
                }
                // Uses the caller's sendMode, unlike writeProperties, which always sends in Auto
                // mode.
                val result = sendDataModelsByChannel(
                    resolvedChannelId,
                    highFrequencyPayload,
                    sendMode
                )
                // The detailed failure from sendDataModelsByChannel, with its code, msg and
                // subCode, is dropped and replaced by this generic message.
                if (result.isFailure) {
                    return@withContext Result.failure(
                        IllegalStateException("Failed to send channel request")
                    )
                }
            }
            // The properties map echoes every requested flag, including those dropped from the
            // channel payload. sendMode is reported by enum name even when only HTTP was used.
            return@withContext Result.success(
                linkedMapOf(
                    "channelId" to (channelId?.takeLast(6)?.let { "***$it" }.orEmpty()),
                    "sendMode" to sendMode.name,
                    "properties" to properties.associate { it.first to it.second }
                )
            )
        }
    }

    // 写属性时统一构建 DataModel，通道发送失败时改走 HTTP。
    suspend fun writeProperties(
        productKey: String,
        deviceKey: String,
        channelId: String,
        cachedTsl: CachedTsl,
        values: Map<String, Any>
    ): Result<Map<String, Any>> = withContext(Dispatchers.IO) {
        // The returned map echoes these input values as given, not the values converted into
        // models.
        val sourceValues = values

        // Checked before resolution, so an empty request fails with its own message rather than
        // "Failed to resolve property ids".
        if (sourceValues.isEmpty()) {
            return@withContext Result.failure(IllegalStateException("values is empty"))
        }

        // Codes missing from the thing model, or with values that cannot convert to their type,
        // are dropped silently, and the write goes ahead with whatever resolves. For example, {a:
        // 1, unknown: 2} sends only a.
        val payload = buildWriteModels(cachedTsl, sourceValues)
        if (payload.isEmpty()) {
            return@withContext Result.failure(IllegalStateException("Failed to resolve property ids"))
        }

        // Always Auto mode. Any channel failure, including a blank channelId, retries the same
        // models over HTTP, and the channel error is then discarded.
        val channelResult = sendDataModelsByChannel(channelId, payload, QuecIotDataSendMode.QuecIotDataSendModeAuto)
        val sendResult = if (channelResult.isSuccess) {
            channelResult
        } else {
            sendDataModelsByHttp(productKey, deviceKey, payload)
        }

        // Result keys are channelId, masked to "***" plus its last six characters (a short id such
        // as "ab" gives "***ab"), followed by each input code. An input code named channelId would
        // replace the masked id.
        return@withContext sendResult.map {
            buildMap {
                put("channelId", channelId.takeLast(6).let { "***$it" })
                putAll(sourceValues)
            }
        }
    }

    /**
     * Requests the current values of the selected properties and suspends until the device
     * callback answers. Without force, it returns success without sending if the channel had a
     * successful read or enqueue within 2 s. Only a success restarts that window, so a failed read
     * can be retried at once. Unlike enqueueCurrentProperties, it does not reject a blank
     * channelId itself.
     */
    suspend fun readCurrentProperties(
        channelId: String,
        cachedTsl: CachedTsl,
        preferredIds: List<Int>? = null,
        sendMode: QuecIotDataSendMode = QuecIotDataSendMode.QuecIotDataSendModeAuto,
        force: Boolean = false
    ): Result<Unit> = withContext(Dispatchers.IO) {
        if (!force && isRecentlyRequested(
                store = snapshotReadAt,
                key = channelId,
                intervalMs = snapshotIntervalMs
            )
        ) {
            return@withContext Result.success(Unit)
        }

        // With preferredIds only those ids are read, so an empty list yields no models and the
        // call fails.
        val payload = buildReadModels(cachedTsl, preferredIds)
        if (payload.isEmpty()) {
            return@withContext Result.failure(IllegalStateException("No readable data model"))
        }

        readDataModelsByChannel(channelId, payload, sendMode)
            .onSuccess {
                markRequested(snapshotReadAt, channelId)
            }
    }

    /**
     * Uses the same throttle and model selection as readCurrentProperties but returns once readDps
     * has accepted the request, without waiting for the device. The 2 s window starts at that
     * hand-off, even if the device later reports a failure.
     */
    suspend fun enqueueCurrentProperties(
        channelId: String,
        cachedTsl: CachedTsl,
        preferredIds: List<Int>? = null,
        sendMode: QuecIotDataSendMode = QuecIotDataSendMode.QuecIotDataSendModeAuto,
        force: Boolean = false
    ): Result<Unit> = withContext(Dispatchers.IO) {
        // Checked before the throttle lookup, so a blank id never reads or writes a timestamp
        // entry.
        if (channelId.isBlank()) {
            return@withContext Result.failure(IllegalArgumentException("channelId is blank"))
        }

        if (!force && isRecentlyRequested(
                store = snapshotReadAt,
                key = channelId,
                intervalMs = snapshotIntervalMs
            )
        ) {
            return@withContext Result.success(Unit)
        }

        val payload = buildReadModels(cachedTsl, preferredIds)
        if (payload.isEmpty()) {
            return@withContext Result.failure(IllegalStateException("No readable data model"))
        }

        enqueueReadDataModelsByChannel(channelId, payload, sendMode)
            .onSuccess {
                markRequested(snapshotReadAt, channelId)
            }
    }

    /**
     * Posts payloadItems as one JSON array for a single device. On success it resumes with
     * normalized rather than anything taken from the reply, so the caller gets back what it asked
     * for.
     */
    private suspend fun sendRawHttpProperties(
        productKey: String,
        deviceKey: String,
        payloadItems: List<Map<String, Any>>,
        normalized: Map<String, Any> = emptyMap()
    ): Result<Map<String, Any>> = suspendCancellableCoroutine { continuation ->
        fun finish(result: Result<Map<String, Any>>) {
            // Guards against a second resume if the service invokes the callback again after the
            // coroutine has completed.
            if (!continuation.isCompleted) {
                continuation.resume(result)
            }
        }

        // Validation failures resume directly before any request is made; finish is needed only
        // for the asynchronous callback.
        if (productKey.isBlank() || deviceKey.isBlank()) {
            continuation.resume(Result.failure(IllegalArgumentException("device identity is blank")))
            return@suspendCancellableCoroutine
        }

        if (payloadItems.isEmpty()) {
            continuation.resume(Result.failure(IllegalArgumentException("payload is empty")))
            return@suspendCancellableCoroutine
        }

        // Items serialize in list order and in map insertion order, e.g.
        // [{"property":"device_manual","if_high":1},...].
        val payloadJson = gson.toJson(payloadItems)
        Log.d(
            tag,
            "sendRawHttpProperties pk=$productKey dk=$deviceKey http=$payloadJson"
        )

        QuecDeviceControlService.sendDataToDevicesByHttp(
            payloadJson,
            listOf(QuecBatchControlDeviceModel(productKey, deviceKey)),
            2,
            QuecBatchControlExtraModel(),
            QuecCallback { result ->
                if (result.isSuccess) {
                    finish(Result.success(normalized))
                } else {
                    finish(
                        Result.failure(
                            IllegalStateException("HTTP control failed: code=${result.code}, msg=${result.msg}")
                        )
                    )
                }
            }
        )
    }

    /**
     * HTTP path for typed models. It runs the same identity and emptiness checks as the raw
     * variant, converts each model to the string-valued HTTP form, and hands the continuation to
     * SendDataModelsByHttpCallback.
     */
    private suspend fun sendDataModelsByHttp(
        productKey: String,
        deviceKey: String,
        payload: List<QuecIotDataPointsModel.DataModel>
    ): Result<Unit> = suspendCancellableCoroutine { continuation ->
        if (productKey.isBlank() || deviceKey.isBlank()) {
            continuation.resume(Result.failure(IllegalArgumentException("device identity is blank")))
            return@suspendCancellableCoroutine
        }

        if (payload.isEmpty()) {
            continuation.resume(Result.failure(IllegalArgumentException("payload is empty")))
            return@suspendCancellableCoroutine
        }

        // toHttpCompatibleDataModel builds new models, so the caller's payload keeps its typed
        // values.
        val httpPayload = payload.map(::toHttpCompatibleDataModel)
        Log.d(
            tag,
            "writeDpsByHttp pk=$productKey dk=$deviceKey payload=${describe(httpPayload)}"
        )

        // Targets the one device named by productKey and deviceKey; the two remaining fields are
        // left blank.
        controller.writeDpsByHttp(
            httpPayload,
            listOf(
                BatchControlDevice(
                    productKey,
                    deviceKey,
                    "",
                    ""
                )
            ),
            2,
            DpsHttpExtraDataBean(),
            // A device listed in failureList refused the write, even when the reply says 200.
            SendDataModelsByHttpCallback(continuation)
        )
    }

    // 发送前校验 channelId 与载荷，并记录当前在线状态。
    private suspend fun sendDataModelsByChannel(
        channelId: String,
        payload: List<QuecIotDataPointsModel.DataModel>,
        sendMode: QuecIotDataSendMode
    ): Result<Unit> = suspendCancellableCoroutine { continuation ->
        if (channelId.isBlank()) {
            // Both checks resume before the controller is touched, so a blank id or an empty
            // payload never triggers the lazy controller init.
            continuation.resume(Result.failure(IllegalArgumentException("channelId is blank")))
            return@suspendCancellableCoroutine
        }

        if (payload.isEmpty()) {
            continuation.resume(Result.failure(IllegalArgumentException("payload is empty")))
            return@suspendCancellableCoroutine
        }

        // The online state is read only for the log line. A lookup that throws is logged as 0, and
        // the write proceeds either way.
        val onlineState = runCatching { controller.getOnlineState(channelId) }.getOrDefault(0)
        Log.d(
            tag,
            "writeDps channel=$channelId mode=$sendMode onlineState=$onlineState payload=${describe(payload)}"
        )

        // Each callback checks isCompleted, so the coroutine resumes at most once even if the
        // controller reports more than once.
        controller.writeDps(
            channelId,
            payload,
            sendMode,
            null,
            object : IotResultCallback<Any?> {
                override fun onSuccess(t: Any?) {
                    if (!continuation.isCompleted) {
                        continuation.resume(Result.success(Unit))
                    }
                }

                override fun onFail(result: QuecResult<Unit>) {
                    if (!continuation.isCompleted) {
                        continuation.resume(
                            Result.failure(
                                IllegalStateException(
                                    "Failed to send channel request: code=${result.code}, msg=${result.msg}, subCode=${result.subCode}"
                                )
                            )
                        )
                    }
                }
            }
        )
    }

    /**
     * Unlike the write path, it has no blank-id or empty-payload check. Callers fail on an empty
     * payload before getting here, and readCurrentProperties passes its channelId through
     * unchecked.
     */
    private suspend fun readDataModelsByChannel(
        channelId: String,
        payload: List<QuecIotDataPointsModel.DataModel>,
        sendMode: QuecIotDataSendMode
    ): Result<Unit> = suspendCancellableCoroutine { continuation ->
        val onlineState = runCatching { controller.getOnlineState(channelId) }.getOrDefault(0)
        Log.d(
            tag,
            "readDps channel=$channelId mode=$sendMode onlineState=$onlineState payload=${describe(payload)}"
        )

        controller.readDps(
            channelId,
            payload,
            sendMode,
            null,
            object : IotResultCallback<Any?> {
                override fun onSuccess(t: Any?) {
                    if (!continuation.isCompleted) {
                        continuation.resume(Result.success(Unit))
                    }
                }

                override fun onFail(result: QuecResult<Unit>) {
                    if (!continuation.isCompleted) {
                        continuation.resume(
                            Result.failure(
                                IllegalStateException(
                                    "Failed to read device status: code=${result.code}, msg=${result.msg}, subCode=${result.subCode}"
                                )
                            )
                        )
                    }
                }
            }
        )
    }

    // 只发起读取请求，不等待设备回包；失败时仅记录日志。
    private fun enqueueReadDataModelsByChannel(
        channelId: String,
        payload: List<QuecIotDataPointsModel.DataModel>,
        sendMode: QuecIotDataSendMode
    ): Result<Unit> {
        // Masked once up front, so the asynchronous failure log never prints the full channel id.
        val masked = redactedChannelId(channelId)
        // runCatching turns only a synchronous throw from readDps into a failure. A later onFail
        // is only logged and cannot change the success already returned.
        return runCatching {
            controller.readDps(
                channelId,
                payload,
                sendMode,
                null,
                object : IotResultCallback<Any?> {
                    override fun onSuccess(t: Any?) = Unit

                    override fun onFail(result: QuecResult<Unit>) {
                        Log.w(
                            tag,
                            "enqueueReadDps failed channel=$masked code=${result.code}, msg=${result.msg}, subCode=${result.subCode}"
                        )
                    }
                }
            )
        }
    }

    /**
     * Ids of six characters or fewer become just "***": "abc123" gives "***" while "abc1234" gives
     * "***bc1234". The inline masking in the result maps shows short ids in full instead.
     */
    private fun redactedChannelId(channelId: String): String {
        if (channelId.isBlank()) return ""
        return if (channelId.length > 6) "***${channelId.takeLast(6)}" else "***"
    }

    // 把 code/value 转成按 ID 写入的数据模型。
    private fun buildWriteModels(
        cachedTsl: CachedTsl,
        values: Map<String, Any>
    ): List<QuecIotDataPointsModel.DataModel> {
        // Looks up each code ignoring case, and the first match wins. A code whose model cannot be
        // built drops out, and the output keeps the map's iteration order.
        return values.mapNotNull { (code, value) ->
            val property = cachedTsl.properties.firstOrNull {
                it.code.equals(code, ignoreCase = true)
            }
            property?.let { buildWriteModel(it, value) }
        }
    }

    /**
     * Builds one typed model, or returns null when the property has a null or non-positive id or a
     * null or blank data type. Every return null inside apply leaves buildWriteModel itself,
     * because apply is inline, so a value that cannot convert discards the half-filled model.
     */
    private fun buildWriteModel(
        property: CachedModelBasic,
        value: Any?
    ): QuecIotDataPointsModel.DataModel? {
        val id = property.id ?: return null
        if (id <= 0) return null
        val dataType = property.dataType?.uppercase(Locale.ROOT).orEmpty()
        if (dataType.isBlank()) return null
        return QuecIotDataPointsModel.DataModel().apply {
            this.id = id
            this.code = property.code
            // The type is stored in transport form ("FLOAT" becomes "3"), while the when below
            // still switches on the uppercased name.
            this.dataType = toTransportDataType(dataType)

            // ARRAY and any other type fall to the else branch and yield null.
            when (dataType) {
                "BOOL" -> {
                    // Accepts booleans, numbers, and numeric or true/false strings. 2 and "2" give
                    // true, 0.5 gives false because toInt truncates, and "yes" gives null, which
                    // drops the property.
                    val bool = toBooleanValue(value) ?: return null
                    this.value = bool
                    this.stringValue = bool.toString()
                }

                "INT", "DATE", "ENUM" -> {
                    // Strings with a fraction are truncated, so "3.9" becomes 3; true and false
                    // become 1 and 0.
                    val long = toLongValue(value) ?: return null
                    this.value = long
                    this.stringValue = long.toString()
                }

                "FLOAT", "DOUBLE" -> {
                    // Booleans are not accepted here, so writing true to a FLOAT property drops
                    // it.
                    val double = toDoubleValue(value) ?: return null
                    this.value = double
                    this.stringValue = double.toString()
                }

                "TEXT" -> {
                    // Any value is accepted through toString and null becomes an empty string, so
                    // a TEXT property is never dropped.
                    val text = value?.toString() ?: ""
                    this.value = text
                    this.stringValue = text
                }

                "STRUCT" -> {
                    // The value must be a Map. Its keys are matched against child codes through
                    // toString, ignoring case, so non-string keys also work.
                    val map = value as? Map<*, *> ?: return null
                    val specs = parseChildSpecs(property.specsJson)
                    // Missing or unparsable specsJson drops the whole property.
                    if (specs.isEmpty()) return null
                    // Children come out in spec order. A child whose key is absent, maps to null,
                    // or whose value does not convert is left out. If no child survives, the value
                    // is an empty list, and stringValue stays unset for a STRUCT.
                    this.value = specs.mapNotNull { child ->
                        val childValue = map.entries.firstOrNull {
                            it.key.toString().equals(child.code, ignoreCase = true)
                        }?.value ?: return@mapNotNull null

                        // Each child is built recursively as if it were a top-level property, so a
                        // nested STRUCT resolves through its own re-encoded specs.
                        buildWriteModel(child.toCachedModelBasic(), childValue)
                    }
                }

                else -> return null
            }
        }
    }

    // HTTP 下发前把基础值统一转成字符串，并同步补齐 stringValue。
    private fun toHttpCompatibleDataModel(model: QuecIotDataPointsModel.DataModel): QuecIotDataPointsModel.DataModel {
        return QuecIotDataPointsModel.DataModel().apply {
            this.id = model.id
            this.code = model.code
            this.dataType = model.dataType
            // Scalars become their stringValue, so an INT built from 5 turns into "5". A value
            // without a stringValue uses toString, and nested STRUCT children are converted
            // recursively into a new list.
            this.value = when (val nestedValue = model.value) {
                is List<*> -> nestedValue.filterIsInstance<QuecIotDataPointsModel.DataModel>()
                    .map(::toHttpCompatibleDataModel)

                null -> model.stringValue
                else -> model.stringValue ?: nestedValue.toString()
            }
            // stringValue then mirrors the converted value. For a STRUCT it is the list's
            // toString; for a null value it stays the source stringValue.
            this.stringValue = when (val finalValue = this.value) {
                is String -> finalValue
                null -> model.stringValue
                else -> finalValue.toString()
            }
        }
    }

    // 读状态优先按传入的 ID 读取，否则按预设 code 过滤，都匹配不到时读取全部属性。
    private fun buildReadModels(
        cachedTsl: CachedTsl?,
        preferredIds: List<Int>? = null
    ): List<QuecIotDataPointsModel.DataModel> {
        val properties = cachedTsl?.properties.orEmpty()
        val base = when {
            preferredIds != null -> {
                // Keeps the order of preferredIds and repeats a model for a repeated id. Ids
                // matching no property are skipped, so neither an empty list nor ids that all miss
                // ever fall back to reading every property.
                preferredIds.mapNotNull { targetId ->
                    properties.firstOrNull { property -> property.id == targetId }
                }
            }

            else -> {
                val readableCodes = setOf(
                    "host_packet_data_jdb_us",
                    "host_packet_data_jdb",
                    "host_packet_soc_us",
                    "host_packet_electric_percentage",
                    "host_packet_voltage_us",
                    "host_packet_current_us",
                    "host_packet_temp_us",
                    "host_packet_status_us",
                    "battery_percentage_us",
                    "battery_percentage",
                    "battery_percent",
                    "rsoc",
                    "soc",
                    "remain_time_us",
                    "remain_time",
                    "remain_charging_time_us",
                    "remain_charging_time",
                    "charging_pack_data_jdb",
                    "total_input_power_io",
                    "total_input_power",
                    "total_output_power_out",
                    "total_output_power",
                    "dc_input_power_io",
                    "dc_input_total_power_io",
                    "dc_input_total_power",
                    "dc_input_power",
                    "ac_input_power_io",
                    "ac_input_total_power_io",
                    "ac_input_total_power",
                    "ac_input_power",
                    "ac_power",
                    "l1_ac_input_power_io",
                    "l1_ac_input_power",
                    "dc_data_input_hm_io",
                    "dc_data_input_hm",
                    "ac_data_input_hm_io",
                    "ac_data_input_hm",
                    "dc_data_output_hm_out",
                    "dc_data_output_hm",
                    "ac_data_output_hm_out",
                    "ac_data_output_hm",
                    "ups_status_hm",
                    "add_bat_status_hm",
                    "dc_switch_hm_out",
                    "dc_switch_hm",
                    "ac_switch_hm_out",
                    "ac_switch_switch",
                    "ac_switch_hm",
                    "ac_output_main_switch",
                    "led_status_hm_us",
                    "led_status_hm",
                    "eco_quite_mode_as",
                    "auto_light_flag_as",
                    "ups_start_charge_value_as",
                    "battery_temp",
                    "charging_plate_temp",
                    "inverter_temp",
                    "device_touch_locking_as",
                    "device_manual",
                    "ac_output_voltage_out",
                    "ac_output_voltage_io",
                    "ac_output_frequency_out",
                    "ac_output_frequency_io",
                    "noastime_io",
                    "device_status_hm_us",
                    "device_status_hm",
                    "machine_screen_light_as",
                    "ac_charging_power_ios",
                    "discharge_start_voltage_iaos",
                    "discharge_limiting_voltage_iaos",
                    "discharge_limiting_current_iaos",
                    "timing_off_as",
                    "ota_ots",
                    "high_frequency_report_lab",
                    "high_frequency_report",
                    "high_frequency_reporting",
                    "total_energy",
                    "pv_total_energy",
                    "generate_total_energy",
                    "solar_panel_power_generation",
                    "dc_input_total_energy",
                    "dc_input_total_energy_io",
                    "port_1_input_energy",
                    "port_1_input_energy_io",
                    "port_2_input_energy",
                    "port_2_input_energy_io",
                    "port_3_input_energy",
                    "port_3_input_energy_io",
                    "port_4_input_energy",
                    "port_4_input_energy_io",
                    "ac_input_total_energy",
                    "ac_input_total_energy_io",
                    "l1_ac_input_energy",
                    "l1_ac_input_energy_io",
                    "l2_ac_input_energy",
                    "l2_ac_input_energy_io",
                    "l3_ac_input_energy",
                    "l3_ac_input_energy_io",
                    "ac_output_total_energy",
                    "ac_output_total_energy_out",
                    "l1_ac_output_energy",
                    "l1_ac_output_energy_out",
                    "l2_ac_output_energy",
                    "l2_ac_output_energy_out",
                    "l3_ac_output_energy",
                    "l3_ac_output_energy_out"
                )

                // Membership is tested with any over the set because the comparison ignores case.
                // A null code is treated as empty and never matches.
                properties.filter { property ->
                    readableCodes.any { code ->
                        (property.code ?: "").equals(code, ignoreCase = true)
                    }
                }.ifEmpty { properties }
            }
        }

        // Applies the same id and data-type rules as buildWriteModel. Read models carry id, code
        // and transport type but no value.
        return base.mapNotNull { property ->
            val id = property.id ?: return@mapNotNull null
            if (id <= 0) return@mapNotNull null
            val dataType = property.dataType?.uppercase(Locale.ROOT).orEmpty()
            if (dataType.isBlank()) return@mapNotNull null
            QuecIotDataPointsModel.DataModel().apply {
                this.id = id
                this.code = property.code
                this.dataType = toTransportDataType(dataType)
            }
        }
    }

    /**
     * Returns an empty list for null, blank, malformed or non-array JSON, so a STRUCT write with
     * bad specs is dropped instead of throwing.
     */
    private fun parseChildSpecs(specsJson: String?): List<ChildSpec> {
        if (specsJson.isNullOrBlank()) return emptyList()
        val root = runCatching {
            gson.fromJson(specsJson, JsonElement::class.java)
        }.getOrNull() ?: return emptyList()
        if (!root.isJsonArray) return emptyList()

        // Array elements that are not objects, or that lack an id, code or dataType, are skipped
        // one by one.
        return root.asJsonArray.mapNotNull { element ->
            parseChildSpec(element.asJsonObjectOrNull())
        }
    }

    private fun parseChildSpec(obj: JsonObject?): ChildSpec? {
        if (obj == null) return null
        // asIntOrNull accepts an id given as a number or as a numeric string, and turns any
        // exception from asInt into null, which skips the entry.
        val id = obj.get("id")?.asIntOrNull() ?: return null
        val code = obj.get("code")?.asString?.takeIf { it.isNotBlank() } ?: return null
        val dataType = obj.get("dataType")?.asString?.takeIf { it.isNotBlank() } ?: return null

        // Nested specs are read recursively to any depth; a missing or non-array specs field gives
        // no children.
        val children = obj.get("specs")?.asJsonArrayOrNull()?.mapNotNull { element ->
            parseChildSpec(element.asJsonObjectOrNull())
        }.orEmpty()

        return ChildSpec(
            id = id,
            code = code,
            dataType = dataType,
            children = children
        )
    }

    /**
     * Re-encodes the child as a property with the literals "PROPERTY" and "RW". When it has
     * children, its specsJson lists those children and their children, and specs below the
     * grandchildren are not carried.
     */
    private fun ChildSpec.toCachedModelBasic(): CachedModelBasic {
        return CachedModelBasic(
            id,
            code,
            code,
            dataType,
            "",
            "PROPERTY",
            "RW",
            children.takeIf { it.isNotEmpty() }?.let { childSpecs ->
                Gson().toJson(
                    childSpecs.map { child ->
                        mapOf(
                            "id" to child.id,
                            "code" to child.code,
                            "dataType" to child.dataType,
                            "specs" to child.children.map { grandChild ->
                                mapOf(
                                    "id" to grandChild.id,
                                    "code" to grandChild.code,
                                    "dataType" to grandChild.dataType
                                )
                            }
                        )
                    }
                )
            }
        )
    }

    /**
     * Used for logging. A STRUCT list becomes a map from child code to readable value, skipping
     * blank codes, and a null value falls back to stringValue.
     */
    private fun QuecIotDataPointsModel.DataModel.toReadableValue(): Any? {
        return when (val actualValue = value) {
            is List<*> -> buildMap {
                actualValue.filterIsInstance<QuecIotDataPointsModel.DataModel>().forEach { child ->
                    val key = child.code.orEmpty()
                    if (key.isNotBlank()) {
                        put(key, child.toReadableValue())
                    }
                }
            }
            null -> stringValue
            else -> actualValue
        }
    }

    /**
     * Renders models as [{id=..,code=..,type=..,value=..}] for the debug logs, with each value
     * passed through toReadableValue.
     */
    private fun describe(models: List<QuecIotDataPointsModel.DataModel>): String {
        return models.joinToString(prefix = "[", postfix = "]") { model ->
            "{id=${model.id},code=${model.code},type=${model.dataType},value=${model.toReadableValue()}}"
        }
    }

    private fun toHttpPayloadItem(model: QuecIotDataPointsModel.DataModel): Map<String, Any>? {
        val id = model.id ?: return null
        if (id <= 0) return null
        val value = toHttpPayloadValue(model) ?: return null
        return linkedMapOf<String, Any>(
            "id" to id,
            "value" to value
        )
    }

    private fun toHttpPayloadValue(model: QuecIotDataPointsModel.DataModel): Any? {
        return when (val actualValue = model.value ?: model.stringValue) {
            null -> null
            is List<*> -> actualValue.filterIsInstance<QuecIotDataPointsModel.DataModel>()
                .mapNotNull(::toHttpPayloadItem)

            else -> model.stringValue ?: actualValue.toString()
        }
    }

    /**
     * Maps names in any case to the digit codes in this table, so "float" gives "3". The digits
     * "1" to "9" pass through, and an unknown type is returned exactly as given, not uppercased.
     */
    private fun toTransportDataType(dataType: String): String {
        return when (dataType.uppercase(Locale.ROOT)) {
            "BOOL" -> "1"
            "INT" -> "2"
            "FLOAT" -> "3"
            "DOUBLE" -> "4"
            "ENUM" -> "5"
            "TEXT" -> "6"
            "DATE" -> "7"
            "STRUCT" -> "8"
            "ARRAY" -> "9"
            "1", "2", "3", "4", "5", "6", "7", "8", "9" -> dataType.uppercase(Locale.ROOT)
            else -> dataType
        }
    }

    /**
     * Check and claim: returns false and records now only for a caller outside the window. The
     * first read is a quick exit; the locked re-check stops two threads that both passed it from
     * being let through together. Example with 10 s: claimed at 1000 ms, a call at 8000 ms is
     * throttled, and one at 11000 ms is allowed and records 11000.
     */
    private fun isThrottled(
        store: MutableMap<String, Long>,
        key: String,
        intervalMs: Long
    ): Boolean {
        val now = SystemClock.elapsedRealtime()
        val lastAt = synchronized(store) { store[key] }
        if (lastAt != null && now - lastAt < intervalMs) return true
        synchronized(store) {
            val previous = store[key]
            if (previous == null || now - previous >= intervalMs) {
                store[key] = now
                return false
            }
        }
        return true
    }

    /**
     * Read-only counterpart of isThrottled: it records nothing, so the window starts only when
     * markRequested runs after a successful request.
     */
    private fun isRecentlyRequested(
        store: MutableMap<String, Long>,
        key: String,
        intervalMs: Long
    ): Boolean {
        val now = SystemClock.elapsedRealtime()
        val lastAt = synchronized(store) { store[key] }
        return lastAt != null && now - lastAt < intervalMs
    }

    private fun markRequested(store: MutableMap<String, Long>, key: String) {
        synchronized(store) {
            store[key] = SystemClock.elapsedRealtime()
        }
    }

    private fun toBooleanValue(value: Any?): Boolean? {
        return when (value) {
            is Boolean -> value
            is Number -> value.toInt() != 0
            is String -> when {
                value.equals("true", ignoreCase = true) -> true
                value.equals("false", ignoreCase = true) -> false
                // Numeric strings outside the Int range fail toIntOrNull and give null, e.g.
                // "9999999999".
                value.toIntOrNull() != null -> value.toInt() != 0
                else -> null
            }
            else -> null
        }
    }

    /**
     * A numeric string too large for Long falls back to the double path, and toLong saturates it
     * at Long.MAX_VALUE.
     */
    private fun toLongValue(value: Any?): Long? {
        return when (value) {
            is Number -> value.toLong()
            is String -> value.toLongOrNull() ?: value.toDoubleOrNull()?.toLong()
            is Boolean -> if (value) 1L else 0L
            else -> null
        }
    }

    private fun toDoubleValue(value: Any?): Double? {
        return when (value) {
            is Number -> value.toDouble()
            is String -> value.toDoubleOrNull()
            else -> null
        }
    }

    private fun JsonElement?.asJsonObjectOrNull(): JsonObject? {
        return if (this != null && isJsonObject) asJsonObject else null
    }

    private fun JsonElement?.asJsonArrayOrNull(): JsonArray? {
        return if (this != null && isJsonArray) asJsonArray else null
    }

    private fun JsonElement.asIntOrNull(): Int? {
        return runCatching { asInt }.getOrNull()
    }
}
