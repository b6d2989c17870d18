/*
 * Internal contract for historical device data: property statistics, chart points, paged raw
 * property records and location history. Each call names the device by productKey and deviceKey
 * plus optional gateway keys and reports through QuecCallback. Three of the four calls answer with
 * a nullable list.
 */
package com.galrenex.app.device.deviceservice

import com.galrenex.app.device.bean.QuecLocationHistoryModel
import com.galrenex.app.device.bean.QuecPropertyChartListModel
import com.galrenex.app.device.bean.QuecPropertyDataListModel
import com.galrenex.app.device.bean.QuecPropertyStatisticsModel
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecPageResponse

internal interface IQuecDeviceStatisticsService {

    /**
     * Takes one currentTimestamp and a nullable String of granularities, while the chart call
     * below takes a time range and a single Int granularity.
     */
    fun getPropertyStatisticsPath(
        productKey: String,
        deviceKey: String,
        currentTimestamp: Long,
        attributeCode: String,
        gatewayDk: String?,
        gatewayPk: String?,
        countType: Int,
        timeGranularities: String?,
        callback: QuecCallback<List<QuecPropertyStatisticsModel>?>
    )

    fun getPropertyChartList(
        productKey: String,
        deviceKey: String,
        startTimestamp: Long,
        endTimestamp: Long,
        attributeCode: String,
        gatewayDk: String?,
        gatewayPk: String?,
        countType: Int,
        timeGranularity: Int,
        callback: QuecCallback<List<QuecPropertyChartListModel>?>
    )

    /**
     * This is the only paged call here: its time range matches the chart query, but results come
     * back as a QuecPageResponse.
     */
    fun getPropertyDataList(
        productKey: String,
        deviceKey: String,
        startTimestamp: Long,
        endTimestamp: Long,
        attributeCode: String,
        gatewayDk: String?,
        gatewayPk: String?,
        pageNumber: Int,
        pageSize: Int,
        callback: QuecCallback<QuecPageResponse<QuecPropertyDataListModel>>
    )


    fun getLocationHistory(
        productKey: String,
        deviceKey: String,
        startTimestamp: Long,
        endTimestamp: Long,
        gatewayDk: String?,
        gatewayPk: String?,
        locateTypes: String?,
        callback: QuecCallback<List<QuecLocationHistoryModel>?>
    )


}
