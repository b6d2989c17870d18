/*
 * Keeps the device's FCM token stored locally and registered through QuecMessageRepository for the
 * signed-in user. A token arrives either from an explicit fetch in syncCurrentToken or from the
 * onNewToken callback. Both paths trim it and pass it to handleResolvedToken. That method always
 * saves the token, then registers it in the background, but only for a logged-in, non-guest
 * session whose registered token differs. unregisterStoredToken reverses this for the cached token
 * and clears local state only when the call succeeds.
 */
package com.example.a5s.push

import android.content.Context
import android.util.Log
import com.example.a5s.quec.QuecMessageRepository
import com.example.a5s.quec.QuecSdkInitializer
import com.example.a5s.ui.xml.SessionStore
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object PushRegistrationManager {
    private const val TAG = "PushRegistrationManager"
    /**
     * SupervisorJob keeps one failed registration from cancelling the scope, so later tokens can
     * still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** 拉取当前 FCM Token、持久化到本地、并尝试向解决方案注册。applicationContext 调用。 */
    fun syncCurrentToken(context: Context) {
        val appContext = context.applicationContext
        // This check reads the session as it currently is, without restoring it first. No token is
        // fetched while signed out or in guest mode.
        if (!SessionStore.isLoggedIn() || SessionStore.isGuestMode()) return
        val availability = GoogleApiAvailabilityLight.getInstance()
            .isGooglePlayServicesAvailable(appContext)
        // Without Play Services the token fetch cannot succeed, so the sync is skipped and the
        // status code is logged.
        if (availability != ConnectionResult.SUCCESS) {
            Log.w(TAG, "Skip FCM token sync: Google Play Services unavailable (code=$availability)")
            return
        }
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w(TAG, "Failed to fetch FCM token", task.exception)
                return@addOnCompleteListener
            }
            // A null result becomes an empty string and is then rejected as blank.
            val token = task.result?.trim().orEmpty()
            if (token.isBlank()) {
                Log.w(TAG, "FCM token is blank")
                return@addOnCompleteListener
            }
            handleResolvedToken(appContext, token)
        }
    }

    /** FCM SDK 推断新 Token 时调用。applicationContext 调用。 */
    fun handleNewToken(context: Context, token: String) {
        val normalizedToken = token.trim()
        // Blank tokens are ignored and never stored.
        if (normalizedToken.isBlank()) return
        val appContext = context.applicationContext
        handleResolvedToken(appContext, normalizedToken)
    }

    /**
     * 按 Token 粒度调用 SDK unregisterDeviceInfo；
     * 失败时不清除本地缓存，由调用方决定如何处理。
     */
    suspend fun unregisterStoredToken(context: Context): Result<Unit> {
        val appContext = context.applicationContext
        val token = PushTokenStore.cachedToken(appContext).trim()
        // With no cached token there is nothing to unregister, so local state is cleared and the
        // call reports success.
        if (token.isBlank()) {
            PushTokenStore.clearRegistrationState(appContext)
            return Result.success(Unit)
        }
        // The repository call runs on IO, and its Result is returned to the caller unchanged.
        return withContext(Dispatchers.IO) {
            val result = QuecMessageRepository().unregisterDeviceInfo(token)
            if (result.isSuccess) {
                PushTokenStore.clearRegistrationState(appContext)
            } else {
                Log.w(TAG, "Failed to unregister FCM token", result.exceptionOrNull())
            }
            result
        }
    }

    /** 仅清除本地注册状态。 */
    fun clearRegistrationState(context: Context) {
        PushTokenStore.clearRegistrationState(context.applicationContext)
    }

    private fun handleResolvedToken(context: Context, token: String) {
        // The token is saved before any session check, so it is cached even when the session
        // cannot register it.
        PushTokenStore.saveToken(context, token)
        // A process woken by FCM has not read the stored session yet.
        SessionStore.restore(context)
        if (!SessionStore.isLoggedIn() || SessionStore.isGuestMode()) return
        // Registration is skipped when this exact token was already marked registered by
        // markRegistered below.
        if (PushTokenStore.registeredToken(context) == token) return
        scope.launch {
            // The SDK check runs on the main dispatcher. The network call that follows continues
            // on IO.
            val sdkReady = withContext(Dispatchers.Main.immediate) {
                QuecSdkInitializer.ensureStartedForActiveSession(context)
            }
            if (!sdkReady) {
                Log.w(TAG, "Skip FCM token register: Quec SDK not initialized")
                return@launch
            }
            // A failed registration is only logged. The token stays unmarked, so the next sync or
            // token callback tries again.
            val result = QuecMessageRepository().registerDeviceInfo(token)
            if (result.isSuccess) {
                PushTokenStore.markRegistered(context, token)
            } else {
                Log.w(TAG, "Failed to register FCM token", result.exceptionOrNull())
            }
        }
    }
}
