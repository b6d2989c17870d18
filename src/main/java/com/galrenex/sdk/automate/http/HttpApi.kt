/*
 * Builds one shared Retrofit client for the automation module and creates API interface
 * implementations from it. The shared HTTP client comes from the network service, and Gson
 * converts request and response bodies.
 */
package com.galrenex.sdk.automate.http

import com.galrenex.app.common.tools.utils.GlobalConfig
import com.galrenex.app.quecnetwork.httpservice.HttpServiceManager
import com.galrenex.app.quecnetwork.utils.HttpServiceFactory

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 此文件专用于自动化模块的网络实例化操作
 *
 */
internal object HttpApi {
    /**
     * Built once, on the first get call, so the base URL and client are read only at that moment.
     */
    private val instance: Retrofit by lazy {
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .client(client())
            .build()
        retrofit
    }

    private fun client() : OkHttpClient{
        return HttpServiceFactory.getInstance()
            .getService(HttpServiceManager::class.java)
            .okHttpClient
    }

    private fun baseUrl() : String{
        val baseUrl = GlobalConfig.BASE_BASE_URL
        if (!baseUrl.endsWith("/")) {
            return "$baseUrl/"
        }
        return baseUrl
    }

    /**
     * Operator form lets callers write HttpApi[IAutomationApi::class.java].
     */
    operator fun <T> get(clazz: Class<T>): T {
        return instance.create(clazz)
    }
}
