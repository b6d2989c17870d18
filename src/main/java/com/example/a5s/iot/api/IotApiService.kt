/*
 * Retrofit suspend calls: two JSON-body login POSTs and a device-list GET, each returning an
 * untyped Gson JsonObject.
 */
package com.example.a5s.iot.api

import com.google.gson.JsonObject
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface IotApiService {
    @POST("/v1/auth/login")
    suspend fun loginWithPassword(
        @Body body: JsonObject,
    ): JsonObject

    @POST("/v1/auth/domain_token")
    suspend fun loginWithDomain(
        @Body body: JsonObject,
    ): JsonObject

    /**
     * The header value is sent as passed; no scheme prefix is added here.
     */
    @GET("/v1/devices")
    suspend fun listDevices(
        @Header("Authorization") bearerToken: String,
    ): JsonObject
}
