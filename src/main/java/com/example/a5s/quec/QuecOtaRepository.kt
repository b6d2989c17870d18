/*
 * Turns the callback-based calls of QuecOtaManager into suspend functions and Result values for
 * OTA version checks, upgrade start and stop, state lookups and state listeners. Each suspend
 * method resumes its continuation once from the SDK callback, and failure codes go through
 * formatError into a RuntimeException. The non-suspend methods use runCatching, so an SDK
 * exception becomes a failure, null or default value instead of reaching the caller. Listeners are
 * wrapped objects that the caller must keep so they can be removed later.
 */
package com.example.a5s.quec

import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecPageResponse
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.sdk.ota.upgrade.entry.QuecOTAStateModel
import com.galrenex.sdk.ota.upgrade.entry.QuecOtaInfo
import com.galrenex.sdk.ota.upgrade.v2.QuecOnOtaStateChangeListener
import com.galrenex.sdk.ota.upgrade.v2.QuecOtaManager
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class QuecOtaRepository {

    /**
     * On success the SDK data is returned as it is; on failure the code and message become the
     * exception text.
     */
    suspend fun checkVersion(productKey: String, deviceKey: String): Result<QuecOtaInfo> {
        return suspendCancellableCoroutine { cont ->
            QuecOtaManager.checkVersion(productKey, deviceKey, object : QuecCallback<QuecOtaInfo> {
                override fun onResult(result: QuecResult<QuecOtaInfo>) {
                    // A resumed or cancelled continuation counts as completed, so a later callback
                    // is dropped instead of resuming twice, which would throw.
                    if (cont.isCompleted) return
                    if (result.isSuccess) {
                        cont.resume(Result.success(result.data))
                    } else {
                        cont.resume(Result.failure(RuntimeException(formatError(result.code, result.msg))))
                    }
                }
            })
        }
    }

    /**
     * Defaults ask for the first page of 50 entries. A success with null data is reported as a
     * failure here, unlike queryCurrentVersion, which treats null as empty.
     */
    suspend fun checkAllVersion(page: Int = 1, pageSize: Int = 50): Result<QuecPageResponse<QuecOtaInfo>> {
        return suspendCancellableCoroutine { cont ->
            QuecOtaManager.checkAllVersion(page, pageSize, object : QuecCallback<QuecPageResponse<QuecOtaInfo>> {
                override fun onResult(result: QuecResult<QuecPageResponse<QuecOtaInfo>>) {
                    if (cont.isCompleted) return
                    if (result.isSuccess) {
                        val data: QuecPageResponse<QuecOtaInfo>? = result.data
                        if (data != null) {
                            cont.resume(Result.success(data))
                        } else {
                            cont.resume(Result.failure(RuntimeException("OTA list is empty")))
                        }
                    } else {
                        cont.resume(Result.failure(RuntimeException(formatError(result.code, result.msg))))
                    }
                }
            })
        }
    }

    /**
     * 查询当前版本
     */
    suspend fun queryCurrentVersion(
        productKey: String,
        deviceKey: String
    ): Result<List<QuecOtaInfo.ComVer>> {
        return suspendCancellableCoroutine { cont ->
            QuecOtaManager.queryCurrentVersion(productKey, deviceKey, object : QuecCallback<List<QuecOtaInfo.ComVer>> {
                override fun onResult(result: QuecResult<List<QuecOtaInfo.ComVer>>) {
                    if (cont.isCompleted) return
                    if (result.isSuccess) {
                        val data: List<QuecOtaInfo.ComVer>? = result.data
                        // A successful null list becomes an empty list, so callers cannot tell "no
                        // components" apart from "no data".
                        cont.resume(Result.success(data ?: emptyList()))
                    } else {
                        cont.resume(Result.failure(RuntimeException(formatError(result.code, result.msg))))
                    }
                }
            })
        }
    }

    /**
     * Only an exception thrown during the call is caught; upgrade progress arrives later through
     * state listeners.
     */
    fun startOta(info: QuecOtaInfo): Result<Unit> {
        return runCatching { QuecOtaManager.startOta(info) }
    }

    fun stopOta(info: QuecOtaInfo): Result<Unit> {
        return runCatching { QuecOtaManager.stopOta(info) }
    }

    /**
     * Null covers both "no state" and an SDK exception.
     */
    fun getOtaState(productKey: String, deviceKey: String): QuecOTAStateModel? {
        return runCatching { QuecOtaManager.getOtaState(productKey, deviceKey) }.getOrNull()
    }

    fun getCachedInfo(productKey: String, deviceKey: String): QuecOtaInfo? {
        return runCatching { QuecOtaManager.getOtaCacheInfo(productKey, deviceKey) }.getOrNull()
    }

    /**
     * Any exception falls back to QuecOTAChannelUnknown instead of failing.
     */
    fun getDeviceUpgradeChannel(productKey: String, deviceKey: String): QuecOTAStateModel.QuecOTAChannelMode {
        return runCatching { QuecOtaManager.getDeviceUpgradeChannel(productKey, deviceKey) }
            .getOrDefault(QuecOTAStateModel.QuecOTAChannelMode.QuecOTAChannelUnknown)
    }

    /**
     * The SDK holds the wrapper, not the lambda, so the returned object is the only handle that
     * removeStateListener can take.
     */
    fun addStateListener(onStateChanged: (QuecOTAStateModel) -> Unit): QuecOnOtaStateChangeListener {
        val listener = object : QuecOnOtaStateChangeListener {
            override fun onCall(state: QuecOTAStateModel) {
                onStateChanged(state)
            }
        }
        QuecOtaManager.addStateListener(listener)
        return listener
    }

    fun removeStateListener(listener: QuecOnOtaStateChangeListener) {
        // Exceptions are swallowed, so removing an unknown listener passes silently.
        runCatching { QuecOtaManager.removeStateListener(listener) }
    }

    /**
     * A blank or null message is replaced, e.g. code 500 with "  " gives "code=500, msg=unknown
     * error".
     */
    private fun formatError(code: Int, message: String?): String {
        val msg = message?.takeIf { it.isNotBlank() } ?: "unknown error"
        return "code=$code, msg=$msg"
    }
}
