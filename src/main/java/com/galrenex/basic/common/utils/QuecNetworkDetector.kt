/*
 * Checks whether the device can actually reach the internet by fetching known test pages over
 * HTTPS, and keeps the verdict for five seconds. When the cached verdict is stale,
 * isNetworkAvailable takes a mutex and either joins the probe already running or starts a new one
 * on the IO dispatcher. That probe tries the first test domain and falls back to the second.
 * Resolved addresses are kept in fields, and requests go to the IP while carrying the domain for
 * the Host header and certificate check. registerNetworkCallback zeroes the cache timestamp on any
 * connectivity event, so the next call probes again.
 */
package com.galrenex.basic.common.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.galrenex.basic.queclog.QLog
import java.net.ConnectException
import java.net.InetAddress
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URL
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout
import java.util.concurrent.atomic.AtomicLong

object QuecNetworkDetector {

    private const val TAG = "NetworkDetector"
    private const val TEST_PROTOCOL = "https"
    private const val TEST_DOMAIN = "www.apple.com"
    private const val TEST_URL_PATH = "/library/test/success.html"
    private const val TEST_DOMAIN2 = "captive.apple.com"
    private const val TEST_URL_PATH2 = "/hotspot-detect.html"
    /**
     * Example: a result stored at t=10000 is reused by calls up to t=14999; at t=15000 the
     * difference is 5000, not less, so a new probe runs.
     */
    private const val CACHE_VALIDITY_MS = 5000L

    private var cachedIp: String? = null

    private var cachedIp2: String? = null

    private var lastResult = false
    /**
     * Zero marks the cache as empty: for any current wall-clock time, now minus zero exceeds the
     * validity window, which forces a probe; the network callback relies on this.
     */
    private val lastResultTime = AtomicLong(0)
    private val mutex = Mutex()
    /**
     * Holds the in-flight probe so concurrent callers await one Deferred instead of each sending
     * requests; it is set and cleared only under the mutex.
     */
    private var currentProbe: Deferred<Boolean>? = null

    /**
     * 判断网络是否真正可用
     * 特点：
     * 1. 带缓存 - 5秒内直接返回上次结果
     * 2. 防并发 - 多次调用只执行一次探测
     * 3. 防挂死 - 直接使用 IP，绕过 DNS 解析问题
     */
    suspend fun isNetworkAvailable(): Boolean {
        // 1. 检查缓存
        val now = System.currentTimeMillis()
        if (now - lastResultTime.get() < CACHE_VALIDITY_MS) {
            return lastResult // 返回缓存结果
        }

        // 2. 防并发控制
        mutex.withLock {
            // 如果已有探测在进行，等待它的结果
            currentProbe?.let {
                // This return leaves isNetworkAvailable with the other caller's result; the wait
                // happens while holding the mutex, so later callers queue behind it, and clearing
                // currentProbe is left to the caller that started the probe.
                return try {
                    withTimeout(4000) {
                        it.await()
                    }
                } catch (e: Exception) {
                    false // 超时或异常，判定为不可用
                }
            }

            // 真正的探测逻辑
            currentProbe = CoroutineScope(Dispatchers.IO).async {
                // A setting (system property a5s.probe.url) points the probe at a page on this machine.
                val probeUrl = System.getProperty("a5s.probe.url")
                // 获取或缓存 IP，避免每次都 DNS
                val ip = if (probeUrl != null) null else cachedIp ?: resolveIp(TEST_DOMAIN)
                // requestWithIp itself never returns null; the fallback to false covers a failed
                // DNS lookup that left ip null.
                var isOnline = if (probeUrl != null) requestUrl(probeUrl) else ip?.run {
                    requestWithIp(this, TEST_DOMAIN, 1500, TEST_URL_PATH)
                } ?: false

                // www.apple.com 不通，则探测备用
                if (!isOnline && probeUrl == null) {
                    QLog.i(TAG, "requestWithIp failed: $ip - $TEST_DOMAIN ,test next")
                    // Cleared so the next probe resolves the first domain again, in case its
                    // address changed.
                    cachedIp = null
                    val ip2 = cachedIp2 ?: resolveIp(TEST_DOMAIN2)
                    isOnline = ip2?.run {
                        requestWithIp(this, TEST_DOMAIN2, 2000, TEST_URL_PATH2)
                    } ?: false
                    if (!isOnline) cachedIp2 = null
                }

                // 更新缓存
                lastResult = isOnline
                // The timestamp is taken when the probe ends, so the five-second window starts
                // after the network work rather than at the call.
                lastResultTime.set(System.currentTimeMillis())

                isOnline
            }
        }

        // 等待探测完成（带4秒超时，防止卡死）
        return try {
            // A timeout here only makes this caller see false; the probe keeps running in its own
            // scope and may still store a result.
            withTimeout(4000) {
                currentProbe!!.await()
            }
        } catch (e: Exception) {
            false // 超时或异常，判定为不可用
        } finally {
            // Cleared even after a timeout, so the next call past the cache window starts a fresh
            // probe instead of awaiting this one.
            mutex.withLock {
                currentProbe = null
            }
        }
    }

    /**
     * 网络状态监听器，网络变化时使缓存失效
     */
    fun registerNetworkCallback(context: Context) {
        try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val request = NetworkRequest.Builder().build()

            cm.registerNetworkCallback(request, object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    invalidateCache()
                }

                override fun onLost(network: Network) {
                    invalidateCache()
                }

                override fun onCapabilitiesChanged(
                    network: Network,
                    capabilities: NetworkCapabilities
                ) {
                    invalidateCache()
                }

                private fun invalidateCache() {
                    lastResultTime.set(0L)
                }
            })
        } catch (e: Exception) {
            // If registration throws, for example a SecurityException without the network-state
            // permission, the cache then expires only by time.
            QLog.e(TAG, "registerNetworkCallback failed: $e")
        }
    }


    private fun resolveIp(domain: String): String? {
        try {
            // Blocking lookup that returns the first address found; it runs inside the probe on
            // the IO dispatcher.
            val ip = InetAddress.getByName(domain).hostAddress
            // The resolved address is cached until a probe request to it fails; it is then
            // cleared so the next probe resolves the domain again.
            if (domain == TEST_DOMAIN2) cachedIp2 = ip else cachedIp = ip
            QLog.i(TAG, "resolveIp success: $domain : $ip")
            return ip
        } catch (e: Exception) {
            QLog.e(TAG, "resolveIp failed: $domain : $e")
            return null
        }
    }

    /**
     * Any non-blank body counts as online, and any exception counts as offline.
     */
    private fun requestUrl(url: String): Boolean = try {
        URL(url).openConnection().run {
            connectTimeout = 1500
            readTimeout = 1500
            getInputStream().use { it.bufferedReader().readText().isNotBlank() }
        }
    } catch (e: Exception) {
        QLog.e(TAG, "requestUrl failed: $url : $e")
        false
    }

    private fun requestWithIp(ip: String, domain: String, timeoutMs: Int, path: String): Boolean {
        try {
            // 处理 IPv6 格式
            val urlHost = if (ip.contains(":")) "[$ip]" else ip
            val url = URL("$TEST_PROTOCOL://$urlHost$path")

            val conn = url.openConnection() as HttpsURLConnection

            // 超时设置
            conn.connectTimeout = timeoutMs
            conn.readTimeout = timeoutMs

            // Host 设为对应的真实域名
            conn.setRequestProperty("Host", domain)

            // 按真实域名校验证书主机名
            conn.hostnameVerifier = HostnameVerifier { _, session ->
                HttpsURLConnection.getDefaultHostnameVerifier().verify(domain, session)
            }

            // 发送请求
            val success = conn.inputStream.use { stream ->
                val response = stream.bufferedReader().readText()
                conn.disconnect()
                // 检查成功标志
                response.contains("Success", ignoreCase = true) || response.isNotBlank()
            }

            return success
        } catch (e: Exception) {
            // 连接类异常判定为不可用，其他异常视为网络可达
            return when (e) {
                is SocketTimeoutException,
                is ConnectException,
                is SocketException,
                is SSLHandshakeException -> {
                    QLog.e(TAG, "requestWithIp failed: $domain : $ip : $e")
                    false
                }
                else -> {
                    QLog.i(TAG, "requestWithIp waring: $domain : $ip : $e")
                    true
                }
            }
        }
    }
}
