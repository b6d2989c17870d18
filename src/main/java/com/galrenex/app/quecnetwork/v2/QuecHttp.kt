/*
 * Sends HTTP requests through the OkHttp client held by the HttpServiceManager service and turns
 * their JSON replies into typed results. Each operation comes as a suspend form, which throws
 * QuecHttpError, and a QuecCallback form. Every OkHttp request is built by getRequest, using
 * getRequestUrl to complete relative paths. Typed replies are parsed by dealWithResponse, which
 * expects an envelope with "code", "msg" and "data" fields and treats only code 200 as success.
 * Callback results from OkHttp are posted to the main thread, while setup errors reach the
 * callback on the calling thread.
 */
package com.galrenex.app.quecnetwork.v2

import com.google.gson.Gson
import com.galrenex.app.common.tools.utils.GlobalConfig
import com.galrenex.app.quecnetwork.QuecNetWorkManager
import com.galrenex.app.quecnetwork.bean.CustomIOException
import com.galrenex.app.quecnetwork.http.RequestMethod
import com.galrenex.app.quecnetwork.httpservice.HttpServiceManager
import com.galrenex.app.quecnetwork.httpservice.IHttpCallBack
import com.galrenex.app.quecnetwork.httpserviceImpl.HttpServiceManagerImpl
import com.galrenex.app.quecnetwork.utils.HttpServiceFactory
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.basic.common.utils.QuecThreadUtil
import com.galrenex.basic.queclog.QLog
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * A singleton with no per-request state; the only shared state is the per-thread Gson cache below.
 */
object QuecHttp : QuecHttpApi {
    /**
     * Holds one lazily created Gson per thread, filled by getGson, so worker threads and
     * coroutines each reuse their own instance.
     */
    private val mGson = ThreadLocal<Gson>()
    override suspend fun <T> request(
        url: String,
        method: RequestMethod,
        responseClass: Class<out T>,
        body: Any?,
        option: QuecRequestOption?
    ): T {
        // A setup or transport exception is rethrown as a QuecHttpError by getNetworkError. If the
        // service has no okHttpClient, the response is null, and the body becomes "".
        var response: Response? = try {
            val request = getRequest(getRequestUrl(url), method, body, option)
            HttpServiceFactory.getInstance().getService(HttpServiceManager::class.java)
                    .okHttpClient?.await(request)
        } catch (e: Exception) {
            throw getNetworkError(e)
        }

        // An empty or non-JSON body fails parsing inside dealWithResponse, so it ends in the
        // COMMON error thrown below rather than a crash here.
        val result = response?.body?.string() ?: ""
        return dealWithResponse(responseClass, result).run {
            // Failure carries the envelope's code and msg. For example,
            // {"code":401,"msg":"expired"} throws COMMON with code 401 and message "expired".
            if (isSuccess) {
                data as T
            } else {
                throw QuecHttpError(QuecHttpError.Type.COMMON, code, msg, subCode)
            }
        }
    }

    override fun <T> request(
        url: String,
        method: RequestMethod,
        responseClass: Class<out T>,
        body: Any?,
        option: QuecRequestOption?,
        callback: QuecCallback<T>
    ) {
        // Errors raised while building the request, and the missing-client error below, are caught
        // at the end. The callback is then invoked directly on the calling thread, not posted to
        // the main thread.
        try {
            val request = getRequest(getRequestUrl(url), method, body, option)
            HttpServiceFactory.getInstance().getService(HttpServiceManager::class.java)
                    .okHttpClient?.newCall(request)?.enqueue(object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            QuecThreadUtil.RunMainThread {
                                callback.onResult(QuecResult(e))
                            }
                        }

                        // The body is read and parsed on the OkHttp worker thread, and only the
                        // finished QuecResult is posted to the main thread.
                        override fun onResponse(call: Call, response: Response) {
                            val result = response.body?.string() ?: ""

                            val ret = dealWithResponse(responseClass, result)
                            QuecThreadUtil.RunMainThread {
                                callback.onResult(ret)
                            }
                        }

                    }) ?: throw QuecHttpError(
                QuecHttpError.Type.REQUEST_ILLEGAL, -1, "request client is null"
            )
        } catch (e: Exception) {
            logE(e)
            callback.onResult(QuecResult(e))
        }
    }

    override suspend fun requestEx(
        url: String,
        method: RequestMethod,
        paramMap: Map<String, String>,
        headerMap: Map<String, String>
    ): String {
        // Bridges the callback form below into a coroutine. dealWithResult resumes with the string
        // or resumes with a QuecHttpError.
        return suspendCancellableCoroutine { continuation ->
            requestEx(url,method,paramMap,headerMap,object : QuecCallback<String> {
                override fun onResult(ret: QuecResult<String>) {
                    dealWithResult(continuation,ret)
                }
            })
        }
    }

    override fun requestEx(
        url: String,
        method: RequestMethod,
        paramMap: Map<String, String>,
        headerMap: Map<String, String>,
        callback: QuecCallback<String>
    ) {
        // Delegates to the service's own request method, which takes the header map before the
        // parameter map. Any successful string is reported with code 200, without inspecting its
        // content.
        HttpServiceFactory.getInstance().getService(HttpServiceManager::class.java).request(getRequestUrl(url),method,headerMap,paramMap,object : IHttpCallBack {
            override fun onSuccess(result: String) {
                callback.onResult(QuecResult(true,result,200))
            }

            override fun onFail(e: Throwable) {
                callback.onResult(QuecResult(e))
            }
        })
    }

    override suspend fun requestWithOriginalResult(
        url: String,
        method: RequestMethod,
        body: Any?,
        option: QuecRequestOption?
    ): String {
        // Returns the raw body without checking any envelope code. A missing client yields an
        // empty string rather than an error.
        var response: Response? = try {
            val request = getRequest(getRequestUrl(url), method, body, option)
            HttpServiceFactory.getInstance().getService(HttpServiceManager::class.java)
                    .okHttpClient?.await(request)
        } catch (e: Exception) {
            throw getNetworkError(e)
        }
        return response?.body?.string() ?: ""
    }

    override fun requestWithOriginalResult(
        url: String,
        method: RequestMethod,
        body: Any?,
        option: QuecRequestOption?,
        callback: QuecCallback<String>
    ) {
        try {
            val request = getRequest(getRequestUrl(url), method, body, option)
            HttpServiceFactory.getInstance().getService(HttpServiceManager::class.java)
                    .okHttpClient?.newCall(request)?.enqueue(object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            QuecThreadUtil.RunMainThread {
                                callback.onResult(QuecResult(e))
                            }
                        }

                        override fun onResponse(call: Call, response: Response) {
                            // The body is read on the OkHttp worker thread; only the finished
                            // result is posted to the main thread.
                            val result = response.body?.string() ?: ""
                            // Every received response is reported as success with code 200,
                            // whatever its HTTP status or content.
                            QuecThreadUtil.RunMainThread {
                                callback.onResult(QuecResult(true, result, 200))
                            }
                        }

                    }) ?: throw QuecHttpError(
                QuecHttpError.Type.REQUEST_ILLEGAL, -1, "request client is null"
            )
        } catch (e: Exception) {
            logE(e)
            callback.onResult(QuecResult(e))
        }
    }

    override suspend fun requestWithSimpleResult(
        url: String,
        method: RequestMethod,
        body: Any?,
        option: QuecRequestOption?
    ) {
        // Only the envelope code is checked, and nothing is returned on success. A body that is
        // not JSON makes JSONObject throw its own exception to the caller, outside the try above.
        var response: Response? = try {
            val request = getRequest(getRequestUrl(url), method, body, option)
            HttpServiceFactory.getInstance().getService(HttpServiceManager::class.java)
                    .okHttpClient?.await(request)
        } catch (e: Exception) {
            throw getNetworkError(e)
        }
        val result = response?.body?.string() ?: ""
        JSONObject(result).run {
            val code = optInt("code", 0)
            val msg = optString("msg", "no data")
            // A missing "code" reads as 0, so an envelope without a code throws with the message
            // "no data" or the given msg.
            if (code != 200) {
                throw QuecHttpError(QuecHttpError.Type.COMMON, code, msg)
            }
        }
    }

    override fun requestWithSimpleResult(
        url: String,
        method: RequestMethod,
        body: Any?,
        option: QuecRequestOption?,
        callback: QuecCallback<Boolean>
    ) {
        try {
            val request = getRequest(getRequestUrl(url), method, body, option)
            HttpServiceFactory.getInstance().getService(HttpServiceManager::class.java)
                    .okHttpClient?.newCall(request)?.enqueue(object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            QuecThreadUtil.RunMainThread {
                                callback.onResult(QuecResult(e))
                            }
                        }

                        override fun onResponse(call: Call, response: Response) {
                            val result = response.body?.string() ?: ""

                            // A JSON parse failure here is reported to the callback on the main
                            // thread as a failed result.
                            val json = try {
                                JSONObject(result)
                            } catch (e: Exception) {
                                logE(e)
                                QuecThreadUtil.RunMainThread {
                                    callback.onResult(QuecResult(e))
                                }
                                // Returns from onResponse so the code check below is skipped once
                                // the failure has been posted.
                                return
                            }
                            json.run {
                                val code = optInt("code", 0)
                                val msg = optString("msg", "no data")
                                QuecThreadUtil.RunMainThread {
                                    // Success delivers true as the data. Any other code, including
                                    // a missing one read as 0, delivers a failed result carrying
                                    // that code and msg.
                                    if (code == 200) {
                                        callback.onResult(QuecResult(true, true))
                                    } else {
                                        callback.onResult(
                                            QuecResult(
                                                false,
                                                false,
                                                code,
                                                msg
                                            )
                                        )
                                    }
                                }
                            }
                        }

                    }) ?: throw QuecHttpError(
                QuecHttpError.Type.REQUEST_ILLEGAL, -1, "request client is null"
            )
        } catch (e: Exception) {
            logE(e)
            callback.onResult(QuecResult(e))
        }
    }

    /**
     * Resumes the continuation from a callback result. When successCode() holds and data is
     * non-null, it resumes with the data. When it holds but data is null, it throws DATA_NULL.
     * Otherwise it throws COMMON, and in every case the result's code, msg and subCode are kept.
     */
    internal fun <T> dealWithResult(block: Continuation<T>, result: QuecResult<T>) {
        if (result.successCode()) {
            if (result.data != null) {
                block.resume(result.data as T)
            } else {
                block.resumeWithException(
                    QuecHttpError(QuecHttpError.Type.DATA_NULL, result.code, result.msg,result.subCode)
                )
            }
        } else {
            block.resumeWithException(
                QuecHttpError(
                    QuecHttpError.Type.COMMON,
                    result.code,
                    result.msg,
                    result.subCode
                )
            )
        }
    }

    /**
     * Builds the OkHttp request from the URL, query parameters, headers and body. toHttpUrl throws
     * IllegalArgumentException for a malformed URL, and callers catch this as a setup error.
     */
    private fun getRequest(
        url: String,
        method: RequestMethod,
        body: Any?,
        option: QuecRequestOption?
    ): Request {
        val requestBuilder = Request.Builder()
        var requestBody: RequestBody? = null

        // Query parameters are appended in map order. A null value adds the name with no value.
        if (null != option?.urlParams) {
            val httpUrl = url.toHttpUrl().newBuilder()
            option.urlParams?.forEach {
                httpUrl.addQueryParameter(it.key, it.value?.toString())
            }
            requestBuilder.url(httpUrl.build())
        } else {
            requestBuilder.url(url.toHttpUrl())
        }

        // Global headers from the factory are added first, then per-request headers. addHeader
        // appends rather than replaces, so a name present in both is sent twice.
        val header = HttpServiceFactory.getInstance().getRequestHeaders()
        if (!header.isNullOrEmpty()) {
            header.forEach {
                requestBuilder.addHeader(it.key, it.value)
            }
        }

        if (null != option?.headers) {
            option.headers?.keys?.forEach {
                requestBuilder.addHeader(it, option.headers?.get(it) ?: "")
            }
        }

        // A non-null body always wins. It is serialized to JSON, and any formBody in the option is
        // then ignored.
        if (body != null) {
            requestBuilder.addHeader("Content-Type", "application/json")
            requestBody = getGson().toJson(body).toRequestBody(HttpServiceManagerImpl.JSON)
        } else {
            option?.formBody?.let { form ->
                val formBodyBuilder = FormBody.Builder()
                form.forEach {
                    formBodyBuilder.add(it.key, it.value ?: "")
                }
                requestBody = formBodyBuilder.build()
            }
        }
        // OkHttp's put, post and patch need a non-null body, so an empty text/plain body is used
        // when neither a JSON body nor a form was given. GET ignores it.
        if (requestBody == null) {
            requestBody = ByteArray(0).toRequestBody("text/plain".toMediaTypeOrNull())
        }
        when (method) {
            RequestMethod.GET -> {
                requestBuilder.get()
            }
            RequestMethod.PUT -> {
                requestBuilder.put(requestBody!!)
            }
            RequestMethod.POST -> {
                requestBuilder.post(requestBody!!)
            }
            RequestMethod.PATCH -> {
                requestBuilder.patch(requestBody!!)
            }
            RequestMethod.DELETE -> {
                requestBuilder.delete(requestBody!!)
            }
        }

        return requestBuilder.build()
    }

    /**
     * Parses the reply envelope into a QuecResult. Only code 200 is success; a missing code reads
     * as 0 and fails with the envelope's msg. Any parse or cast exception, such as a non-JSON
     * body, becomes a failed QuecResult built from the exception.
     */
    internal fun <T> dealWithResponse(responseClass: Class<out T>, data: String): QuecResult<T> {
        try {
            JSONObject(data).run {
                val code = optInt("code")
                val msg = optString("msg")
                if (code == 200) {
                    // Matching is by exact Class. Int::class.java is the primitive int class, so a
                    // caller passing the boxed Integer class falls through to the Gson branch. For
                    // example, {"code":200,"data":5} with Int::class.java yields data 5.
                    return when (responseClass) {
                        String::class.java -> {
                            // getString throws when "data" is absent, so a success envelope
                            // without data becomes a failed result through the catch below.
                            QuecResult<T>(
                                true,
                                getString("data") as T,
                                200
                            )
                        }

                        Int::class.java -> {
                            QuecResult<T>(
                                true,
                                getInt("data") as T,
                                200
                            )
                        }

                        Long::class.java -> {
                            QuecResult<T>(
                                true,
                                getLong("data") as T,
                                200
                            )
                        }

                        Double::class.java -> {
                            QuecResult<T>(
                                true,
                                getDouble("data") as T,
                                200
                            )
                        }

                        Boolean::class.java -> {
                            QuecResult<T>(
                                true,
                                getBoolean("data") as T,
                                200
                            )
                        }

                        // Unit replies ignore "data" entirely, so {"code":200} alone is a success.
                        Unit::class.java -> {
                            QuecResult<T>(true, Unit as T, 200)
                        }

                        else -> {
                            // An absent or JSON-null "data" becomes "{}", so Gson builds an empty
                            // object instead of null. An object value is passed on as its JSON
                            // text.
                            val dataJsonStr =
                                if (isNull("data")) "{}" else optString(
                                    "data", "{}"
                                )
                            QuecResult<T>(
                                true,
                                getGson().fromJson(dataJsonStr, responseClass),
                                200
                            )
                        }
                    }
                } else {
                    return QuecResult<T>(false, null, code, msg)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            logE(e)
            return QuecResult<T>(e)
        }
    }

    /**
     * A CustomIOException becomes NETWORK_ERROR with the manager's custom hint, or "" if none is
     * set. Every other exception becomes COMMON with its own message. Both use code -1 and keep
     * the original as the cause.
     */
    private fun getNetworkError(e: Exception): Exception {
        logE(e)
        if (e is CustomIOException) {
            val customNetworkErrorHint =
                QuecNetWorkManager.getInstance().customNetworkErrorHint ?: ""
            return QuecHttpError(
                QuecHttpError.Type.NETWORK_ERROR, -1, customNetworkErrorHint, cause = e
            )
        }

        return QuecHttpError(QuecHttpError.Type.COMMON, -1, e.message, cause = e)
    }

    private fun getRequestUrl(url: String): String {
        // Anything not starting with "http" is treated as a path. For example, "/user/info"
        // becomes GlobalConfig.BASE_BASE_URL followed by "/user/info", while a value starting with
        // "https" is used unchanged.
        return if (!url.startsWith("http")) {
            GlobalConfig.BASE_BASE_URL + url
        } else {
            url
        }
    }

    private fun getGson(): Gson {
        var gson = mGson.get()
        // The first call on a thread creates the Gson and stores it, and later calls on that
        // thread reuse it.
        if (gson == null) {
            gson = Gson()
            mGson.set(gson)
        }
        return gson
    }

    private fun logI(info: String) {
        if (info.isNotEmpty()) {
            QLog.i("QuecHttp", info)
        }
    }

    private fun logE(e: Exception) {
        // A null exception message is logged as an empty string.
        QLog.e("QuecHttp", e.message ?: "")
    }
}
