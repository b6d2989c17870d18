/*
 * Starts the IoT SDK for a region and user-domain secret, and skips a restart when the same
 * region, domain and secret were already applied. The launch and session entry points read the
 * region and secret from the stored presets and then call ensureStarted. ensureStarted is
 * synchronized and records the last applied identity in a volatile field. Provisioning first tries
 * the session path, then the launch path, and sets the region's default country code. It can then
 * poll a key-value store every 250 ms until the stored bootstrap record mentions an address field.
 */
package com.example.a5s.quec

import android.app.Application
import android.content.Context
import android.os.SystemClock
import android.util.Log
import com.example.a5s.iot.Region
import com.example.a5s.iot.Regions
import com.example.a5s.ui.xml.AuthPresetStore
import com.example.a5s.ui.xml.SessionStore
import com.galrenex.app.common.tools.utils.QuecCommonManager
import com.galrenex.app.quecnetwork.utils.HttpServiceFactory
import com.galrenex.basic.common.base.QuecBaseApp
import com.galrenex.basic.quecmmkv.MmkvManager
import com.galrenex.sdk.iot.QuecCloudServiceType
import com.galrenex.sdk.iot.bean.QuecPublicConfig
import com.galrenex.sdk.iot.service.QuecIotSdk
import kotlinx.coroutines.delay

/**
 * 负责在不同 region / secret 下按需启动 SDK。
 *
 * 统一约定：
 *  - APP 启动阶段：使用会话 region（否则为默认 region）启动一次 SDK。
 *  - 登录完成阶段：user 模式下使用 user_region + 对应 user_secret 重新启动 SDK（ensureStartedForActiveSession）。
 *  - 添加设备阶段：等待 Bootstrap 成功返回 MQTT 地址后再进入配网。
 */
object QuecSdkInitializer {

  private const val TAG = "QuecSdkInitializer"
  private const val QUEC_APP_ID = "YOUR_QUEC_APP_ID"
  private const val QUEC_BOOTSTRAP_KEY = "QUEC_MQ_RE_STR"

  /**
   * Identity string of the last completed start. It is written only inside the synchronized
   * ensureStarted, and being volatile lets other threads see the latest value.
   */
  @Volatile
  private var lastKey: String? = null

  @JvmStatic
  fun ensureBaseContext(application: Application) {
    try {
      QuecBaseApp.setContext(application)
    } catch (t: Throwable) {
      Log.w(TAG, "ensureBaseContext failed", t)
    }
  }

  @Synchronized
  fun ensureStarted(
    application: Application,
    region: Region,
    userDomainOverride: String?,
    userDomainSecret: String,
  ) {
    // This init and the BLE scan-mode change run on every call, even when the identity matches and
    // the method returns early below.
    QuecCommonManager.getInstance().init(application)
    configureBleScanMode()

    val config = Regions.config(region)
    // A null or blank override falls back to the region's configured user domain.
    val ud = userDomainOverride?.takeIf { it.isNotBlank() } ?: config.userDomain
    // For example, region key "eu", domain "d1" and secret "s" give "eu|d1|s". A change in any of
    // the three parts forces a restart.
    val identity = "${region.key}|$ud|$userDomainSecret"
    if (lastKey == identity) return

    val cloudType =
      when (region) {
        Region.CN -> QuecCloudServiceType.QuecCloudServiceTypeChina
        Region.EU -> QuecCloudServiceType.QuecCloudServiceTypeEurope
        Region.NA -> QuecCloudServiceType.QuecCloudServiceTypeNorthAmerica
      }
    val publicConfig =
      QuecPublicConfig(
        ud,
        userDomainSecret,
        config.baseUrl,
        config.saasUrl,
        config.webSocketUrl,
        config.webSocketV2Url,
        config.bootstrapUrl,
        config.bootstrapPath,
        config.bootstrapToken,
        config.defaultMcc,
        null,
        null,
        null,
        null,
        null,
      )
    QuecIotSdk.startWithConfig(application, publicConfig)
    // 关闭 SDK 全量 DEBUG 日志。
    QuecIotSdk.setDebugMode(false)

    // 注入 appId 到 http 请求头。
    applyHttpRequestHeaders()

    // Recorded only after startWithConfig returns. If the start throws, the next call retries
    // instead of returning early.
    lastKey = identity

    // Runs only on an actual start or restart, because identical identities return before reaching
    // it.
    QuecTokenInvalidHandler.register(application)
    Log.i(TAG, "SDK started region=${region.key} cloudType=$cloudType baseUrl=${config.baseUrl} bootstrapUrl=${config.bootstrapUrl}")
  }

  private fun applyHttpRequestHeaders() {
    try {
      val http = HttpServiceFactory.getInstance()
      // Copies the existing headers so appId is added without dropping the others. Null headers
      // start from an empty map.
      val headers = http.requestHeaders?.toMutableMap() ?: mutableMapOf()
      headers["appId"] = QUEC_APP_ID
      http.setRequestHeaders(headers)
    } catch (t: Throwable) {
      Log.w(TAG, "apply http requestHeaders(appId) failed", t)
    }
  }

  /**
   * 登录完成后调用：按 user_region + user_secret（若有）刷新 userDomain/userSecret 并重启 SDK。
   * 返回 true 表示已确保 SDK 使用 user 侧参数启动（或无需切换）。
   */
  fun ensureStartedForActiveSession(context: Context): Boolean {
    // Guest mode returns false without starting, and so does a missing session region below.
    val session = SessionStore.run { isGuestMode() }
    if (session) return false
    val region = SessionStore.region ?: return false
    // A context whose application context is not an Application cannot start the SDK.
    val app = context.applicationContext as? Application ?: return false
    val p = AuthPresetStore.prefs(context)
    val secret = AuthPresetStore.effectiveSecret(p, region)
    // A blank secret skips the start, so the caller sees false.
    if (secret.isBlank()) return false
    val ud = AuthPresetStore.userDomainOverride(region)
    ensureStarted(app, region, ud?.takeIf { it.isNotBlank() }, secret)
    return true
  }

  /**
   * APP 启动阶段调用：用会话 region（否则为默认 region）对应的 secret 启动一次 SDK。
   */
  fun ensureStartedForLaunch(context: Context): Boolean {
    val app = context.applicationContext as? Application ?: return false
    val p = AuthPresetStore.prefs(context)
    val region = SessionStore.region ?: AuthPresetStore.defaultRegion(p)
    val secret = AuthPresetStore.effectiveSecret(p, region)
    if (secret.isBlank()) return false
    val ud = AuthPresetStore.userDomainOverride(region)
    ensureStarted(app, region, ud?.takeIf { it.isNotBlank() }, secret)
    return true
  }

  /**
   * 添加设备页进入前调用：确保 SDK 已启动并设置 countryCode。
   * 返回值仅表示“启动动作已触发且本地 secret 可用”，不代表 Bootstrap 已成功。
   */
  fun primeProvisioningBootstrap(context: Context): Boolean {
    // 登录态存在时优先使用 user 侧参数；否则回落到启动阶段的参数。
    if (!ensureStartedForActiveSession(context) && !ensureStartedForLaunch(context)) return false
    // Uses the same region choice as the launch path: the session region, otherwise the stored
    // default.
    val region = resolveProvisioningRegion(context)
    val cfg = Regions.config(region)
    return try {
      // Set on every call, even when neither start attempt restarted the SDK.
      com.galrenex.sdk.iot.service.QuecIotSdk.setCountryCode(cfg.defaultCountryCode)
      Log.i(TAG, "prime bootstrap with region=${region.key} countryCode=${cfg.defaultCountryCode}")
      true
    } catch (t: Throwable) {
      Log.w(TAG, "prime bootstrap failed with region=${region.key} countryCode=${cfg.defaultCountryCode}", t)
      false
    }
  }

  /**
   * 添加设备页进入前的“硬门禁”：
   * 等待 Bootstrap 成功返回可用 MQTT 地址，最多等待 timeoutMs 毫秒。
   */
  suspend fun waitProvisioningBootstrapReady(context: Context, timeoutMs: Long = 8_000L): Boolean {
    // The result is ignored, so waiting goes ahead even if no start was triggered.
    primeProvisioningBootstrap(context)
    // elapsedRealtime is monotonic, so wall-clock changes do not move the deadline. The default
    // 8000 ms allows about 32 polls at 250 ms each.
    val deadline = SystemClock.elapsedRealtime() + timeoutMs
    while (SystemClock.elapsedRealtime() < deadline) {
      if (hasProvisioningBootstrap()) return true
      delay(250)
    }
    // One last check after the deadline, so a record stored during the final delay still counts.
    return hasProvisioningBootstrap()
  }

  private fun resolveProvisioningRegion(context: Context): Region {
    val p = AuthPresetStore.prefs(context)
    return SessionStore.region ?: AuthPresetStore.defaultRegion(p)
  }

  private fun hasProvisioningBootstrap(): Boolean {
    // 读取失败时视为 Bootstrap 未完成。
    val raw = try {
      // A missing key reads as "{}". A non-string value becomes null and then "", so both count as
      // not ready.
      MmkvManager.getInstance().get(QUEC_BOOTSTRAP_KEY, "{}") as? String
    } catch (_: Throwable) {
      null
    } ?: ""
    // The check is only a substring search on the raw text; the JSON is not parsed.
    if (raw.isBlank() || raw == "{}") return false
    // 包含任一 *Addr（tcpAddr/tlsAddr/pskAddr 等）即视为 Bootstrap 已完成。
    return raw.contains("tcpAddr") || raw.contains("tlsAddr") || raw.contains("pskAddr") || raw.contains("cerAddr") || raw.contains("reportAddr")
  }

  private fun configureBleScanMode() {
    try {
      val channelConfig =
        Class.forName("com.galrenex.app.blesdk.constant.QuecBleChannelConfig")
      val field = channelConfig.getField("scanMode")
      val old = field.getInt(null)
      // Overwrites the static scanMode field with 1 and logs the old and new values. A missing
      // class or field is only logged.
      field.setInt(null, 1)
      val now = field.getInt(null)
      Log.i(TAG, "BLE scanMode ${old} -> $now")
    } catch (t: Throwable) {
      Log.w(TAG, "configure BLE scanMode failed", t)
    }
  }
}
