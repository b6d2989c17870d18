/*
 * Declares the sunrise and sunset time lookup for a date and location.
 */
package com.galrenex.sdk.automate.http

import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.sdk.automate.api.model.SunsetTimeModel

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 此文件专用于自动化模块的网络请求定义
 *
 */
internal interface IWeatherApi {
    /**
     * Date, latitude and longitude are all plain strings, so the caller must format them.
     */
    @GET("innerapi/solar/sunrise/sunset/time")
    suspend fun getSunsetTime(
        @Query("date") date: String,
        @Query("lat") lat: String,
        @Query("lon") lon: String,
    ): QuecResult<SunsetTimeModel>
}
