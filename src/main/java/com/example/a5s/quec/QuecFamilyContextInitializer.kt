/*
 * Makes sure a logged-in session has a usable current family before cloud device binding, and
 * reports the outcome as a State holding a ready flag and an optional user-facing message.
 * ensureReady checks the session, SDK start-up and provisioning bootstrap in that order, then asks
 * the family-mode config whether a family must be selected at all. When family mode is on, it
 * fetches a family list page and writes the chosen family as current, preferring the family
 * already stored. Each SDK callback is turned into a suspend result with
 * suspendCancellableCoroutine, and currentFamilyId reads the stored id before and after the
 * switch.
 */
package com.example.a5s.quec

import android.content.Context
import android.util.Log
import com.example.a5s.ui.xml.SessionStore
import com.galrenex.app.smart_home_sdk.bean.QuecFamilyItemModel
import com.galrenex.app.smart_home_sdk.bean.QuecFamilyModeConfigModel
import com.galrenex.app.smart_home_sdk.service.QuecSmartHomeService
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecPageResponse
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.basic.common.utils.QuecFamilyUtil
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

object QuecFamilyContextInitializer {
    private const val TAG = "QuecFamilyContextInit"

    /**
     * Result handed to callers: message is only set when ready is false and explains why binding
     * cannot go on.
     */
    data class State(
        val ready: Boolean,
        val message: String? = null
    )

    /**
     * Returns at the first check that fails, so later SDK calls are never made for a guest, an
     * expired session or an SDK that is not ready.
     */
    suspend fun ensureReady(context: Context): State {
        if (SessionStore.isGuestMode() || !SessionStore.isLoggedIn()) {
            return State(false, "当前未登录，无法完成云端绑定。")
        }
        if (!QuecSdkInitializer.ensureStartedForActiveSession(context)) {
            return State(false, "Quec SDK 尚未准备完成，请重新登录后重试。")
        }
        if (!QuecSdkInitializer.waitProvisioningBootstrapReady(context)) {
            return State(false, "未获取到配网引导地址，请检查网络后重试。")
        }

        /**
         * Read before any network call so a failure later on can still fall back to an already
         * stored family.
         */
        val existingFid = currentFamilyId()
        val familyMode = getFamilyModeState()
        /**
         * A failed config lookup is not fatal when a family id is already stored: binding goes on
         * with that family and the error is only logged.
         */
        if (!familyMode.isSuccess) {
            return if (existingFid != null) {
                Log.w(TAG, "getFamilyModeConfig failed, keep current fid=$existingFid, msg=${familyMode.message.orEmpty()}")
                State(true)
            } else {
                State(false, familyMode.message ?: "无法获取家庭模式配置。")
            }
        }
        /**
         * With family mode off, no family list is needed and the stored id is left as it is.
         */
        if (!familyMode.enabledFamilyMode) {
            return State(true)
        }

        return suspendCancellableCoroutine { continuation ->
            QuecSmartHomeService.getFamilyList("1", 1, 10, object : QuecCallback<QuecPageResponse<QuecFamilyItemModel>> {
                override fun onResult(result: QuecResult<QuecPageResponse<QuecFamilyItemModel>>) {
                    // A cancelled caller has already finished the continuation, so a late callback
                    // is dropped instead of resuming twice.
                    if (!continuation.isActive) return
                    if (!result.isSuccess) {
                        val fallbackFid = currentFamilyId()
                        if (fallbackFid != null) {
                            Log.w(TAG, "getFamilyList failed, keep current fid=$fallbackFid, msg=${result.msg.orEmpty()}")
                            continuation.resume(State(true))
                        } else {
                            continuation.resume(State(false, result.msg ?: "无法获取家庭列表。"))
                        }
                        return
                    }

                    val list = result.data.list
                    // A successful but empty list can't be covered by the stored id, so this fails
                    // even if one exists.
                    if (list.isEmpty()) {
                        continuation.resume(State(false, "当前账号没有可用家庭，无法完成设备绑定。"))
                        return
                    }

                    // Prefer the family that is already current, otherwise fall back to the first one
                    val targetFamily = list.firstOrNull { it.fid == existingFid } ?: list.firstOrNull()
                    // A blank fid counts as missing, so a family entry without an id can't be made
                    // current.
                    val fid = targetFamily?.fid?.takeIf { it.isNotBlank() }
                    if (targetFamily == null || fid.isNullOrBlank()) {
                        continuation.resume(State(false, "家庭信息无效，无法继续配网。"))
                        return
                    }

                    // Only writes when the choice differs; for example stored "A" with list [B, A]
                    // keeps A, while stored "C" with list [B, A] switches to B.
                    if (targetFamily.fid != existingFid) {
                        Log.i(TAG, "switch current family to fid=${targetFamily.fid}")
                        QuecSmartHomeService.setCurrentFamilyInfo(targetFamily)
                    }

                    // Re-read after the write so readiness depends on what is actually stored, not
                    // on what was requested.
                    val activeFid = currentFamilyId()
                    if (activeFid.isNullOrBlank()) {
                        continuation.resume(State(false, "未能写入当前家庭信息，请重试。"))
                    } else {
                        Log.i(TAG, "family context ready fid=$activeFid")
                        continuation.resume(State(true))
                    }
                }
            })
        }
    }

    private data class FamilyModeState(
        val isSuccess: Boolean,
        val enabledFamilyMode: Boolean = false,
        val message: String? = null
    )

    /**
     * Bridges the callback-based config call into a suspend function; on failure enabledFamilyMode
     * keeps its default of false and only the SDK message is carried.
     */
    private suspend fun getFamilyModeState(): FamilyModeState {
        return suspendCancellableCoroutine { continuation ->
            QuecSmartHomeService.getFamilyModeConfig(object : QuecCallback<QuecFamilyModeConfigModel> {
                override fun onResult(result: QuecResult<QuecFamilyModeConfigModel>) {
                    if (!continuation.isActive) return
                    if (result.isSuccess) {
                        continuation.resume(
                            FamilyModeState(
                                isSuccess = true,
                                enabledFamilyMode = result.data.enabledFamilyMode
                            )
                        )
                    } else {
                        continuation.resume(
                            FamilyModeState(
                                isSuccess = false,
                                message = result.msg
                            )
                        )
                    }
                }
            })
        }
    }

    /**
     * Any exception from the lookup is swallowed into null, and surrounding whitespace is trimmed,
     * so "  " and a throwing read both mean no current family.
     */
    private fun currentFamilyId(): String? {
        return runCatching { QuecFamilyUtil.getFamilyId().orEmpty().trim() }
            .getOrNull()
            ?.takeIf { it.isNotBlank() }
    }
}
