/*
 * Fetches a product's TSL (properties, events, services) from QuecDeviceService and turns the
 * callback into a suspending Result. Each successful fetch also writes a flattened copy to
 * TslCacheStore, which getCached reads synchronously with no network call. Failures pass through
 * as Result.failure and do not touch the cache.
 */
package com.example.a5s.quec

import com.google.gson.Gson
import com.galrenex.app.device.bean.ModelBasic
import com.galrenex.app.device.bean.TSLEvent
import com.galrenex.app.device.bean.TSLService
import com.galrenex.app.device.callback.IDeviceTSLCallBack
import com.galrenex.app.device.deviceservice.QuecDeviceService
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * TSL 仓库。
 *
 * 行为：
 * 1. `getCached(pk)` 同步读持久化缓存
 * 2. `getProductTsl(pk)` 向服务器拉取，拉到后写入缓存
 */
class QuecTslRepository {

    private val gson = Gson()

    /**
     * Holds read-only copies of the SDK's mutable lists, so later changes to those lists do not
     * reach callers.
     */
    data class Tsl(
        val properties: List<ModelBasic<*>>,
        val events: List<TSLEvent>,
        val services: List<TSLService>
    )

    /** 仅读持久化缓存，不触发网络请求；未命中返回 null */
    fun getCached(productKey: String): CachedTsl? = TslCacheStore.get(productKey)

    /**
     * 成功时 [Result] 携带 Tsl；失败时可从 [Result.exceptionOrNull] 拿到异常。
     */
    suspend fun getProductTsl(productKey: String): Result<Tsl> = suspendCancellableCoroutine { cont ->
        if (productKey.isBlank()) {
            // A blank key such as "  " fails at once with IllegalArgumentException and never
            // reaches the SDK.
            cont.resume(Result.failure(IllegalArgumentException("productKey is blank")))
            return@suspendCancellableCoroutine
        }
        QuecDeviceService.getProductTSL(productKey, object : IDeviceTSLCallBack {
            override fun onSuccess(
                listTslModelBasicInfo: MutableList<ModelBasic<*>>,
                listEvent: MutableList<TSLEvent>,
                listService: MutableList<TSLService>
            ) {
                val tsl = Tsl(
                    properties = listTslModelBasicInfo.toList(),
                    events = listEvent.toList(),
                    services = listService.toList()
                )
                // The cache is written before resuming and even if the caller has already been
                // cancelled, so a cancelled fetch still refreshes the cache.
                saveCache(productKey, listTslModelBasicInfo, listEvent, listService)
                // Skips resuming once the continuation is no longer active, such as after
                // cancellation.
                if (cont.isActive) cont.resume(Result.success(tsl))
            }

            override fun onFail(throwable: Throwable) {
                // No cache write here; any earlier entry for this key is left as it was.
                if (cont.isActive) cont.resume(Result.failure(throwable))
            }
        })
    }

    private fun saveCache(
        productKey: String,
        properties: List<ModelBasic<*>>,
        events: List<TSLEvent>,
        services: List<TSLService>
    ) {
        val cachedProps = properties.map { p ->
            CachedModelBasic(
                id = p.id,
                code = p.code,
                name = p.name,
                dataType = p.dataType,
                desc = p.desc,
                type = p.type,
                subType = p.subType,
                // specs 统一用 gson 转字符串保存，失败时为 null
                specsJson = runCatching { gson.toJson(p.specs) }.getOrNull()
            )
        }
        val cachedEvents = events.map { e ->
            CachedTslEvent(e.code, e.name, e.type, e.subType, e.desc)
        }
        val cachedServices = services.map { s ->
            CachedTslService(s.code, s.name, s.type, s.subType, s.desc)
        }
        // fetchedAtMillis records wall-clock time at save, not at request.
        val out = CachedTsl(
            productKey = productKey,
            fetchedAtMillis = System.currentTimeMillis(),
            properties = cachedProps,
            events = cachedEvents,
            services = cachedServices
        )
        // Stored under the same productKey that getCached looks up.
        TslCacheStore.put(productKey, out)
    }
}
