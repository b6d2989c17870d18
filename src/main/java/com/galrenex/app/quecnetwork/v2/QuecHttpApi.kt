package com.galrenex.app.quecnetwork.v2

import com.galrenex.app.quecnetwork.http.RequestMethod
import com.galrenex.basic.common.entity.QuecCallback
import java.io.IOException

/**
 * Each call has a suspend form that returns the result and a callback form that reports it through
 * QuecCallback.
 */
interface QuecHttpApi {

    /**
     * 通用无密钥加密Http请求
     *
     * @param T 返回数据类型
     * @param url 请求地址(相对路径)
     * @param method 请求、方法
     * @param responseClass 返回数据类型
     * @param body 请求数据
     * @param option 请求配置
     */
    suspend fun <T> request(
        url: String,
        method: RequestMethod,
        responseClass: Class<out T>,
        body: Any? = null,
        option: QuecRequestOption? = null
    ): T


    /**
     * 通用无密钥加密Http请求(回调)
     *
     * @param T 返回数据类型
     * @param url 请求地址(相对路径)
     * @param method 请求、方法
     * @param responseClass 返回数据类型
     * @param body 请求数据
     * @param option 请求配置
     * @param callback 回调
     */
    fun <T> request(
        url: String,
        method: RequestMethod,
        responseClass: Class<out T>,
        body: Any? = null,
        option: QuecRequestOption? = null,
        callback: QuecCallback<T>
    )

    /**
     * 通用EX型无密钥加密Http请求
     *
     * @param url 请求地址(相对路径)
     * @param method 请求、方法
     * @param paramMap 请求参数
     * @param headerMap 请求头
     */
    suspend fun requestEx(
        url: String,
        method: RequestMethod,
        paramMap: Map<String, String>,
        headerMap: Map<String, String>
    ): String

    /**
     * 通用EX型无密钥加密Http请求(回调)
     *
     * @param url 请求地址(相对路径)
     * @param method 请求、方法
     * @param paramMap 请求参数
     * @param headerMap 请求头
     * @param callback 回调
     */
    fun requestEx(
        url: String,
        method: RequestMethod,
        paramMap: Map<String, String>,
        headerMap: Map<String, String>,
        callback: QuecCallback<String>
    )

    /**
     * 通用无密钥加密Http请求
     *
     * @param url 请求地址(相对路径)
     * @param method 请求、方法
     * @param body 请求数据
     * @param option 请求配置
     * @return 返回数据(原数据)
     */
    @Throws(IOException::class)
    suspend fun requestWithOriginalResult(
        url: String,
        method: RequestMethod,
        body: Any? = null,
        option: QuecRequestOption? = null
    ): String


    /**
     * 通用无密钥加密Http请求(回调)
     *
     * @param url 请求地址(相对路径)
     * @param method 请求、方法
     * @param body 请求数据
     * @param option 请求配置
     * @param callback 回调(原数据)
     */
    fun requestWithOriginalResult(
        url: String,
        method: RequestMethod,
        body: Any? = null,
        option: QuecRequestOption? = null,
        callback: QuecCallback<String>
    )


    /**
     * 通用无密钥加密Http请求
     *
     * @param url 请求地址(相对路径)
     * @param method 请求、方法
     * @param body 请求数据
     * @param option 请求配置
     */
    suspend fun requestWithSimpleResult(
        url: String,
        method: RequestMethod,
        body: Any? = null,
        option: QuecRequestOption? = null
    )


    /**
     * 通用无密钥加密Http请求
     *
     * @param url 请求地址(相对路径)
     * @param method 请求、方法
     * @param body 请求数据
     * @param option 请求配置
     * @param callback 回调
     */
    fun requestWithSimpleResult(
        url: String,
        method: RequestMethod,
        body: Any? = null,
        option: QuecRequestOption? = null,
        callback: QuecCallback<Boolean>
    )


}
