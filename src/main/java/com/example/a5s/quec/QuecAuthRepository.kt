/*
 * Turns the callback-based QuecUserService account calls (registration checks, verification codes,
 * registration, password reset, and email, phone and Google login) into suspend functions that
 * each return a Kotlin Result. Each method suspends with suspendCancellableCoroutine, starts one
 * SDK call and resumes once from its QuecCallback. A successful QuecResult becomes Result.success,
 * and an unsuccessful one becomes Result.failure wrapping a RuntimeException whose message carries
 * the SDK code and message. The class holds no state of its own; whether a token exists is read
 * from the SDK through getTokenOrNull. Google login is the one path that also requires a non-blank
 * token after a successful callback.
 */
package com.example.a5s.quec

import android.util.Log
import com.galrenex.app.usersdk.service.QuecUserService
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecResult
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class QuecAuthRepository {

    /**
     * Resolves to true or false on success; a null or non-Boolean payload in a successful result
     * becomes Result.success(false), not a failure, so callers cannot tell "not registered" from
     * "no data".
     */
    suspend fun checkEmailRegister(email: String): Result<Boolean> =
        suspendCancellableCoroutine { cont ->
            QuecUserService.checkEmailRegister(email, object : QuecCallback<Boolean> {
                override fun onResult(result: QuecResult<Boolean>) {
                    if (result.isSuccess) {
                        // The continuation can only be resumed once, so this check skips a
                        // callback that arrives after it was already resumed or cancelled; the
                        // same guard sits before every resume in this class.
                        if (cont.isCompleted) return
                        cont.resume(Result.success(result.data as? Boolean ?: false))
                    } else {
                        if (cont.isCompleted) return
                        cont.resume(
                            Result.failure(
                                RuntimeException(formatSdkError(result.code, result.msg))
                            )
                        )
                    }
                }
            })
        }

    /**
     * Same flow as checkEmailRegister but through queryPhoneIsRegister, with the same false
     * fallback when a successful result carries no Boolean.
     */
    suspend fun checkPhoneRegister(phone: String, internationalCode: String): Result<Boolean> =
        suspendCancellableCoroutine { cont ->
            QuecUserService.queryPhoneIsRegister(phone, internationalCode, object : QuecCallback<Boolean> {
                override fun onResult(result: QuecResult<Boolean>) {
                    if (result.isSuccess) {
                        if (cont.isCompleted) return
                        cont.resume(Result.success(result.data as? Boolean ?: false))
                    } else {
                        if (cont.isCompleted) return
                        cont.resume(
                            Result.failure(
                                RuntimeException(formatSdkError(result.code, result.msg))
                            )
                        )
                    }
                }
            })
        }

    /**
     * Passes verifyType 1 to the shared sendEmailCode; the reset-password variant passes 2, and
     * these are the only two values sent from here.
     */
    suspend fun sendRegisterEmailCode(email: String): Result<Unit> =
        sendEmailCode(1, email)

    suspend fun sendResetPasswordEmailCode(email: String): Result<Unit> =
        sendEmailCode(2, email)

    /**
     * The caller chooses the SDK verification type, and it is forwarded unchanged; unlike the
     * email path, no fixed values are supplied here.
     */
    suspend fun sendPhoneCode(phone: String, internationalCode: String, type: Int): Result<Unit> =
        suspendCancellableCoroutine { cont ->
            QuecUserService.sendVerifyCodeByPhone(
                phone,
                internationalCode,
                type,
                object : QuecCallback<Unit> {
                    override fun onResult(result: QuecResult<Unit>) {
                        if (result.isSuccess) {
                            if (cont.isCompleted) return
                            cont.resume(Result.success(Unit))
                        } else {
                            if (cont.isCompleted) return
                            cont.resume(
                                Result.failure(
                                    RuntimeException(formatSdkError(result.code, result.msg))
                                )
                            )
                        }
                    }
                }
            )
        }

    /**
     * The three nulls fill the SDK parameters between password and callback; success carries no
     * data, so only the outcome is reported.
     */
    suspend fun registerByEmail(email: String, code: String, password: String): Result<Unit> =
        suspendCancellableCoroutine { cont ->
            QuecUserService.registerByEmail(
                email,
                code,
                password,
                null,
                null,
                null,
                object : QuecCallback<Unit> {
                    override fun onResult(result: QuecResult<Unit>) {
                        if (result.isSuccess) {
                            if (cont.isCompleted) return
                            cont.resume(Result.success(Unit))
                        } else {
                            if (cont.isCompleted) return
                            cont.resume(
                                Result.failure(
                                    RuntimeException(formatSdkError(result.code, result.msg))
                                )
                            )
                        }
                    }
                }
            )
        }

    suspend fun registerByPhone(
        phone: String,
        code: String,
        password: String,
        internationalCode: String
    ): Result<Unit> =
        suspendCancellableCoroutine { cont ->
            QuecUserService.registerByPhone(
                phone,
                code,
                password,
                internationalCode,
                object : QuecCallback<Unit> {
                    override fun onResult(result: QuecResult<Unit>) {
                        if (result.isSuccess) {
                            if (cont.isCompleted) return
                            cont.resume(Result.success(Unit))
                        } else {
                            if (cont.isCompleted) return
                            cont.resume(
                                Result.failure(
                                    RuntimeException(formatSdkError(result.code, result.msg))
                                )
                            )
                        }
                    }
                }
            )
        }

    /**
     * The SDK call takes the code first, then the email, a null, and the password. This differs
     * from this method's own parameter order, so any change to either side must keep the positions
     * matched.
     */
    suspend fun resetPasswordByEmail(email: String, code: String, password: String): Result<Unit> =
        suspendCancellableCoroutine { cont ->
            QuecUserService.resetPasswordByEmail(
                code,
                email,
                null,
                password,
                object : QuecCallback<Unit> {
                    override fun onResult(result: QuecResult<Unit>) {
                        if (result.isSuccess) {
                            if (cont.isCompleted) return
                            cont.resume(Result.success(Unit))
                        } else {
                            if (cont.isCompleted) return
                            cont.resume(
                                Result.failure(
                                    RuntimeException(formatSdkError(result.code, result.msg))
                                )
                            )
                        }
                    }
                }
            )
        }

    /**
     * The SDK expects internationalCode before password, while this method takes it last; the
     * arguments below are reordered to match.
     */
    suspend fun resetPasswordByPhone(
        phone: String,
        code: String,
        password: String,
        internationalCode: String
    ): Result<Unit> =
        suspendCancellableCoroutine { cont ->
            QuecUserService.resetPasswordByPhone(
                phone,
                code,
                internationalCode,
                password,
                object : QuecCallback<Unit> {
                    override fun onResult(result: QuecResult<Unit>) {
                        if (result.isSuccess) {
                            if (cont.isCompleted) return
                            cont.resume(Result.success(Unit))
                        } else {
                            if (cont.isCompleted) return
                            cont.resume(
                                Result.failure(
                                    RuntimeException(formatSdkError(result.code, result.msg))
                                )
                            )
                        }
                    }
                }
            )
        }

    /**
     * Builds its failure message inline rather than through formatSdkError, so the msg part is
     * always present. For example, code 5 with a null msg gives "code=5, msg=null".
     */
    suspend fun loginByEmail(email: String, password: String): Result<Unit> =
        suspendCancellableCoroutine { cont ->
            QuecUserService.loginByEmail(email, password, object : QuecCallback<Unit> {
                override fun onResult(result: QuecResult<Unit>) {
                    if (result.isSuccess) {
                        if (cont.isCompleted) return
                        cont.resume(Result.success(Unit))
                    } else {
                        if (cont.isCompleted) return
                        cont.resume(
                            Result.failure(
                                RuntimeException("code=${result.code}, msg=${result.msg}")
                            )
                        )
                    }
                }
            })
        }

    /**
     * Same error formatting as loginByEmail; phone, password and internationalCode are passed in
     * the SDK's order.
     */
    suspend fun loginByPhone(
        phone: String,
        password: String,
        internationalCode: String
    ): Result<Unit> =
        suspendCancellableCoroutine { cont ->
            QuecUserService.loginByPhone(phone, password, internationalCode, object : QuecCallback<Unit> {
                override fun onResult(result: QuecResult<Unit>) {
                    if (result.isSuccess) {
                        if (cont.isCompleted) return
                        cont.resume(Result.success(Unit))
                    } else {
                        if (cont.isCompleted) return
                        cont.resume(
                            Result.failure(
                                RuntimeException("code=${result.code}, msg=${result.msg}")
                            )
                        )
                    }
                }
            })
        }

    /**
     * Success requires both a successful SDK result and a non-blank token read back from the SDK
     * afterwards; either missing piece resolves to a failure.
     */
    suspend fun loginByGoogle(idToken: String): Result<Unit> =
        suspendCancellableCoroutine { cont ->
            QuecUserService.googleAuthLogin(idToken, object : QuecCallback<Unit> {
                override fun onResult(result: QuecResult<Unit>) {
                    // Read inside the callback so it reflects whatever the SDK stored while
                    // handling the Google auth request.
                    val token = getTokenOrNull()
                    if (result.isSuccess && !token.isNullOrBlank()) {
                        if (cont.isCompleted) return
                        cont.resume(Result.success(Unit))
                    } else {
                        // Covers the case where the SDK reports failure even though a token is now
                        // present; it is logged as a warning, but the login still fails below.
                        if (!result.isSuccess && !token.isNullOrBlank()) {
                            Log.w(
                                TAG,
                                "googleAuthLogin refreshed token but user info sync failed; blocking login: code=${result.code}, msg=${result.msg}"
                            )
                        }

                        // Picks the message by cause. A successful result with no token gives
                        // "code=<code>, msg=token missing after google auth", and an SDK failure
                        // gives its own code and msg.
                        val errorMessage = if (result.isSuccess) {
                            "code=${result.code}, msg=token missing after google auth"
                        } else {
                            "code=${result.code}, msg=${result.msg}"
                        }

                        if (cont.isCompleted) return
                        cont.resume(Result.failure(RuntimeException(errorMessage)))
                    }
                }
            })
        }

    /**
     * Reduces every outcome to a non-blank token or null: any exception thrown by getToken is
     * caught as null, and a blank string is mapped to null by ifBlank.
     */
    fun getTokenOrNull(): String? = runCatching { QuecUserService.getToken() }
        .getOrNull()
        ?.ifBlank { null }

    /**
     * Shared by both email-code methods; verifyType comes from those callers, and failures use
     * formatSdkError.
     */
    private suspend fun sendEmailCode(verifyType: Int, email: String): Result<Unit> =
        suspendCancellableCoroutine { cont ->
            QuecUserService.sendEmail(verifyType, email, object : QuecCallback<Unit> {
                override fun onResult(result: QuecResult<Unit>) {
                    if (result.isSuccess) {
                        if (cont.isCompleted) return
                        cont.resume(Result.success(Unit))
                    } else {
                        if (cont.isCompleted) return
                        cont.resume(
                            Result.failure(
                                RuntimeException(formatSdkError(result.code, result.msg))
                            )
                        )
                    }
                }
            })
        }

    /**
     * Drops the msg part when it is null or blank. For example, code 3 with "" gives "code=3", and
     * code 3 with "bad" gives "code=3, msg=bad".
     */
    private fun formatSdkError(code: Int, msg: String?): String =
        if (msg.isNullOrBlank()) "code=$code" else "code=$code, msg=$msg"

    /**
     * TAG is used only by the Google login warning log.
     */
    private companion object {
        private const val TAG = "QuecAuthRepository"
    }
}
