/*
 * Works out which device a statistics question refers to, loads that device's statistics from the
 * repository, and packs them into DeviceStatsData for the formatter. resolve runs resolveDevice
 * first and fetches only when exactly one device is selected; every other outcome is passed back
 * so the caller can prompt. Fetching branches on query type: battery reads the latest battery
 * value in the "1h" power range, energy reads delta series over an energy range, and the power
 * overview collects current, min, max and estimated energy per slot. Each fetch tries a fresh load
 * first and falls back to the cached copy, recording whether the cache was used.
 */
package com.example.a5s.ai.tools

import com.example.a5s.quec.QuecDeviceStatisticsRepository.DeviceRef
import com.example.a5s.quec.QuecDeviceStatisticsRepository.MetricSlot
import java.util.Locale
import android.content.Context
import com.example.a5s.ai.tools.DeviceDataIntentDetector.QueryType
import com.example.a5s.quec.QuecDeviceStatisticsRepository
import com.example.a5s.ui.xml.DeviceStatisticsPrefsStore

/**
 * Matches lowercase runs that mix letters and digits. It takes letters followed somewhere by a
 * digit ("a5s", "x200") or digits followed by letters ("500w"). Pure words and pure numbers do not
 * match, and there are no word boundaries.
 */
private val DEVICE_MODEL_TOKEN_REGEX = Regex("[a-z]+[a-z0-9]*\\d+[a-z0-9]*|\\d+[a-z]+[a-z0-9]*")
/**
 * Range keys with the digit-then-letter shape (such as "1h") would otherwise be treated as model
 * tokens.
 */
private val POWER_RANGE_TOKEN_SET = DeviceDataIntentDetector.POWER_RANGE_KEYS.toSet()

/**
 * The query is lowercased here, so callers may pass raw text.
 */
private fun deviceModelTokens(query: String): List<String> {
    return DEVICE_MODEL_TOKEN_REGEX.findAll(query.lowercase(Locale.ROOT))
        .map { it.value }
        .filterNot { it in POWER_RANGE_TOKEN_SET }
        .toList()
}

// A device matches when the query names it, or when its name contains a model-like token from the query.
fun matchingDevicesForQuery(devices: List<DeviceRef>, query: String): List<DeviceRef> {
    val normalizedQuery = query.lowercase(Locale.ROOT)
    val tokens = deviceModelTokens(normalizedQuery)
    return devices.filter { device ->
        val name = device.deviceName.lowercase(Locale.ROOT)
        // Example: for the query "battery of my a5s", the token is "a5s". A device named "Station
        // A5S Pro" lowercases to "station a5s pro", which contains the token, so it matches.
        normalizedQuery.contains(name) || tokens.any { token -> name.contains(token) }
    }
}

/**
 * Returns true when the query names something model-like, even if no device matches it.
 * resolveDevice uses this to report NoMatchingDevice instead of falling back to a default device.
 */
fun containsDeviceModelToken(query: String): Boolean {
    return deviceModelTokens(query).isNotEmpty()
}

fun supportedEnergyMetrics(
    requested: List<MetricSlot>,
    supported: List<MetricSlot>
): List<MetricSlot> {
    val supportedSet = supported.toSet()
    // Keeps the requested order and any duplicates, and drops slots the device does not support.
    return requested.filter { it in supportedSet }
}

/**
 * 统计查询编排：解析设备 → 拉取/缓存统计数据 → 产出结构化数据。
 */
class DeviceStatsAnswerProvider(
    private val context: Context,
    private val repository: QuecDeviceStatisticsRepository = QuecDeviceStatisticsRepository(),
) {

    /**
     * For each requested slot, the fetch functions put a value in metrics or the slot in
     * missingMetrics. A slot with no series, or with a value the fetch rejects, is listed as
     * missing.
     */
    data class DeviceStatsData(
        val deviceId: String,
        val deviceName: String,
        val queryType: QueryType,
        val rangeKey: String,
        val metrics: List<MetricValue>,
        val missingMetrics: List<MetricSlot>,
        val fromCache: Boolean,
        /** 设备是否支持查询的指标（false = 设备完全无数据，需单独提示） */
        val hasSupportedMetrics: Boolean = true,
    )

    /**
     * minValue, maxValue and estimatedEnergyKwh are filled only by fetchPowerOverview; battery and
     * energy results leave them null.
     */
    data class MetricValue(
        val slot: MetricSlot,
        val value: Double,
        val unit: String,
        val minValue: Double? = null,
        val maxValue: Double? = null,
        val estimatedEnergyKwh: Double? = null,
    )

    /**
     * Mirrors DeviceOutcome, except that Selected is replaced by the fetched Data.
     */
    sealed interface Outcome {
        data class Data(val data: DeviceStatsData) : Outcome
        data class NeedDeviceSelection(
            val devices: List<QuecDeviceStatisticsRepository.DeviceRef>,
        ) : Outcome
        object NoDevice : Outcome
        object NoMatchingDevice : Outcome
    }

    sealed interface DeviceOutcome {
        data class Selected(val device: QuecDeviceStatisticsRepository.DeviceRef) : DeviceOutcome
        data class NeedDeviceSelection(
            val devices: List<QuecDeviceStatisticsRepository.DeviceRef>,
        ) : DeviceOutcome
        object NoDevice : DeviceOutcome
        object NoMatchingDevice : DeviceOutcome
    }

    suspend fun resolve(
        intent: DeviceDataIntentDetector.DeviceDataIntent,
        deviceId: String? = null,
        preferredDeviceId: String? = null,
        requireExplicitSelectionWhenMultiple: Boolean = false,
    ): Outcome = when (val d = resolveDevice(intent, deviceId, preferredDeviceId, requireExplicitSelectionWhenMultiple)) {
        is DeviceOutcome.Selected -> Outcome.Data(fetch(d.device, intent))
        is DeviceOutcome.NeedDeviceSelection -> Outcome.NeedDeviceSelection(d.devices)
        DeviceOutcome.NoMatchingDevice -> Outcome.NoMatchingDevice
        DeviceOutcome.NoDevice -> Outcome.NoDevice
    }

    suspend fun resolveDevice(
        intent: DeviceDataIntentDetector.DeviceDataIntent,
        deviceId: String? = null,
        preferredDeviceId: String? = null,
        requireExplicitSelectionWhenMultiple: Boolean = false,
    ): DeviceOutcome {
        // NoDevice is returned only when the repository lists no devices at all.
        val devices = repository.loadDefaultDevices()
        if (devices.isEmpty()) return DeviceOutcome.NoDevice
        val matched = matchingDevicesForQuery(devices, intent.deviceQuery)
        val hasQuery = containsDeviceModelToken(intent.deviceQuery)

        val preferred = preferredDeviceId?.let { id -> devices.find { it.stableId == id } }
        // 上次在统计页选中的设备，仅在无其他依据时使用
        val stored = DeviceStatisticsPrefsStore.selectedDeviceId(context)?.let { id -> devices.find { it.stableId == id } }
        // Branch order is the priority: explicit deviceId, then a single query match, then several
        // matches, then a model token with no match, then forced selection, then the preferred
        // device, then a single device, then the stored choice.
        val selected: QuecDeviceStatisticsRepository.DeviceRef? = when {
            // An unknown deviceId gives null here. The query is then not consulted, and the method
            // ends with NeedDeviceSelection over all devices.
            deviceId != null -> devices.find { it.stableId == deviceId }
            matched.size == 1 -> matched.first()
            matched.size > 1 -> return DeviceOutcome.NeedDeviceSelection(matched)
            // A named model that matches nothing stops here, rather than silently answering for
            // the preferred or stored device.
            hasQuery -> return DeviceOutcome.NoMatchingDevice
            requireExplicitSelectionWhenMultiple && devices.size > 1 -> return DeviceOutcome.NeedDeviceSelection(devices)
            preferred != null -> preferred
            // A non-blank preferred id that is not in the list asks the user to choose when there
            // are several devices. With one device, the next branch picks it instead.
            preferredDeviceId != null && preferredDeviceId.isNotBlank() && devices.size > 1 ->
                return DeviceOutcome.NeedDeviceSelection(devices)
            devices.size == 1 -> devices.first()
            // The stored choice is reached only when there are several devices and no deviceId,
            // query match or preferred id applies.
            stored != null -> stored
            else -> null
        }

        selected?.let { return DeviceOutcome.Selected(it) }
        // Reached when no branch picked a device, for example an unknown deviceId, or several
        // devices with no stored choice.
        return DeviceOutcome.NeedDeviceSelection(devices)
    }

    private suspend fun fetch(
        device: QuecDeviceStatisticsRepository.DeviceRef,
        intent: DeviceDataIntentDetector.DeviceDataIntent,
    ): DeviceStatsData = when (intent.queryType) {
        QueryType.Battery -> fetchCurrentBattery(device)
        QueryType.Energy -> fetchEnergy(device, intent)
        QueryType.PowerOverview -> fetchPowerOverview(device, intent)
    }

    private suspend fun fetchEnergy(
        device: QuecDeviceStatisticsRepository.DeviceRef,
        intent: DeviceDataIntentDetector.DeviceDataIntent,
    ): DeviceStatsData {
        val productKey = device.productKey
        val slots = repository.resolveSupportedEnergySlots(productKey)
        val requested = supportedEnergyMetrics(intent.metrics, slots)
        // None of the requested metrics is supported, so the method returns without any load and
        // flags hasSupportedMetrics = false for the formatter.
        if (requested.isEmpty()) {
            return DeviceStatsData(
                deviceId = device.stableId,
                deviceName = device.deviceName,
                queryType = intent.queryType,
                rangeKey = intent.rangeKey,
                metrics = emptyList(),
                missingMetrics = emptyList(),
                fromCache = false,
                hasSupportedMetrics = false,
            )
        }

        val presets = repository.energyRangePresets()
        // An unknown range key falls back to the "energy_all" preset. first throws if that preset
        // is absent. The result still carries intent.rangeKey, so the label follows the requested
        // key.
        val rangePreset = presets.firstOrNull { it.key == intent.rangeKey } ?: presets.first { it.key == "energy_all" }
        // getOrNull turns a failed load into null, which triggers the cache lookup on the next
        // line.
        val fresh = repository.loadEnergyDeltaStatistics(device, rangePreset).getOrNull()
        val data = fresh ?: repository.peekCachedEnergyStatistics(device, rangePreset)
        // && binds tighter than ||. fromCache is true when the fresh load failed but a cached copy
        // exists, or when the loaded data reports cacheFallbackUsed.
        val fromCache = fresh == null && data != null || data?.cacheFallbackUsed == true
        val byMetric = data?.series?.associateBy { it.slot } ?: emptyMap()

        val values = requested.mapNotNull { slot ->
            val series = byMetric[slot] ?: return@mapNotNull null
            // For the "energy_all" key the cumulative value is preferred over the summed delta.
            extractValue(series, intent.rangeKey == "energy_all")?.let { v ->
                MetricValue(slot = slot, value = v, unit = series.unit)
            }
        }
        return DeviceStatsData(
            deviceId = device.stableId,
            deviceName = device.deviceName,
            queryType = intent.queryType,
            rangeKey = intent.rangeKey,
            metrics = values,
            missingMetrics = requested - values.map { it.slot }.toSet(),
            fromCache = fromCache,
        )
    }

    private suspend fun fetchCurrentBattery(
        device: QuecDeviceStatisticsRepository.DeviceRef,
    ): DeviceStatsData {
        val presets = repository.rangePresets()
        // Battery always reads the "1h" power preset, and the result reports the range as
        // "current".
        val rangePreset = presets.first { it.key == "1h" }
        val fresh = repository.loadStatistics(device, rangePreset).getOrNull()
        val data = fresh ?: repository.peekCachedStatistics(device, rangePreset)
        val fromCache = fresh == null && data != null || data?.cacheFallbackUsed == true
        val series = data?.series?.firstOrNull { it.slot == MetricSlot.Battery }
        // Non-finite values and values outside 0..100 count as missing. For example, 101.0
        // produces an empty metrics list and Battery in missingMetrics.
        val battery = series?.latestValue?.takeIf { it.isFinite() && it in 0.0..100.0 }
        val metrics = if (series != null && battery != null) {
            listOf(MetricValue(MetricSlot.Battery, battery, series.unit))
        } else emptyList()
        return DeviceStatsData(
            deviceId = device.stableId,
            deviceName = device.deviceName,
            queryType = QueryType.Battery,
            rangeKey = "current",
            metrics = metrics,
            missingMetrics = if (battery == null) listOf(MetricSlot.Battery) else emptyList(),
            fromCache = fromCache,
        )
    }

    private suspend fun fetchPowerOverview(
        device: QuecDeviceStatisticsRepository.DeviceRef,
        intent: DeviceDataIntentDetector.DeviceDataIntent,
    ): DeviceStatsData {
        val rangePresets = repository.rangePresets()
        // An unknown key falls back to "1h", and the result reports the key of the preset actually
        // used.
        val rangePreset = rangePresets.firstOrNull { it.key == intent.rangeKey } ?: rangePresets.first { it.key == "1h" }
        val fresh = repository.loadStatistics(device, rangePreset).getOrNull()
        val data = fresh ?: repository.peekCachedStatistics(device, rangePreset)
        val fromCache = fresh == null && data != null || data?.cacheFallbackUsed == true
        val byMetric = data?.series?.associateBy { it.slot } ?: emptyMap()

        val metrics = mutableListOf<MetricValue>()
        val missing = mutableListOf<MetricSlot>()
        for (slot in intent.metrics) {
            val series = byMetric[slot]
            if (series == null) {
                missing += slot
                continue
            }
            // The current value is latestValue if it is finite, otherwise the last point's value
            // if that is finite. With neither, the slot is missing.
            val currentVal = series.latestValue?.takeIf { it.isFinite() }
                ?: series.points.lastOrNull()?.value?.takeIf { it.isFinite() }
            if (currentVal == null) {
                missing += slot
                continue
            }
            // Min and max use finite points only. If no point is finite, both equal the current
            // value.
            val finitePoints = series.points.map { it.value }.filter { it.isFinite() }
            metrics += MetricValue(
                slot = slot,
                value = currentVal,
                unit = series.unit,
                minValue = finitePoints.minOrNull() ?: currentVal,
                maxValue = finitePoints.maxOrNull() ?: currentVal,
                estimatedEnergyKwh = series.estimatedEnergyKwh?.takeIf { it.isFinite() && it >= 0.0 },
            )
        }

        return DeviceStatsData(
            deviceId = device.stableId,
            deviceName = device.deviceName,
            queryType = QueryType.PowerOverview,
            rangeKey = rangePreset.key,
            metrics = metrics,
            missingMetrics = missing,
            fromCache = fromCache,
        )
    }

    private fun extractValue(
        series: QuecDeviceStatisticsRepository.EnergyDeltaSeries,
        isTotalEnergy: Boolean,
    ): Double? {
        val v = when {
            // Example: with cumulativeValue null and totalDelta 3.2 for a total query, the result
            // is 3.2. A negative or non-finite result is returned as null, and the slot becomes
            // missing.
            isTotalEnergy -> series.cumulativeValue ?: series.totalDelta
            else -> series.totalDelta
        }
        return v.takeIf { it.isFinite() && it >= 0.0 }
    }
}
