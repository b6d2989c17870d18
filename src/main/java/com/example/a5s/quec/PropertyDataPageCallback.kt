/*
 * Adapts the SDK's paged property data callback to a completion function that takes a Result,
 * turning one page response into either a success or a logged failure. Device, attribute code and
 * page number are used only to label the warning log.
 */
package com.example.a5s.quec

import android.util.Log

import com.galrenex.app.device.bean.QuecPropertyDataListModel
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecPageResponse
import com.galrenex.basic.common.entity.QuecResult

internal class PropertyDataPageCallback internal constructor(
    private val complete: (Result<QuecPageResponse<QuecPropertyDataListModel>>) -> Unit,
    private val device: QuecDeviceStatisticsRepository.DeviceRef,
    private val attributeCode: String,
    private val pageNumber: Int
) : QuecCallback<QuecPageResponse<QuecPropertyDataListModel>> {

    override fun onResult(result: QuecResult<QuecPageResponse<QuecPropertyDataListModel>>) {
        if (result.isSuccess) {
            // Null data on success becomes a new empty QuecPageResponse, so complete always gets a
            // page object.
            complete(Result.success(result.data ?: QuecPageResponse()))
        } else {
            val reason = "code=${result.code}, msg=${result.msg ?: "property data request failed"}"
            Log.w(
                "DeviceStatisticsRepo",
                "getPropertyDataList failed pk=${device.productKey} dk=${device.deviceKey} code=$attributeCode page=$pageNumber $reason"
            )
            // Each onResult call invokes complete once, on either branch.
            complete(Result.failure(IllegalStateException(reason)))
        }
    }
}
