/*
 * Turns the statistics SDK's callback-based property chart list call into a suspend function. The
 * call goes through awaitStatisticsSdkRequest with the shared statistics limiter, 15_000L and the
 * watchdog scope. The SDK callback then resumes it with the chart list, or with a failure that has
 * already been logged.
 */
package com.example.a5s.quec

import android.util.Log

import com.galrenex.app.device.bean.QuecPropertyChartListModel
import com.galrenex.app.device.deviceservice.QuecDeviceStatisticsService
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecResult

suspend fun QuecDeviceStatisticsRepository.fetchPropertyChartList(
    device: QuecDeviceStatisticsRepository.DeviceRef,
    start: Long,
    end: Long,
    attributeCode: String,
    countType: Int,
    granularity: Int,
): List<QuecPropertyChartListModel> {
    return awaitStatisticsSdkRequest(
        QuecDeviceStatisticsRepository.statisticsApiLimiter,
        15_000L,
        QuecDeviceStatisticsRepository.statisticsRequestWatchdogScope,
    ) { continuation ->
        QuecDeviceStatisticsService.getPropertyChartList(
            device.productKey,
            device.deviceKey,
            start,
            end,
            attributeCode,
            device.gatewayDeviceKey.orEmpty(),
            device.gatewayProductKey.orEmpty(),
            countType,
            granularity,
            object : QuecCallback<List<QuecPropertyChartListModel>?> {
                override fun onResult(result: QuecResult<List<QuecPropertyChartListModel>?>) {
                    if (result.isSuccess) {
                        // A successful result with null data counts as an empty list, not as a
                        // failure.
                        continuation(Result.success(result.data ?: emptyList()))
                    } else {
                        // The reason holds the SDK code and message, with fixed fallback text when
                        // msg is null. The same string goes into the warning log and the exception
                        // message.
                        val reason = "code=${result.code}, msg=${result.msg ?: "property statistics chart request failed"}"
                        Log.w(
                            "DeviceStatisticsRepo",
                            "getPropertyChartList failed pk=${device.productKey} dk=${device.deviceKey} code=$attributeCode countType=$countType gran=$granularity $reason",
                        )
                        // Failures reach the continuation as an IllegalStateException that carries
                        // the same reason.
                        continuation(Result.failure(IllegalStateException(reason)))
                    }
                }
            },
        )
    }
}
