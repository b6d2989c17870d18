/*
 * A singleton implementation of IQuecDeviceStatisticsService that turns device statistics queries
 * into HTTP GET requests and passes the parsed results to the caller's QuecCallback. Each of the
 * four methods builds a string map of URL query parameters. Optional values go into the map only
 * when set: numbers only when positive, strings only when non-empty. The map is sent through
 * QuecHttp.requestWithOriginalResult to an HttpUrl endpoint with no body. In the response lambda,
 * a successful raw response has its it.data parsed with Gson, while a failed one becomes a failed
 * QuecResult carrying the response's code, msg and subCode. The object keeps no state of its own,
 * so calls do not depend on each other's order.
 */
package com.galrenex.app.device.deviceservice

import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.galrenex.app.device.bean.QuecLocationHistoryModel
import com.galrenex.app.device.bean.QuecPropertyChartListModel
import com.galrenex.app.device.bean.QuecPropertyDataListModel
import com.galrenex.app.device.bean.QuecPropertyStatisticsModel
import com.galrenex.app.device.constant.HttpUrl
import com.galrenex.app.quecnetwork.http.RequestMethod
import com.galrenex.app.quecnetwork.v2.QuecHttp
import com.galrenex.app.quecnetwork.v2.QuecRequestOption
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecPageResponse
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.basic.common.utils.QuecGsonUtil
import java.lang.reflect.Type

/**
 * 设备统计服务实现类
 */
object QuecDeviceStatisticsService : IQuecDeviceStatisticsService {
    /**
     * 设备属性数据分页列表查询
     */
    override fun getPropertyDataList(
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
    ) {
        // pk, dk, attributeCode and both timestamps are always sent, and the timestamps go as
        // decimal strings, so 1000L becomes "1000".
        val params = HashMap<String, String>()
        params["pk"] = productKey
        params["dk"] = deviceKey
        params["attributeCode"] = attributeCode
        params["startTimestamp"] = startTimestamp.toString()
        params["endTimestamp"] = endTimestamp.toString()
        // A pageNumber or pageSize of zero or below leaves its key out of the query entirely. For
        // example, pageNumber 0 sends no page key at all.
        if (pageNumber > 0) {
            params["page"] = pageNumber.toString()
        }
        if (pageSize > 0) {
            params["pageSize"] = pageSize.toString()
        }
        // TextUtils.isEmpty is true for both null and "", so a null or empty gateway key is never
        // sent. Past this check the value is non-null, so toString yields the string itself rather
        // than "null".
        if (!TextUtils.isEmpty(gatewayPk)) {
            params["gatewayPk"] = gatewayPk.toString()
        }
        if (!TextUtils.isEmpty(gatewayDk)) {
            params["gatewayDk"] = gatewayDk.toString()
        }
        // The map is attached as urlParams on the request option, and the body argument is null
        // because this is a GET.
        QuecHttp.requestWithOriginalResult(
            HttpUrl.getGetPropertyDataList(),
            RequestMethod.GET,
            null,
            QuecRequestOption().apply { urlParams = params }
        ) {
            // On success, QuecGsonUtil.getPageResult turns the raw it.data into a paged result of
            // QuecPropertyDataListModel. On failure the data is null and the error fields are
            // copied from the raw response.
            if (it.isSuccess) {
                // 解析成功数据
                callback.onResult(
                    QuecGsonUtil.getPageResult(
                        it.data,
                        QuecPropertyDataListModel::class.java
                    )
                )
            } else {
                // 解析错误数据
                callback.onResult(QuecResult(false, null, it.code, it.msg, it.subCode))
            }
        }
    }

    /**
     * 设备追踪记录列表查询
     */
    override fun getLocationHistory(
        productKey: String,
        deviceKey: String,
        startTimestamp: Long,
        endTimestamp: Long,
        gatewayDk: String?,
        gatewayPk: String?,
        locateTypes: String?,
        callback: QuecCallback<List<QuecLocationHistoryModel>?>
    ) {
        // locateTypes is optional and is sent unchanged when non-empty. The key order in the map
        // does not matter, since it is a HashMap.
        val params = HashMap<String, String>()
        params["pk"] = productKey
        params["dk"] = deviceKey
        if (!TextUtils.isEmpty(locateTypes)) {
            params["locateTypes"] = locateTypes.toString()
        }
        params["startTimestamp"] = startTimestamp.toString()
        params["endTimestamp"] = endTimestamp.toString()
        if (!TextUtils.isEmpty(gatewayPk)) {
            params["gatewayPk"] = gatewayPk.toString()
        }
        if (!TextUtils.isEmpty(gatewayDk)) {
            params["gatewayDk"] = gatewayDk.toString()
        }
        QuecHttp.requestWithOriginalResult(
            HttpUrl.getGetLocationHistory(),
            RequestMethod.GET,
            null,
            QuecRequestOption().apply { urlParams = params }
        ) {
            if (it.isSuccess) {
                // The anonymous TypeToken subclass keeps the full generic type at runtime. This
                // lets Gson build QuecLocationHistoryModel elements instead of untyped maps, which
                // would happen if the list's element type were lost to erasure.
                val type: Type =
                    object : TypeToken<QuecResult<List<QuecLocationHistoryModel>>>() {}.type
                val quecResult =
                    QuecGsonUtil.getGson().fromJson<QuecResult<List<QuecLocationHistoryModel>?>>(it.data, type)
                // The isSuccess flag the callback sees is set from successCode() on the parsed
                // body, not taken from the transport-level it.isSuccess.
                quecResult.isSuccess = quecResult.successCode()
                // 解析成功数据
                callback.onResult(quecResult)
            } else {
                // 解析错误数据
                callback.onResult(QuecResult(false, null, it.code, it.msg, it.subCode))
            }
        }
    }

    /**
     * 查询设备、网关的属性列表轨迹图 , 返回指定时段的设备、网关上报属性在指定时段和粒度间隔的统计
     */
    override fun getPropertyChartList(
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
    ) {
        val params = HashMap<String, String>()
        params["pk"] = productKey
        params["dk"] = deviceKey
        params["attributeCode"] = attributeCode
        // countType and timeGranularity are each sent only when positive. For example, countType 0
        // with timeGranularity 2 sends only timeGranularity=2.
        if (countType > 0) {
            params["countType"] = countType.toString()
        }
        if (timeGranularity > 0) {
            params["timeGranularity"] = timeGranularity.toString()
        }
        params["startTimestamp"] = startTimestamp.toString()
        params["endTimestamp"] = endTimestamp.toString()
        if (!TextUtils.isEmpty(gatewayPk)) {
            params["gatewayPk"] = gatewayPk.toString()
        }
        if (!TextUtils.isEmpty(gatewayDk)) {
            params["gatewayDk"] = gatewayDk.toString()
        }
        QuecHttp.requestWithOriginalResult(
            HttpUrl.getGetPropertyChartList(),
            RequestMethod.GET,
            null,
            QuecRequestOption().apply { urlParams = params }
        ) {
            if (it.isSuccess) {
                // This uses the same TypeToken pattern as the location history query, so that list
                // elements deserialize as QuecPropertyChartListModel.
                val type: Type =
                    object : TypeToken<QuecResult<List<QuecPropertyChartListModel>>>() {}.type
                val quecResult =
                    QuecGsonUtil.getGson().fromJson<QuecResult<List<QuecPropertyChartListModel>?>>(it.data, type)

                // Success is again taken from the parsed body's successCode(), so a transport
                // success whose body reports failure still reaches the callback as unsuccessful.
                quecResult.isSuccess = quecResult.successCode()
                // 解析成功数据
                callback.onResult(quecResult)
            } else {
                // 解析错误数据
                callback.onResult(QuecResult(false, null, it.code, it.msg, it.subCode))
            }
        }
    }

    /**
     * 按时段查询各属性统计数值对比
     */
    override fun getPropertyStatisticsPath(
        productKey: String,
        deviceKey: String,
        currentTimestamp: Long,
        attributeCode: String,
        gatewayDk: String?,
        gatewayPk: String?,
        countType: Int,
        timeGranularities: String?,
        callback: QuecCallback<List<QuecPropertyStatisticsModel>?>
    ) {
        val params = HashMap<String, String>()
        params["pk"] = productKey
        params["dk"] = deviceKey
        params["attributeCode"] = attributeCode
        // This query takes a single currentTimestamp instead of a start and end range.
        params["currentTimestamp"] = currentTimestamp.toString()
        if (countType > 0) {
            params["countType"] = countType.toString()
        }
        // timeGranularities is passed through as one string when non-empty. No splitting or
        // validation is done here.
        if (!TextUtils.isEmpty(timeGranularities)) {
            params["timeGranularities"] = timeGranularities.toString()
        }
        if (!TextUtils.isEmpty(gatewayPk)) {
            params["gatewayPk"] = gatewayPk.toString()
        }
        if (!TextUtils.isEmpty(gatewayDk)) {
            params["gatewayDk"] = gatewayDk.toString()
        }
        QuecHttp.requestWithOriginalResult(
            HttpUrl.getGetPropertyCompare(),
            RequestMethod.GET,
            null,
            QuecRequestOption().apply { urlParams = params }
        ) {
            // The success path parses it.data as a QuecResult wrapping a list of
            // QuecPropertyStatisticsModel. The failure path builds a failed result from the raw
            // response's code, msg and subCode.
            if (it.isSuccess) {
                val type: Type =
                    object : TypeToken<QuecResult<List<QuecPropertyStatisticsModel>>>() {}.type
                val quecResult =
                    QuecGsonUtil.getGson().fromJson<QuecResult<List<QuecPropertyStatisticsModel>?>>(it.data, type)

                // The parsed body's successCode() decides the final isSuccess flag before the
                // result is handed to the callback.
                quecResult.isSuccess = quecResult.successCode()
                // 解析成功数据
                callback.onResult(quecResult)
            } else {
                // 解析错误数据
                callback.onResult(QuecResult(false, null, it.code, it.msg, it.subCode))
            }
        }
    }
}
