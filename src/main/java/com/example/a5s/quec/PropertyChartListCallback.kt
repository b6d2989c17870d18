/*
 * Turns the SDK callback for a property chart list request into a Kotlin Result handed to
 * complete. On success it passes the data, or an empty list when the data is null. On failure it
 * logs the device keys and query parameters, then passes an IllegalStateException carrying the
 * result code and message.
 */
package com.example.a5s.quec

import android.util.Log

import com.galrenex.app.device.bean.QuecPropertyChartListModel
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecResult

internal class PropertyChartListCallback(
    private val complete: (Result<List<QuecPropertyChartListModel>>) -> Unit,
    private val device: QuecDeviceStatisticsRepository.DeviceRef,
    private val attributeCode: String,
    private val granularity: Int,
    private val countType: Int
) : QuecCallback<List<QuecPropertyChartListModel>> {
    override fun onResult(result: QuecResult<List<QuecPropertyChartListModel>>) {
        if (result.isSuccess) {
            complete(Result.success(result.data.orEmpty()))
        } else {
            // A null msg is replaced by fixed text, so the logged line and the exception message
            // still read sensibly.
            val message = "code=${result.code}, msg=${result.msg ?: "statistics request failed"}"
            Log.w(
                "DeviceStatisticsRepo",
                "getPropertyChartList failed pk=${device.productKey} dk=${device.deviceKey} code=$attributeCode granularity=$granularity countType=$countType $message"
            )
            complete(Result.failure(IllegalStateException(message)))
        }
    }
}
