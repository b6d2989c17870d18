/*
 * Loads one energy slot's hourly delta series for a device, serving a cached series when it is
 * fresh and otherwise querying and caching a new one. Two windows are used: the chart window sets
 * the hourly buckets, and a query window reaching one hour earlier is used for the cache lookup,
 * the fetch and the saved payload. Any failure while querying falls back to whatever cached series
 * exists.
 */
package com.example.a5s.quec

import java.util.Locale
import java.util.TimeZone

internal suspend fun QuecDeviceStatisticsRepository.loadHourlyEnergyDelta(
    slot: QuecDeviceStatisticsRepository.MetricSlot,
    range: QuecDeviceStatisticsRepository.EnergyRangePreset,
    anchorMillis: Long?,
    locale: Locale,
    device: QuecDeviceStatisticsRepository.DeviceRef
): Result<QuecDeviceStatisticsRepository.EnergyDeltaSeries> {
    // Any slot other than these four throws IllegalArgumentException before any cache or network
    // work.
    require(
        slot == QuecDeviceStatisticsRepository.MetricSlot.PvGenerationEnergy ||
            slot == QuecDeviceStatisticsRepository.MetricSlot.AcChargeEnergy ||
            slot == QuecDeviceStatisticsRepository.MetricSlot.DcOutputEnergy ||
            slot == QuecDeviceStatisticsRepository.MetricSlot.AcOutputEnergy
    )
    val now = System.currentTimeMillis()
    val timeZone = TimeZone.getDefault()
    // A null anchor means the current time, but the cache lookup still receives the original null
    // anchorMillis.
    val baseAnchor = anchorMillis ?: now
    val window = buildEnergyRangeWindow(range, baseAnchor, now, timeZone, locale)
    // The query starts one hour before the chart window.
    val queryWindow = window.copy(
        queryStartMillis = (window.chartStartMillis - 60L * 60L * 1000L).coerceAtLeast(0L),
        xAxisLabelPattern = if (range.key == "energy_day") "HH:mm" else "MM-dd HH:mm"
    )
    // For example, AcChargeEnergy gives a key starting "acchargeenergy_hourly_"; lowercasing with
    // Locale.US keeps the key the same whatever the device locale.
    val hourlySeriesCacheKey = "${slot.name.lowercase(Locale.US)}_hourly_${energyCacheRangeKey(range, window, timeZone, locale)}"
    val cachedPayload = loadCachedEnergyStatistics(
        device = device,
        range = range,
        requestedAnchorMillis = anchorMillis,
        window = queryWindow,
        seriesCacheKey = hourlySeriesCacheKey,
        locale = locale
    )
    // A cached payload at most five minutes old is returned without querying.
    val fresh = cachedPayload?.takeIf { (now - it.updatedAtMillis) <= 5L * 60L * 1000L }
    // A payload may hold several slots, so only the series for this slot counts as a hit.
    val cachedSeries = fresh?.series?.firstOrNull { it.slot == slot }
    if (cachedSeries != null) return Result.success(cachedSeries)
    return runCatching {
        // If no request matches the slot, first throws inside runCatching, so the stale-cache
        // fallback still applies.
        val metricRequest = energyMetricRequests.first { it.slot == slot }
        // Buckets cover the chart window, not the wider query window, and carry time labels only
        // for the energy_day range.
        val buckets = buildHourlyEnergyBuckets(
            startMillis = window.chartStartMillis,
            endMillis = window.chartEndMillis,
            timeZone = timeZone,
            locale = locale,
            withTime = range.key == "energy_day"
        )
        val resolvedCodes = resolvePropertyCandidates(device.productKey, listOf(metricRequest), false)
        // A slot missing from the resolved map gives an empty candidate list instead of failing.
        val candidates = resolvedCodes[metricRequest.slot].orEmpty()
        val rawSeries = queryEnergyDeltaSeriesFullFetch(
            device = device,
            request = metricRequest,
            range = range,
            window = queryWindow,
            buckets = buckets,
            propertyCandidates = candidates,
            maxAttempts = 3
        )
        // A null series is turned into an exception so that recoverCatching can fall back to
        // cached data.
        val series = rawSeries.series ?: throw IllegalStateException("No hourly energy history for ${slot.name}")
        // The payload is stored with a new timestamp, so calls within the next five minutes are
        // served from the cache.
        saveCachedEnergyStatistics(
            payload = QuecDeviceStatisticsRepository.EnergyDeltaPayload(
                device = device,
                range = range,
                window = queryWindow,
                series = listOf(series),
                updatedAtMillis = System.currentTimeMillis()
            ),
            seriesCacheKey = hourlySeriesCacheKey
        )
        series
    }.recoverCatching { error ->
        // Falls back to the cached series, even if stale.
        cachedPayload?.series?.firstOrNull { it.slot == slot } ?: throw error
    }
}
