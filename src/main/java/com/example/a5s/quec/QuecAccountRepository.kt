/*
 * Wraps the callback-based QuecUserService calls in suspend functions that return Result. Success
 * carries the SDK data, and a reported failure becomes a RuntimeException whose text comes from
 * formatSdkError. Each suspend method hands the SDK a one-shot QuecCallback and resumes its
 * continuation at most once. Logout and account deletion share a helper that tells
 * QuecMqttCrashGuard the session is ending before the SDK call, and switches it back to started if
 * the call fails.
 */
package com.example.a5s.quec

import com.galrenex.app.usersdk.bean.QuecUserModel
import com.galrenex.app.usersdk.service.QuecUserService
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecResult
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Galrenex UserSDK [QuecUserService] 协程封装：获取用户信息、修改昵称/密码、注销（失败映射为 [RuntimeException]）。
 */
class QuecAccountRepository {

    /**
     * This is a synchronous read from the SDK with no callback; any Throwable it throws yields
     * null, so callers must treat null as no cached user.
     */
    fun getCachedUserInfo(): QuecUserModel? {
        return try {
            QuecUserService.getUserModel()
        } catch (_: Throwable) {
            null
        }
    }

    suspend fun getUserInfo(): Result<QuecUserModel> = suspendCancellableCoroutine { cont ->
        QuecUserService.getUserInfo(object : QuecCallback<QuecUserModel> {
            override fun onResult(result: QuecResult<QuecUserModel>) {
                if (result.isSuccess) {
                    // The isCompleted check avoids a second resume, which would throw, and skips
                    // resuming once the caller has cancelled.
                    if (!cont.isCompleted) {
                        cont.resume(Result.success(result.data))
                    }
                } else {
                    if (!cont.isCompleted) {
                        cont.resume(Result.failure(RuntimeException(formatSdkError(result.code, result.msg))))
                    }
                }
            }
        })
    }

    /**
     * SDK 参数顺序为 [newPwd, oldPwd]，此处对外统一为 (old, new)。
     */
    suspend fun updatePassword(oldPassword: String, newPassword: String): Result<Unit> =
        suspendCancellableCoroutine { cont ->
            QuecUserService.updatePassword(newPassword, oldPassword, object : QuecCallback<Unit> {
                override fun onResult(result: QuecResult<Unit>) {
                    if (result.isSuccess) {
                        if (!cont.isCompleted) {
                            cont.resume(Result.success(Unit))
                        }
                    } else {
                        if (!cont.isCompleted) {
                            cont.resume(Result.failure(RuntimeException(formatSdkError(result.code, result.msg))))
                        }
                    }
                }
            })
        }

    suspend fun updateNickname(nickname: String): Result<Unit> = suspendCancellableCoroutine { cont ->
        QuecUserService.updateUserNickName(nickname, object : QuecCallback<Unit> {
            override fun onResult(result: QuecResult<Unit>) {
                if (result.isSuccess) {
                    if (!cont.isCompleted) {
                        cont.resume(Result.success(Unit))
                    }
                } else {
                    if (!cont.isCompleted) {
                        cont.resume(Result.failure(RuntimeException(formatSdkError(result.code, result.msg))))
                    }
                }
            }
        })
    }

    /**
     * The type value is passed to the SDK unchanged; the default of 1 is DELETE_TYPE_NOW.
     */
    suspend fun deleteUser(type: Int = DELETE_TYPE_NOW): Result<Unit> = runSessionEndingAction { callback ->
        QuecUserService.deleteUser(type, callback)
    }

    /**
     * @see QuecUserService.logout
     */
    suspend fun logout(): Result<Unit> = runSessionEndingAction { callback ->
        QuecUserService.logout(callback)
    }

    /**
     * 登出/删除前先通知 [QuecMqttCrashGuard] 会话即将结束；失败时恢复为会话已开始。
     */
    private suspend fun runSessionEndingAction(start: (QuecCallback<Unit>) -> Unit): Result<Unit> =
        suspendCancellableCoroutine { cont ->
            QuecMqttCrashGuard.onSessionEnding()
            // This catches exceptions that start throws synchronously, before any callback runs;
            // those are returned as they are, without formatSdkError.
            try {
                start(object : QuecCallback<Unit> {
                    override fun onResult(result: QuecResult<Unit>) {
                        if (result.isSuccess) {
                            // On success the guard is told the session is ending a second time, so
                            // the end state matches the notice given before start.
                            QuecMqttCrashGuard.onSessionEnding()
                            if (!cont.isCompleted) {
                                cont.resume(Result.success(Unit))
                            }
                        } else {
                            // The SDK call failed, so the session is still alive and the guard
                            // goes back to started.
                            QuecMqttCrashGuard.onSessionStarted()
                            if (!cont.isCompleted) {
                                cont.resume(Result.failure(RuntimeException(formatSdkError(result.code, result.msg))))
                            }
                        }
                    }
                })
            } catch (e: Exception) {
                QuecMqttCrashGuard.onSessionStarted()
                if (!cont.isCompleted) {
                    cont.resume(Result.failure(e))
                }
            }
        }

    /**
     * For example, code 401 with a null or blank msg gives "code=401", and msg "expired" gives
     * "code=401, msg=expired".
     */
    private fun formatSdkError(code: Int, msg: String?): String {
        return if (msg.isNullOrBlank()) {
            "code=$code"
        } else {
            "code=$code, msg=$msg"
        }
    }

    companion object {
        /** 立即注销 */
        const val DELETE_TYPE_NOW = 1
    }
}
