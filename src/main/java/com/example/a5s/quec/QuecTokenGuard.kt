/*
 * Checks, before an operation named by the caller's reason, that a logged-in, non-guest session
 * holds a Quec access token that stays valid beyond a skew margin, and refreshes it when it does
 * not. Session state is restored first and the SDK is started on the main thread. The token read,
 * expiry check and refresh then run under one mutex, so concurrent callers wait for each other
 * rather than refreshing in parallel. Results are Ready (token plus whether it was refreshed),
 * InvalidSession after QuecTokenInvalidHandler is notified, or Unavailable for failures that leave
 * the session in place.
 */
package com.example.a5s.quec

import android.content.Context
import android.util.Log
import com.example.a5s.iot.model.Token
import com.example.a5s.ui.xml.SessionStore
import com.galrenex.app.quecnetwork.utils.QuecTokenManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object QuecTokenGuard {
    private const val TAG = "QuecTokenGuard"
    /**
     * A token that expires within this many seconds counts as needing a refresh.
     */
    private const val DEFAULT_SKEW_SECONDS = 120L

    /**
     * Mutex is not reentrant, so nothing inside the locked block may call ensureFreshAccessToken
     * again.
     */
    private val refreshMutex = Mutex()

    suspend fun ensureFreshAccessToken(
        context: Context,
        reason: String,
        skewSeconds: Long = DEFAULT_SKEW_SECONDS
    ): QuecTokenPreflightResult {
        val appContext = context.applicationContext
        SessionStore.restore(appContext)
        if (SessionStore.isGuestMode()) {
            return QuecTokenPreflightResult.InvalidSession("guest")
        }
        if (!SessionStore.isLoggedIn()) {
            return QuecTokenPreflightResult.InvalidSession("not_logged_in")
        }

        // Immediate dispatch runs the start inline when the caller is already on the main thread.
        val sdkStarted = withContext(Dispatchers.Main.immediate) {
            QuecSdkInitializer.ensureStartedForActiveSession(appContext)
        }
        if (!sdkStarted) {
            return QuecTokenPreflightResult.Unavailable("sdk_not_started")
        }

        refreshMutex.withLock {
            var accessToken = currentAccessToken()
            if (accessToken.isBlank()) {
                QuecTokenInvalidHandler.handleTokenInvalid(appContext)
                return QuecTokenPreflightResult.InvalidSession("sdk_token_missing")
            }

            val expiresAt = currentAccessTokenExpiresAtSeconds()
            if (isAccessTokenUsable(expiresAt, skewSeconds)) {
                return QuecTokenPreflightResult.Ready(accessToken, false)
            }

            Log.i(TAG, "refresh access token before $reason expiresAt=$expiresAt")
            val refreshResult = withContext(Dispatchers.IO) {
                // Any exception from the refresh becomes a failed Result instead of escaping.
                runCatching { QuecTokenManager.refreshToken() }
            }.getOrElse { error ->
                Log.w(TAG, "refresh access token failed before $reason", error)
                // Non-local return from the inline getOrElse lambda, which also releases the
                // mutex.
                return QuecTokenPreflightResult.Unavailable("refresh_exception")
            }

            when (refreshResult) {
                QuecTokenManager.RefreshResult.SUCCESS -> {
                    accessToken = currentAccessToken()
                    if (accessToken.isBlank()) {
                        QuecTokenInvalidHandler.handleTokenInvalid(appContext)
                        return QuecTokenPreflightResult.InvalidSession("refresh_token_empty")
                    }
                    // The refreshed token is persisted only when a region is known; otherwise it
                    // is returned unsaved.
                    SessionStore.region?.let { region ->
                        SessionStore.save(appContext, region, Token(accessToken), SessionStore.useMock)
                    }
                    Log.i(TAG, "access token refreshed before $reason")
                    return QuecTokenPreflightResult.Ready(accessToken, true)
                }
                QuecTokenManager.RefreshResult.INVALID -> {
                    Log.w(TAG, "refresh token invalid before $reason")
                    QuecTokenInvalidHandler.handleTokenInvalid(appContext)
                    return QuecTokenPreflightResult.InvalidSession("refresh_token_invalid")
                }
                QuecTokenManager.RefreshResult.FAIL -> {
                    Log.w(TAG, "refresh access token returned FAIL before $reason")
                    return QuecTokenPreflightResult.Unavailable("refresh_failed")
                }
            }
        }
    }

    fun accessTokenRemainingSeconds(): Long {
        val expiresAt = currentAccessTokenExpiresAtSeconds()
        // An unknown expiry yields -1; an expired token gives a negative count, for example
        // expiresAt 1000 at now 1030 gives -30.
        if (expiresAt <= 0L) return -1L
        return expiresAt - System.currentTimeMillis() / 1000L
    }

    private fun currentAccessToken(): String {
        // A failed or null read becomes an empty string, which callers treat as a missing token.
        return runCatching { QuecTokenManager.AccessToken }.getOrNull().orEmpty()
    }

    private fun currentAccessTokenExpiresAtSeconds(): Long {
        return runCatching { QuecTokenManager.AccessTokenInvalidTime }.getOrDefault(-1L)
    }

    private fun isAccessTokenUsable(expiresAtSeconds: Long, skewSeconds: Long): Boolean {
        val nowSeconds = System.currentTimeMillis() / 1000L
        // Example: expiresAt 1000, now 900, skew 120 gives 100 > 120, which is false, so a refresh
        // happens. An expiry of -1 always fails.
        return expiresAtSeconds - nowSeconds > skewSeconds
    }
}
