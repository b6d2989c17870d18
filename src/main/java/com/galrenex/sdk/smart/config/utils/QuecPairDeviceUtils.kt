/*
 * Provides stateless helpers for device pairing: it builds identifiers from product and device
 * keys, makes random hex strings, reads cached MQTT addresses and a country code from MMKV, and
 * runs a Bluetooth scan. The scan turns QuecBleManager's callback-based scanning into a suspending
 * call.
 */
package com.galrenex.sdk.smart.config.utils

import android.text.TextUtils
import com.galrenex.app.blesdk.v2.entry.QuecBleDevice
import com.galrenex.app.blesdk.v2.impl.QuecBleManager
import com.galrenex.basic.common.utils.QuecGsonUtil
import com.galrenex.basic.quecmmkv.MmkvManager
import com.galrenex.basic.queclog.QLog
import com.galrenex.sdk.smart.config.bean.DeviceBindAddrBean
import java.util.Locale
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

object QuecPairDeviceUtils {
    private const val TAG = "QuecPairDeviceUtils"

    /**
     * 把BleDevice的productKey 和 deviceKey 拼接成字符串
     */
    fun getChannelId(bleDevice: QuecBleDevice): String {
        // For example, productKey "p1" and deviceKey "d9" give "p1_d9".
        return "${bleDevice.productKey}_${bleDevice.deviceKey}"
    }

    /**
     * 截取deviceKey后四位并转为大写，前面加下划线
     */
    fun getLastFourDK(dk: String): String {
        if (TextUtils.isEmpty(dk)) return ""
        // For example, "abcd12ef" gives "_12EF".
        return "_" + dk.substring(dk.length - 4).uppercase(Locale.getDefault())
    }

    fun generateRandomString(length: Int): String {
        val r = java.util.Random()
        val sq = "0123456789ABCDEF"
        // Each character is drawn independently from the sixteen uppercase hex digits, and a
        // length of zero or less gives an empty string.
        return (1..length)
            .map { sq[r.nextInt(sq.length)] }
            .joinToString("")
    }

    // 0/1: tcp, 2: psk, 3: tls, 4: cer
    fun getMqttUrl(endpoint: Int): String? {
        val qmPrepareResultStr = MmkvManager.getInstance().get("QUEC_MQ_RE_STR", "{}")
        val qmPrepareResultDto = QuecGsonUtil.gsonToBean(
            qmPrepareResultStr, DeviceBindAddrBean.DataDto::class.java
        )
        // Endpoints 0 and 1 both select the TCP address, and any unlisted value returns null.
        return when (endpoint) {
            0 -> qmPrepareResultDto?.tcpAddr
            1 -> qmPrepareResultDto?.tcpAddr
            2 -> qmPrepareResultDto?.pskAddr
            3 -> qmPrepareResultDto?.tlsAddr
            4 -> qmPrepareResultDto?.cerAddr
            else -> null
        }
    }

    fun getMcc(): String? {
        // Returns "460" when no login country code has been stored.
        return MmkvManager.getInstance().get("QUEC_LOGIN_COUNTRY_MCC", "460")
    }

    suspend fun scanForDevice(productKey: String, deviceKey: String): QuecBleDevice =
        suspendCancellableCoroutine { continuation ->
            // 开始扫描设备
            QuecBleManager.scanDevice({ bleDevice ->
                if (bleDevice.deviceKey == deviceKey && bleDevice.productKey == productKey &&
                    continuation.isActive
                ) {
                    // Only the first matching device resumes the coroutine, because it is no
                    // longer active after that.
                    QuecBleManager.stopScanDevice()
                    continuation.resume(bleDevice) // 找到设备，回调成功
                }
            })
            // 处理取消
            continuation.invokeOnCancellation {
                // The scan has no match-independent end, so cancellation must stop it here.
                QuecBleManager.stopScanDevice()
                QLog.i(TAG, "停止蓝牙扫描")
            }
        }
}
