/*
 * Keeps the access token and the expiry times of the access and refresh tokens in memory, loading
 * each lazily from QuecCommonManager or MMKV on first read. Expiry times are compared with
 * System.currentTimeMillis() / 1000, so they are in seconds. saveToken writes both stores and then
 * the in-memory copies, and clearToken and a 5032 refresh response go through it with empty tokens
 * and -1 times. checkTokenValid starts a background refresh when fewer than 300 seconds remain,
 * and refreshToken is synchronized so only one refresh runs at a time.
 */
package com.galrenex.app.quecnetwork.utils

import android.text.TextUtils
import com.google.gson.Gson
import com.galrenex.app.common.tools.utils.QuecCommonManager
import com.galrenex.app.quecnetwork.bean.LoginSuccess
import com.galrenex.app.quecnetwork.bean.TokenInvalid
import com.galrenex.app.quecnetwork.httpservice.IHttpNetService
import com.galrenex.basic.common.utils.QuecThreadUtil
import com.galrenex.basic.queclog.QLog
import com.galrenex.basic.quecmmkv.MmkvManager
import org.greenrobot.eventbus.EventBus

object QuecTokenManager {
    private const val TAG = "QuecTokenManager"
    private const val KEY_ACCESS_TOKEN_INVALID_TIME = "token_expireation_time"
    private const val KEY_REFRESH_TOKEN_INVALID_TIME = "refresh_token_invalid_time"

    /**
     * Empty means not loaded yet, so the AccessToken getter reads QuecCommonManager; after
     * clearToken it stays empty and every read goes back to QuecCommonManager.
     */
    private var accessToken = ""
    /**
     * 0 means not loaded yet; -1, the MMKV default and the value clearToken saves, is cached like
     * any other value and is not read again.
     */
    private var accessTokenInvalidTime = 0L
    private var refreshTokenInvalidTime = 0L

    val AccessToken: String
        get() {
            if (accessToken.isEmpty()) {
                accessToken = QuecCommonManager.getInstance().token
            }
            return accessToken
        }

    val AccessTokenInvalidTime: Long
        get() {
            if (accessTokenInvalidTime == 0L) {
                accessTokenInvalidTime = MmkvManager.getInstance().get(
                    KEY_ACCESS_TOKEN_INVALID_TIME, -1L
                ) as Long
            }
            return accessTokenInvalidTime
        }

    val RefreshTokenInvalidTime: Long
        get() {
            if (refreshTokenInvalidTime == 0L) {
                refreshTokenInvalidTime = MmkvManager.getInstance().get(
                    KEY_REFRESH_TOKEN_INVALID_TIME, -1L
                ) as Long
            }
            return refreshTokenInvalidTime
        }

    /**
     * 校验本地token是否有效
     */
    fun checkTokenValid() {
        if (accessTokenInvalidTime == 0L) {
            accessTokenInvalidTime = MmkvManager.getInstance().get(
                KEY_ACCESS_TOKEN_INVALID_TIME, -1L
            ) as Long
        }

        val currentTime = System.currentTimeMillis() / 1000
        val time = accessTokenInvalidTime - currentTime
        QLog.i(TAG, "checkTokenValid, time: ${time}s")

        // Example: expiry 1000 and now 800 give time 200, so a refresh starts. An expired token (0
        // or less, including a stored -1) or one with 300 or more seconds left starts nothing.
        if (time in 1..299) {
            // Runs off the calling thread and drops the RefreshResult, so callers get no signal
            // from this method.
            QuecThreadUtil.RunSubThread { refreshToken() }
        }

    }


    /**
     * 保存access token refresh token通用
     * @param token
     * @param refreshToken
     * @param tokenInvalidTime
     * @param refreshTokenInvalidTime
     */
    fun saveToken(
        token: String,
        refreshToken: String,
        tokenInvalidTime: Long,
        refreshTokenInvalidTime: Long
    ) {
        QLog.i(
            TAG,
            "save token, token invalid time: $tokenInvalidTime \nrefresh token invalid time: $refreshTokenInvalidTime"
        )
        // Both stores are written before the in-memory fields, so the getters match what was
        // persisted once this returns.
        QuecCommonManager.getInstance().saveToken(token)
        QuecCommonManager.getInstance().saveRefreshToken(refreshToken)
        MmkvManager.getInstance()
            .put(KEY_ACCESS_TOKEN_INVALID_TIME, tokenInvalidTime)
        MmkvManager.getInstance()
            .put(KEY_REFRESH_TOKEN_INVALID_TIME, refreshTokenInvalidTime)
        this.accessTokenInvalidTime = tokenInvalidTime
        this.refreshTokenInvalidTime = refreshTokenInvalidTime
        this.accessToken = token
    }

    fun clearToken() {
        QLog.e(TAG, "clearToken")
        saveToken(
            token = "", refreshToken = "",
            tokenInvalidTime = -1,
            refreshTokenInvalidTime = -1
        )
    }

    @Synchronized
    fun refreshToken(): RefreshResult {
        QLog.i(TAG, "refreshToken")
        // Stays FAIL when there is no refresh token, the new access token is empty, the code is
        // neither 200 nor 5032, or an exception is thrown.
        var result = RefreshResult.FAIL
        val refreshToken = QuecCommonManager.getInstance().refreshToken
        if (refreshToken.isNotEmpty()) {
            try {
                val onlineData =
                    HttpServiceFactory.getInstance()
                        .getService(IHttpNetService::class.java).refreshToken(
                            refreshToken
                        )
                val loginSuccess = Gson().fromJson(onlineData, LoginSuccess::class.java)
                QLog.i("token refresh ret: ${loginSuccess.code} ,msg: ${loginSuccess.msg}")
                // A 200 response with an empty access token leaves the stored tokens unchanged and
                // returns FAIL.
                if (loginSuccess.code == 200) {
                    QLog.i(TAG, "token-refresh-success")
                    if (!TextUtils.isEmpty(loginSuccess.data.accessToken.token)) {
                        val accessToken = loginSuccess.data.accessToken.token
                        val refreshToken = loginSuccess.data.refreshToken.token
                        saveToken(
                            accessToken, refreshToken,
                            loginSuccess.data.accessToken.expirationTime,
                            loginSuccess.data.refreshToken.expirationTime
                        )
                        result = RefreshResult.SUCCESS
                    }
                } else if (loginSuccess.code == 5032) {
                    // Only code 5032 clears the stored tokens and notifies listeners; any other
                    // non-200 code leaves them in place.
                    QLog.e(TAG, "token-refresh-fail")
                    setTokenInvalid()
                    result = RefreshResult.INVALID
                }
            } catch (e: Exception) {
                // Network and parse errors are swallowed here, so the caller only sees FAIL.
                QLog.e(TAG, "token-refresh-fail: $e")
                QLog.e(TAG, e)
            }
        }
        return result
    }


    fun setTokenInvalid() {
        QLog.e(TAG, "setTokenInvalid")
        // Tokens are cleared before the event is posted, so subscribers already see the cleared
        // state.
        clearToken()
        EventBus.getDefault().post(TokenInvalid())
    }

    /**
     * SUCCESS only after new tokens are saved, INVALID only after tokens are cleared and
     * TokenInvalid is posted, FAIL otherwise.
     */
    enum class RefreshResult {
        SUCCESS, FAIL, INVALID
    }
}
