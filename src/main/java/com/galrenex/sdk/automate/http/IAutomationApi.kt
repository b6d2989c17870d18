/*
 * Declares the suspend Retrofit endpoints for automations: listing, details, run logs, save, edit,
 * delete, enabling or disabling, and a test run. Paths are relative, so they resolve against the
 * base URL of the Retrofit instance that creates this interface. Most calls wrap their data in
 * QuecResult. The test flow has two calls: testAutomation posts a TestRequestModel and gets back a
 * Long, and getTestAutomation looks up a result by a Long testResultId.
 */
package com.galrenex.sdk.automate.http

import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.sdk.automate.api.model.QuecAutoListModel
import com.galrenex.sdk.automate.api.model.QuecAutoLogDataModel
import com.galrenex.sdk.automate.api.model.QuecAutomationModel
import com.galrenex.sdk.automate.api.model.QuecTestAutomationResultModel
import com.galrenex.sdk.automate.api.model.TestRequestModel

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * 此文件专用于自动化模块的网络请求定义
 *
 */
internal interface IAutomationApi {
    /**
     * Returns the raw ResponseBody instead of a QuecResult, so the caller parses the body itself.
     */
    @GET("v2/cep/enduserapi/automation/ability/published")
    suspend fun getPublishedDeviceProperty(
        @Query("productKey") pk: String, @Query("type") type: Int,
    ): ResponseBody

    /**
     * The map supplies extra query parameters alongside the paging ones; if it also holds page or
     * pageSize, both values are sent.
     */
    @GET("v2/cep/enduserapi/automation/list")
    suspend fun getAutomationList(
        @QueryMap map: MutableMap<String, String>,
        @Query("page") page: Int, @Query("pageSize") pageSize: Int
    ): QuecResult<QuecAutoListModel>

    @GET("v2/cep/enduserapi/automation/detail")
    suspend fun getAutomationDetails(
        @QueryMap map: MutableMap<String, String>,
        @Query("automationId") automationId: Long,
    ): QuecResult<QuecAutomationModel>

    @GET("v2/cep/enduserapi/automation/log/list")
    suspend fun getAutomationLogList(
        @QueryMap map: MutableMap<String, String>,
    ): QuecResult<List<QuecAutoLogDataModel>>

    @GET("v2/cep/enduserapi/automation/log/detail")
    suspend fun getAutomationLogDetail(
        @QueryMap map: MutableMap<String, String>,
    ): QuecResult<QuecAutoLogDataModel>

    /**
     * DELETE with no body: the map entries travel as URL query parameters.
     */
    @DELETE("v2/cep/enduserapi/automation/log/clear")
    suspend fun clearAutomationLogs(
        @QueryMap map: MutableMap<String, String>,
    ): QuecResult<Any>

    @DELETE("v2/cep/enduserapi/automation/del")
    suspend fun deleteAutomation(
        @QueryMap map: MutableMap<String, String>,
        @Query("automationId") automationId: Long
    ): QuecResult<Any>

    /**
     * Unlike edit, saving sends a SaveAutoModel and gets a Long back.
     */
    @POST("v2/cep/enduserapi/automation/save")
    suspend fun saveAutomation(
        @Body automationModel: SaveAutoModel
    ): QuecResult<Long>

    /**
     * Sends the whole QuecAutomationModel as the JSON body.
     */
    @POST("v2/cep/enduserapi/automation/edit")
    suspend fun editAutomation(
        @Body automationModel: QuecAutomationModel
    ): QuecResult<Any>

    @POST("v2/cep/enduserapi/automation/test")
    suspend fun testAutomation(
        @Body testParam: TestRequestModel
    ): QuecResult<Long>

    @GET("v2/cep/enduserapi/automation/getTestAutomation")
    suspend fun getTestAutomation(
        @Query("testResultId") testResultId: Long
    ): QuecResult<QuecTestAutomationResultModel>

    /**
     * automationId and status go in the form body, written as text such as "true", while the map
     * entries stay in the URL query.
     */
    @FormUrlEncoded
    @POST("v2/cep/enduserapi/automation/status")
    suspend fun switchAutomationStatus(
        @QueryMap map: MutableMap<String, String>,
        @Field("automationId") automationId: Long,
        @Field("status") status: Boolean
    ): QuecResult<Any>
}
