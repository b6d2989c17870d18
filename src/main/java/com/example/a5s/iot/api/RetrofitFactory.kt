/*
 * Builds and caches one IotApiService per base URL, all sharing a single lazily built OkHttpClient
 * with fixed timeouts and logging switched off.
 */
package com.example.a5s.iot.api

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitFactory {

    private val sharedClient by lazy {
        val logging = HttpLoggingInterceptor().apply {
            // Level NONE keeps the interceptor in the chain but logs nothing.
            level = HttpLoggingInterceptor.Level.NONE
        }
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(logging)
            .build()
    }

    private val cache = ConcurrentHashMap<String, IotApiService>()

    fun create(baseUrl: String): IotApiService {
        val existing = cache[baseUrl]
        if (existing != null) return existing
        val service = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(sharedClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(IotApiService::class.java)
        // Two threads may build a service for the same URL at once; putIfAbsent keeps whichever
        // was stored first, so every caller gets the cached instance.
        return cache.putIfAbsent(baseUrl, service) ?: service
    }
}
