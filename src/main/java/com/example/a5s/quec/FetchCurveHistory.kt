/*
 * Fills the chart window from start to end for one device by trying each candidate attribute code,
 * first against the raw property data list and then against the chart list endpoint. It returns
 * the first non-empty series that falls inside the window, merged with the cached points. If no
 * code yields points, the cached points come back unchanged with a null source code.
 */
package com.example.a5s.quec

internal suspend fun QuecDeviceStatisticsRepository.fetchCurveHistory(
    cachedPoints: List<QuecDeviceStatisticsRepository.ChartPoint>,
    start: Long,
    candidateCodes: List<String>,
    end: Long,
    device: QuecDeviceStatisticsRepository.DeviceRef,
    rawMaxPages: Int,
    countType: Int,
    granularity: Int,
    nestedFieldCodes: List<String>
): QuecDeviceStatisticsRepository.CurveHistoryResult {
    // Newest cached timestamp inside the window, or null when no cached point falls in range, in
    // which case fetching starts at start.
    val latestCached = cachedPoints
        .mapNotNull { it.timestamp }
        .filter { it in start..end }
        .maxOrNull()
    // Only re-fetch from shortly before the newest cached point inside the window
    val dataListStart = latestCached?.let { maxOf(it - 5 * 60 * 1000L, start) } ?: start
    for (code in candidateCodes) {
        if (code.isBlank()) continue

        // The return inside onSuccess exits the whole function, so a failed or empty data list
        // falls through to the chart endpoint for the same code.
        getPropertyDataList(
            device = device,
            startTime = dataListStart,
            endTime = end,
            attributeCode = code,
            maxPages = rawMaxPages
        ).onSuccess { history ->
            val cloudSeries = toHistorySeries(history.models, code, nestedFieldCodes)
            // Points without a timestamp, or outside start..end, are dropped before deciding
            // whether this code produced anything.
            val filtered = cloudSeries?.points.orEmpty().filter { point ->
                point.timestamp?.let { it in start..end } == true
            }
            if (filtered.isNotEmpty()) {
                // The series' own source code is used unless it is blank, in which case the
                // requested code is reported.
                return QuecDeviceStatisticsRepository.CurveHistoryResult(
                    points = mergeMetricPoints(cachedPoints, filtered, start, end),
                    sourceCode = cloudSeries?.sourceCode?.takeIf { it.isNotBlank() } ?: code,
                )
            }
        }

        getPropertyChartList(
            device = device,
            startTime = dataListStart,
            endTime = end,
            attributeCode = code,
            countType = countType,
            granularity = granularity
        ).onSuccess { chartList ->
            val chartModel = chartList.firstOrNull {
                // Prefers the model whose propertyCode matches case-insensitively, otherwise takes
                // the first model in the list.
                it.propertyCode.equals(code, ignoreCase = true)
            } ?: chartList.firstOrNull()
            val chartSeries = chartModel?.let { toChartPoints(it, nestedFieldCodes) }.orEmpty()
            val chartFiltered = chartSeries.filter { point ->
                point.timestamp?.let { it in start..end } == true
            }
            if (chartFiltered.isNotEmpty()) {
                return QuecDeviceStatisticsRepository.CurveHistoryResult(
                    points = mergeMetricPoints(cachedPoints, chartFiltered, start, end),
                    sourceCode = chartModel?.propertyCode?.takeIf { it.isNotBlank() } ?: code,
                )
            }
        }
    }

    // No code produced in-window points, so the cache is returned as is.
    return QuecDeviceStatisticsRepository.CurveHistoryResult(points = cachedPoints, sourceCode = null)
}
