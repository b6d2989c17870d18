/*
 * Turns callback-based QuecDeviceService calls into suspend functions that return a Kotlin Result,
 * with SDK failures carried as a RuntimeException holding the code and message. Each wrapper
 * suspends in suspendCancellableCoroutine and resumes once from the SDK callback, checking
 * isCompleted first. The two attribute queries first check the caller's property pairs, then go
 * through coalesce, so concurrent callers with the same keys share one SDK request held in a map
 * shared by all instances. Their raw results are flattened into code-to-value maps whose string
 * values are converted to Double, Int or Boolean by the reported data type.
 */
package com.example.a5s.quec

import android.util.Log
import com.galrenex.app.device.bean.BusinessValue
import com.galrenex.app.device.bean.QuecDeviceListParamsModel
import com.galrenex.app.device.bean.QuecProductTSLInfoModel
import com.galrenex.app.device.bean.QuecProductTSLPropertyModel
import com.galrenex.app.device.callback.IDeviceTSLModelCallback
import com.galrenex.app.device.deviceservice.QuecDeviceService
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecDeviceModel
import com.galrenex.basic.common.entity.QuecPageResponse
import com.galrenex.basic.common.entity.QuecResult
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * Repository that wraps Galrenex device-related SDK calls into suspend APIs
 * and normalizes SDK callback result models to Result<T>.
 */
class QuecDeviceRepository {

  /**
   * Log tag used by every wrapper; the callbacks log before the isCompleted check, so a late
   * result is still logged.
   */
  private val tag = "QuecDeviceRepo"

  /**
   * Fetch device list by page. This wraps the SDK's getDeviceList callback into a
   * suspend function returning a Result<List<QuecDeviceModel>>.
   */
  suspend fun getDeviceList(pageNumber: Int = 1, pageSize: Int = 50): Result<List<QuecDeviceModel>> =
    suspendCancellableCoroutine { cont ->
      val deviceListParams = QuecDeviceListParamsModel().apply {
        this.pageNumber = pageNumber
        this.pageSize = pageSize
        // isAssociation is always false here; only the page number and size come from the
        // arguments.
        this.isAssociation = false
      }
      QuecDeviceService.getDeviceList(deviceListParams, object : com.galrenex.basic.common.entity.QuecCallback<com.galrenex.basic.common.entity.QuecPageResponse<QuecDeviceModel>> {
        override fun onResult(result: QuecResult<QuecPageResponse<QuecDeviceModel>>) {
          if (result.isSuccess()) {
            // A successful response with null data or a null list still gives success with an
            // empty list, so callers cannot tell "no devices" from a missing payload.
            val list = result.data?.list ?: emptyList()
            Log.i(tag, "getDeviceList ok count=${list.size} page=$pageNumber size=$pageSize")
            // isCompleted is true once the continuation is cancelled or already resumed, and a
            // second resume would throw IllegalStateException. Cancelling the caller does not stop
            // the SDK call, so this callback may still arrive later and must return quietly.
            if (cont.isCompleted) return@onResult
            cont.resume(Result.success(list))
          } else {
            val msg = "code=${result.code}, msg=${result.msg}"
            Log.w(tag, "getDeviceList fail $msg page=$pageNumber size=$pageSize")
            if (cont.isCompleted) return@onResult
            // The failure code and message are packed into the exception text, e.g. "code=500,
            // msg=busy"; callers get no separate code field.
            cont.resume(Result.failure(RuntimeException(msg)))
          }
        }
      })
    }

  /**
   * 按产品 Key + 设备 Key 查询设备详情。
   */
  suspend fun getDeviceInfo(productKey: String, deviceKey: String): Result<QuecDeviceModel> =
    suspendCancellableCoroutine { cont ->
      QuecDeviceService.getDeviceInfoByDeviceKey(
        deviceKey,
        productKey,
        object : com.galrenex.basic.common.entity.QuecCallback<QuecDeviceModel> {
          override fun onResult(result: QuecResult<QuecDeviceModel>) {
            Log.d(
              tag,
              "getDeviceInfo pk=$productKey dk=$deviceKey success=${result.isSuccess()} code=${result.code} msg=${result.msg}"
            )
            if (result.isSuccess()) {
              // A success with null data becomes a failure here, unlike getDeviceList, which maps
              // missing data to an empty list.
              val data = result.getData()
              if (data != null) {
                Log.d(tag, "getDeviceInfo extras=${data.getExtras()}")
                if (cont.isCompleted) return@onResult
                cont.resume(Result.success(data))
              } else {
                if (cont.isCompleted) return@onResult
                cont.resume(Result.failure(RuntimeException("device info is null")))
              }
            } else {
              val msg = "code=${result.code}, msg=${result.msg}"
              if (cont.isCompleted) return@onResult
              cont.resume(Result.failure(RuntimeException(msg)))
            }
          }
        }
      )
    }

  /**
   * 删除/解绑设备。
   * isInit、random 与 resetCredentials 原样传给 SDK 的 unbindDevice。
   */
  suspend fun unbindDevice(
    productKey: String,
    deviceKey: String,
    isInit: Boolean = false,
    random: String? = null,
    resetCredentials: String? = null
  ): Result<Unit> =
    suspendCancellableCoroutine { cont ->
      QuecDeviceService.unbindDevice(
        deviceKey,
        productKey,
        isInit,
        random,
        resetCredentials,
        object : com.galrenex.basic.common.entity.QuecCallback<Unit> {
          override fun onResult(result: QuecResult<Unit>) {
            Log.d(
              tag,
              "unbindDevice pk=$productKey dk=$deviceKey success=${result.isSuccess()} code=${result.code} msg=${result.msg}"
            )
            // Only the success flag is used; any data in the result is ignored and Unit is
            // returned.
            if (result.isSuccess()) {
              if (cont.isCompleted) return@onResult
              cont.resume(Result.success(Unit))
            } else {
              val msg = "code=${result.code}, msg=${result.msg}"
              if (cont.isCompleted) return@onResult
              cont.resume(Result.failure(RuntimeException(msg)))
            }
          }
        }
      )
    }

  /**
   * 更新设备名称。
   * 参数包含：
   * - deviceName：目标名称
   * - productKey：设备所属产品 Key
   * - deviceKey：设备 Key
   * Callback 不返回数据，仅返回 code/msg 信息。
   */
  suspend fun updateDeviceName(
    productKey: String,
    deviceKey: String,
    deviceName: String
  ): Result<Unit> =
    suspendCancellableCoroutine { cont ->
      QuecDeviceService.updateDeviceName(
        deviceName,
        productKey,
        deviceKey,
        object : com.galrenex.basic.common.entity.QuecCallback<Unit> {
          override fun onResult(result: QuecResult<Unit>) {
            Log.d(
              tag,
              "updateDeviceName pk=$productKey dk=$deviceKey name=$deviceName success=${result.isSuccess()} code=${result.code} msg=${result.msg}"
            )
            if (result.isSuccess()) {
              if (cont.isCompleted) return@onResult
              cont.resume(Result.success(Unit))
            } else {
              val msg = "code=${result.code}, msg=${result.msg}"
              if (cont.isCompleted) return@onResult
              cont.resume(Result.failure(RuntimeException(msg)))
            }
          }
        }
      )
    }

  /**
   * Queries the business attributes of one device, optionally through a gateway, and returns them
   * as a code-to-value map. The property pairs are only checked: when none has both a non-blank
   * code and value, an empty map is returned at once with no SDK call. Otherwise the request is
   * coalesced by key, so callers with the same product, device and gateway keys share one result
   * even if their property lists differ.
   */
  suspend fun getDeviceBusinessAttributes(
    productKey: String,
    deviceKey: String,
    properties: List<Pair<String, String>>,
    gatewayProductKey: String = "",
    gatewayDeviceKey: String = ""
  ): Result<Map<String, Any?>> {
    val validProperties = properties.filter { (code, value) -> code.isNotBlank() && value.isNotBlank() }
    if (validProperties.isEmpty()) return Result.success(emptyMap())

    // Example: productKey "P1", deviceKey "D1" and the default gateway keys give "ba|P1|D1||". The
    // "ba" prefix keeps these entries apart from the "tsl" entries in the shared map.
    val key = "ba|$productKey|$deviceKey|$gatewayProductKey|$gatewayDeviceKey"
    return coalesce(key) {
      rawGetDeviceBusinessAttributes(productKey, deviceKey, gatewayProductKey, gatewayDeviceKey)
    }
  }

  /**
   * Runs only inside coalesce, so it executes in coalesceScope on Dispatchers.IO rather than in
   * the caller's coroutine.
   */
  private suspend fun rawGetDeviceBusinessAttributes(
    productKey: String,
    deviceKey: String,
    gatewayProductKey: String,
    gatewayDeviceKey: String
  ): Result<Map<String, Any?>> =
    suspendCancellableCoroutine { cont ->
      val codeList = ""
      val type = "1,2,3"
      Log.d(
        tag,
        "getDeviceBusinessAttributes pk=$productKey dk=$deviceKey gatewayPk=$gatewayProductKey gatewayDk=$gatewayDeviceKey codeList=$codeList type=$type"
      )
      QuecDeviceService.getDeviceBusinessAttributes(
        productKey,
        deviceKey,
        gatewayProductKey,
        gatewayDeviceKey,
        codeList,
        type,
        object : QuecCallback<QuecProductTSLInfoModel> {
          override fun onResult(result: QuecResult<QuecProductTSLInfoModel>) {
            Log.d(
              tag,
              "getDeviceBusinessAttributes result success=${result.isSuccess()} code=${result.code} msg=${result.msg}"
            )
            // The plain return ends onResult so the success path below is not reached once a
            // failure has been delivered.
            if (!result.isSuccess()) {
              val msg = "code=${result.code}, msg=${result.msg}"
              if (cont.isCompleted) return@onResult
              cont.resume(Result.failure(RuntimeException(msg)))
              return
            }

            // Null data or a null customizeTslInfo list gives success with an empty map rather
            // than a failure.
            val rawValues = result.getData()?.customizeTslInfo ?: emptyList()
            Log.d(
              tag,
              "getDeviceBusinessAttributes rawValues=${rawValues.joinToString(prefix = "[", postfix = "]") { value ->
                "{code=${value.resourceCode},type=${value.dataType},value=${value.resourceValce}}"
              }}"
            )

            if (cont.isCompleted) return@onResult
            cont.resume(Result.success(toBusinessValueMap(rawValues)))
          }
        }
      )
    }

  /**
   * Same gating and coalescing as getDeviceBusinessAttributes, but it calls the SDK's combined
   * product-TSL query, whose callback has separate success and failure methods, and maps results
   * with toPropertyValueMap.
   */
  suspend fun getProductTslAndDeviceBusinessAttributes(
    productKey: String,
    deviceKey: String,
    properties: List<Pair<String, String>>,
    gatewayProductKey: String = "",
    gatewayDeviceKey: String = ""
  ): Result<Map<String, Any?>> {
    val validProperties = properties.filter { (code, value) -> code.isNotBlank() && value.isNotBlank() }
    if (validProperties.isEmpty()) return Result.success(emptyMap())

    val key = "tsl|$productKey|$deviceKey|$gatewayProductKey|$gatewayDeviceKey"
    return coalesce(key) {
      rawGetProductTslAndDeviceBusinessAttributes(
        productKey,
        deviceKey,
        gatewayProductKey,
        gatewayDeviceKey
      )
    }
  }

  private suspend fun rawGetProductTslAndDeviceBusinessAttributes(
    productKey: String,
    deviceKey: String,
    gatewayProductKey: String,
    gatewayDeviceKey: String
  ): Result<Map<String, Any?>> =
    suspendCancellableCoroutine { cont ->
      val codeList = ""
      val type = "1,2,3"
      Log.d(
        tag,
        "getProductTslAndDeviceBusinessAttributes pk=$productKey dk=$deviceKey gatewayPk=$gatewayProductKey gatewayDk=$gatewayDeviceKey codeList=$codeList type=$type"
      )
      QuecDeviceService.getProductTslAndDeviceBusinessAttributes(
        productKey,
        deviceKey,
        gatewayProductKey,
        gatewayDeviceKey,
        codeList,
        type,
        object : IDeviceTSLModelCallback {
          // This callback carries no success flag, so any list delivered here is treated as
          // success.
          override fun onResultCallback(list: List<QuecProductTSLPropertyModel<*>>) {
            Log.d(
              tag,
              "getProductTslAndDeviceBusinessAttributes rawValues=${list.joinToString(prefix = "[", postfix = "]") { value ->
                "{code=${value.code},type=${value.dataType},value=${value.attributeValue}}"
              }}"
            )

            if (cont.isCompleted) return
            cont.resume(Result.success(toPropertyValueMap(list)))
          }

          // The SDK throwable is kept as the cause; its message, or its class name when the
          // message is null, becomes the exception text.
          override fun onFail(throwable: Throwable) {
            val msg = throwable.message ?: throwable.javaClass.simpleName
            Log.d(tag, "getProductTslAndDeviceBusinessAttributes fail msg=$msg")
            if (cont.isCompleted) return
            cont.resume(Result.failure(RuntimeException(msg, throwable)))
          }
        }
      )
    }

  /**
   * Entries with a null or blank resourceCode, or whose normalized value is null, are skipped, and
   * a later duplicate code overwrites an earlier one: codes "a"="1" and "a"="2" with type INT give
   * {a=2}.
   */
  private fun toBusinessValueMap(list: List<BusinessValue>): Map<String, Any?> {
    val out = mutableMapOf<String, Any?>()
    list.forEach { value ->
      val code = value.resourceCode?.takeIf { it.isNotBlank() } ?: return@forEach
      val normalized = normalizeValue(value.resourceValce, value.dataType) ?: return@forEach
      out[code] = normalized
    }
    return out
  }

  /**
   * Same rules as toBusinessValueMap, applied to TSL property models whose attributeValue may
   * already be a typed object rather than a string.
   */
  private fun toPropertyValueMap(list: List<QuecProductTSLPropertyModel<*>>): Map<String, Any?> {
    val out = mutableMapOf<String, Any?>()
    list.forEach { value ->
      val code = value.code?.takeIf { it.isNotBlank() } ?: return@forEach
      val normalized = normalizeAttributeValue(value.attributeValue, value.dataType) ?: return@forEach
      out[code] = normalized
    }
    return out
  }

  /**
   * Trims the string and converts it by data type, ignoring case; a value that does not parse
   * stays as the trimmed string. Examples: " 3.5 " with "float" gives 3.5, "7" with "ENUM" gives
   * 7, "x" with "INT" gives "x", "1" or "TRUE" with "bool" gives true, and any other string with a
   * boolean type gives false.
   */
  private fun normalizeValue(rawValue: String?, dataType: String?): Any? {
    val value = rawValue?.trim().orEmpty()
    // Null or blank input is returned as given, untrimmed, so the map builders drop null but keep
    // a value such as "  ".
    if (value.isBlank()) return rawValue

    return when (dataType?.uppercase(Locale.ROOT)) {
      "DECIMAL", "FLOAT", "DOUBLE" -> value.toDoubleOrNull() ?: value
      "INTEGER", "INT", "ENUM" -> value.toIntOrNull() ?: value
      "BOOL", "BOOLEAN" -> value == "1" || value.equals("true", ignoreCase = true)
      else -> value
    }
  }

  /**
   * Maps get string keys via toString and normalized values, lists are normalized element by
   * element, numbers and booleans pass through, and anything else becomes its toString. Nested
   * values use a null data type, so nested strings are only trimmed, never parsed: ["5"] stays
   * ["5"], while a top-level "5" with INT becomes 5.
   */
  private fun normalizeAttributeValue(rawValue: Any?, dataType: String?): Any? {
    if (rawValue == null) return null

    return when (rawValue) {
      is Map<*, *> -> rawValue.entries.associate { it.key.toString() to normalizeAttributeValue(it.value, null) }
      is List<*> -> rawValue.map { normalizeAttributeValue(it, null) }
      is Number, is Boolean -> rawValue
      is String -> normalizeValue(rawValue, dataType)
      else -> rawValue.toString()
    }
  }

  /**
   * Held in the companion, so coalescing spans every QuecDeviceRepository instance in the process.
   */
  companion object {
    private val inflightRequests = ConcurrentHashMap<String, Deferred<Result<Map<String, Any?>>>>()
    /**
     * SupervisorJob keeps one failing request from cancelling the scope and the other in-flight
     * requests.
     */
    private val coalesceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
  }

  // Shares one in-flight request per key; the entry is removed once the request finishes.
  private suspend fun coalesce(
    key: String,
    block: suspend () -> Result<Map<String, Any?>>
  ): Result<Map<String, Any?>> {
    // The first caller for a key creates and starts the Deferred; later callers get the same one
    // until it is removed.
    val deferred = inflightRequests.computeIfAbsent(key) {
      coalesceScope.async {
        try {
          block()
        } finally {
          inflightRequests.remove(key)
        }
      }
    }
    // The shared request runs in coalesceScope, so cancelling one caller ends only its await, not
    // the request the others share; an exception thrown by block is rethrown to every waiter.
    return deferred.await()
  }
}
