/*
 * Keeps the current session (region, access token, mock flag, guest flag) in memory and mirrors it
 * to the preferences from AuthPresetStore.prefs. restore loads it once under a lock, while save
 * and saveGuest replace it and mark it as loaded. clear(context) wipes memory, those preferences,
 * per-account device caches, open device channels and widget data. Each change also tells
 * QuecMqttCrashGuard whether a session is starting or ending. A separate invalidation flag is set
 * by markTokenInvalidated, read once by consumeTokenInvalidated and dropped by save; a token left
 * in the older encrypted file is moved to plain preferences when restore finds none stored.
 */
package com.example.a5s.ui.xml

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import com.example.a5s.iot.Region
import com.example.a5s.iot.model.Token
import com.example.a5s.quec.DashboardStateCacheStore
import com.example.a5s.quec.DeviceParamsCacheStore
import com.example.a5s.quec.DeviceStatisticsCacheStore
import com.example.a5s.quec.QuecMqttCrashGuard
import com.example.a5s.quec.TslCacheStore
import com.example.a5s.ui.main.PvCurveCacheStore
import com.example.a5s.widget.DeviceControlWidgetProvider
import com.example.a5s.widget.DeviceStatusWidgetProvider
import com.example.a5s.widget.DeviceStatusWidgetStore
import com.galrenex.app.device.iot.IotChannelController
import java.io.File
import java.util.Locale

object SessionStore {
    /**
     * Set by restore, save and saveGuest; neither clear overload resets it, so after a clear a
     * later restore returns at once and memory stays as clear left it.
     */
    @Volatile private var initialized = false
    private val initLock = Any()

    fun restore(context: Context) {
        // Double-checked: this volatile read skips the lock once loaded, and the check inside the
        // lock stops a second thread that passed this one from loading again.
        if (initialized) return
        synchronized(initLock) {
            if (initialized) return
            val prefs = AuthPresetStore.prefs(context)
            val rawRegion = prefs.getString(KEY_SESSION_REGION, null)?.lowercase(Locale.ROOT)
            val rawAccessToken = prefs.getString(KEY_SESSION_TOKEN, null)?.trim().orEmpty()
            val migratedToken = if (rawAccessToken.isBlank()) {
                // 兼容读取加密版本历史 token，读完立即迁移到普通 SP。
                migrateLegacyToken(context)?.takeIf { it.isNotBlank() }?.also { legacy ->
                    prefs.edit().putString(KEY_SESSION_TOKEN, legacy).apply()
                }
            } else {
                null
            }
            // The stored token wins; migratedToken is non-null only when the stored one was blank
            // and the legacy file held a non-blank token.
            val accessToken = rawAccessToken.ifBlank { migratedToken.orEmpty() }
            // rawRegion was lowercased with Locale.ROOT, so a stored "CN" still matches "cn"; any
            // other or missing value gives a null region.
            region = when (rawRegion) {
                "cn" -> Region.CN
                "eu" -> Region.EU
                "na" -> Region.NA
                else -> null
            }
            token = accessToken.takeIf { it.isNotBlank() }?.let { Token(accessToken = it) }
            useMock = prefs.getBoolean(KEY_SESSION_USE_MOCK, false)
            guestMode = prefs.getBoolean(KEY_SESSION_GUEST_MODE, false)
            // A non-guest session missing region or token is fully wiped, preferences and caches
            // included; a guest keeps guestMode true and only has its in-memory credentials and
            // mock flag reset.
            if ((region == null || token == null) && !guestMode) {
                clear(context)
            } else if (region == null || token == null) {
                region = null
                token = null
                useMock = false
            }
            initialized = true
            // isLoggedIn reads the fields just settled, so a guest or a wiped session reports the
            // session as ending.
            if (isLoggedIn()) {
                QuecMqttCrashGuard.onSessionStarted()
            } else {
                QuecMqttCrashGuard.onSessionEnding()
            }
        }
    }

    /**
     * Volatile so a write from save or clear on one thread is seen by readers on others; assigning
     * these directly changes memory only, not preferences.
     */
    @Volatile var region: Region? = null
    @Volatile var token: Token? = null
    @Volatile var useMock: Boolean = false
    /** 访客模式：不持有认证 token。 */
    @Volatile var guestMode: Boolean = false

    /**
     * Memory and initialized change before the asynchronous apply, so isLoggedIn is true at once;
     * saving also removes any pending token-invalidated flag.
     */
    fun save(context: Context, region: Region, token: Token, useMock: Boolean) {
        this.region = region
        this.token = token
        this.useMock = useMock
        this.guestMode = false
        initialized = true
        QuecMqttCrashGuard.onSessionStarted()
        AuthPresetStore.prefs(context).edit()
            .putString(KEY_SESSION_REGION, region.key)
            .putString(KEY_SESSION_TOKEN, token.accessToken)
            .putBoolean(KEY_SESSION_USE_MOCK, useMock)
            .putBoolean(KEY_SESSION_GUEST_MODE, false)
            .remove(KEY_TOKEN_INVALIDATED)
            .apply()
        DeviceStatusWidgetProvider.refreshAll(context.applicationContext)
    }

    /**
     * Credentials leave memory and preferences, mock is forced off and widget session data is
     * cleared before the widgets refresh.
     */
    fun saveGuest(context: Context) {
        region = null
        token = null
        useMock = false
        guestMode = true
        initialized = true
        QuecMqttCrashGuard.onSessionEnding()
        AuthPresetStore.prefs(context).edit()
            .remove(KEY_SESSION_REGION)
            .remove(KEY_SESSION_TOKEN)
            .putBoolean(KEY_SESSION_USE_MOCK, false)
            .putBoolean(KEY_SESSION_GUEST_MODE, true)
            .apply()
        DeviceStatusWidgetStore.clearSessionData(context.applicationContext)
        DeviceStatusWidgetProvider.refreshAll(context.applicationContext)
    }

    /**
     * True only with a region and a non-blank access token; guest mode alone never counts.
     */
    fun isLoggedIn(): Boolean = region != null && !token?.accessToken.isNullOrBlank()

    fun isGuestMode(): Boolean = guestMode

    /**
     * Memory-only reset: the preferences keep their values, so restore in a new process would load
     * the old session again.
     */
    fun clear() {
        QuecMqttCrashGuard.onSessionEnding()
        region = null
        token = null
        useMock = false
        guestMode = false
        BleAuthDiagnostics.clearSession()
    }

    /**
     * Full sign-out: memory, the four session keys (the invalidation flag stays), OTA dismissals,
     * per-account caches, open device channels, the legacy encrypted file and both widget kinds.
     */
    fun clear(context: Context) {
        clear()
        AuthPresetStore.prefs(context).edit()
            .remove(KEY_SESSION_REGION)
            .remove(KEY_SESSION_TOKEN)
            .remove(KEY_SESSION_USE_MOCK)
            .remove(KEY_SESSION_GUEST_MODE)
            .apply()
        OtaDismissStore.clear(context)
        // 与 token 一起清：设备清单只属于某个账号，换号登录(或退出)后不能继续看到/操作上一个账号
        // 的设备数据（list 缓存 / 本地蓝牙配网 / TSL / 面板状态 / 参数 / 统计 / PV 曲线）。
        clearDeviceRelatedCaches(context.applicationContext)
        // The account's device channels (its MQTT session) close too, so the next account's open afresh.
        IotChannelController.getInstance().closeChannelAll()
        // runCatching keeps a failed delete from stopping the widget updates that follow.
        runCatching { context.deleteSharedPreferences(LEGACY_SECURE_PREFS) }
        DeviceStatusWidgetStore.clearSessionData(context.applicationContext)
        DeviceStatusWidgetProvider.refreshAll(context.applicationContext)
        DeviceControlWidgetProvider.refreshAll(context.applicationContext)
    }

    private fun clearDeviceRelatedCaches(context: Context) {
        DeviceListCache.clear()
        LocalBleDeviceStore.clear()
        TslCacheStore.clear()
        DashboardStateCacheStore.clear()
        DeviceParamsCacheStore.clear()
        DeviceStatisticsCacheStore.clear()
        PvCurveCacheStore.clear()
        LastDevicePanelStore.clear(context)
    }

    fun markTokenInvalidated(context: Context) {
        // commit writes synchronously, so the flag is on disk when this returns, unlike the apply
        // used by the other writers here.
        AuthPresetStore.prefs(context).edit().putBoolean(KEY_TOKEN_INVALIDATED, true).commit()
    }

    /**
     * Read-once: a true result removes the flag, so the next call returns false until it is marked
     * again.
     */
    fun consumeTokenInvalidated(context: Context): Boolean {
        val prefs = AuthPresetStore.prefs(context)
        if (!prefs.getBoolean(KEY_TOKEN_INVALIDATED, false)) return false
        prefs.edit().remove(KEY_TOKEN_INVALIDATED).apply()
        return true
    }

    // 加密版本 SessionStore 的一次性兼容迁移：读出旧 token 后删除旧的加密 prefs 文件。
    private fun migrateLegacyToken(context: Context): String? {
        // Only touch androidx.security.crypto when the legacy file exists, so Tink is not
        // initialized for users without legacy data.
        val hasLegacyFile = File(context.applicationInfo.dataDir, "shared_prefs/$LEGACY_SECURE_PREFS.xml").exists()
        // Checking the XML path directly avoids opening the encrypted preferences when there is
        // nothing to migrate.
        if (!hasLegacyFile) {
            Log.d(TAG, "no legacy encrypted prefs file, skip Tink init")
            return null
        }
        Log.d(TAG, "legacy encrypted prefs file detected, running one-time migration")
        val token = runCatching {
            val masterKey = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
            EncryptedSharedPreferences.create(
                LEGACY_SECURE_PREFS,
                masterKey,
                context,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
            ).getString(KEY_SESSION_TOKEN, null)
        }.onFailure { Log.w(TAG, "legacy encrypted token migration failed", it) }.getOrNull()
        // Deleted whether or not reading worked; a failed read returns null and restore then
        // treats the token as missing.
        runCatching { context.deleteSharedPreferences(LEGACY_SECURE_PREFS) }
        Log.d(TAG, "legacy encrypted prefs deleted, hasToken=${!token.isNullOrBlank()}")
        return token
    }

    private const val TAG = "SessionStore"
    private const val LEGACY_SECURE_PREFS = "secure_session_prefs"
    private const val KEY_SESSION_REGION = "session_region"
    /**
     * Keys in the AuthPresetStore preferences; KEY_SESSION_TOKEN is also the key read inside the
     * legacy encrypted file.
     */
    private const val KEY_SESSION_TOKEN = "session_token"
    private const val KEY_TOKEN_INVALIDATED = "session_token_invalidated"
    private const val KEY_SESSION_USE_MOCK = "session_use_mock"
    private const val KEY_SESSION_GUEST_MODE = "session_guest_mode"
}
