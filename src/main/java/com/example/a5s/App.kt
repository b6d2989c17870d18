/*
 * Sets up process-wide state for the app. attachBaseContext applies the stored theme mode and
 * wraps the base context with LocaleManager before the superclass attaches it. onCreate then
 * installs the MQTT and BLE crash guards and prepares the Quec SDK base context and BLE bootstrap.
 * Next it initializes text, diagnostics and the cache stores, and it finishes by queuing
 * background workers and registering receivers. Guard and BLE setup return results whose failures
 * are only logged, so startup goes on when one of them fails.
 */
package com.example.a5s

import android.app.Application
import android.content.Context
import android.util.Log
import com.example.a5s.automation.AutomationMetaStore
import com.example.a5s.i18n.AppText
import com.example.a5s.quec.DashboardStateCacheStore
import com.example.a5s.quec.DeviceParamsCacheStore
import com.example.a5s.quec.DeviceStatisticsCacheStore
import com.example.a5s.quec.LocalWmxTslStore
import com.example.a5s.quec.QuecBleBootstrap
import com.example.a5s.quec.QuecBleCrashGuard
import com.example.a5s.quec.QuecMqttCrashGuard
import com.example.a5s.quec.QuecSdkInitializer
import com.example.a5s.quec.QuecTokenInvalidHandler
import com.example.a5s.quec.TslCacheStore
import com.example.a5s.ui.base.LocaleManager
import com.example.a5s.ui.base.PageTraceLogger
import com.example.a5s.ui.main.PvCurveCacheStore
import com.example.a5s.ui.theme.AppThemeModeStore
import com.example.a5s.ui.xml.AutomationListCache
import com.example.a5s.ui.xml.DeviceListCache
import com.example.a5s.ui.xml.LocalBleDeviceStore
import com.example.a5s.ui.xml.ProvisionDiagnostics
import com.example.a5s.widget.DeviceStatusWidgetAutoRefreshWorker
import com.example.a5s.widget.WidgetUserPresentReceiver

class App : Application() {

    override fun attachBaseContext(base: Context) {
        // Theme mode is applied to the raw base context, before the locale wrapping and the
        // superclass attach.
        AppThemeModeStore.applyStored(base)
        super.attachBaseContext(LocaleManager.wrap(base))
    }

    override fun onCreate() {
        super.onCreate()
        // The WebSocket stop race guard is installed before anything else in onCreate, even before
        // the SDK base context is set.
        QuecMqttCrashGuard.installWebSocketStopRaceGuard()
            .onFailure { e ->
                Log.e("App", "Galrenex MQTT stop race guard initialization failed", e)
            }
        QuecBleCrashGuard.install(this)
            .onFailure { e ->
                Log.e("App", "Galrenex BLE sendData crash guard initialization failed", e)
            }

        // The SDK base context is ensured before the MQTT callback guard and the BLE bootstrap
        // that follow.
        QuecSdkInitializer.ensureBaseContext(this)
        QuecMqttCrashGuard.install()
            .onFailure { e ->
                Log.e("App", "Galrenex MQTT callback guard initialization failed", e)
            }
        com.example.a5s.quec.QuecBleBootstrap.ensureInitialized(this)
            .onFailure { e -> Log.e("App", "Galrenex BLE SDK initialization failed", e) }
        PageTraceLogger.register(this)
        // Theme and locale are applied again, this time on the application itself, after the
        // earlier calls in attachBaseContext.
        AppThemeModeStore.applyStored(this)
        LocaleManager.syncApplicationLocale(this)
        AppText.init(this)
        // Diagnostics is initialized first and then logs an app.initialized event tagged with
        // process main.
        ProvisionDiagnostics.initialize(this)
        ProvisionDiagnostics.log("app.initialized", null, "process" to "main")
        // Each store gets the application through init. Only TslCacheStore,
        // DeviceStatisticsCacheStore and PvCurveCacheStore are also warmed up, each right after
        // its own init.
        TslCacheStore.init(this)
        TslCacheStore.warmUp()
        LocalWmxTslStore.init(this)
        DashboardStateCacheStore.init(this)
        DeviceParamsCacheStore.init(this)
        DeviceStatisticsCacheStore.init(this)
        DeviceStatisticsCacheStore.warmUp()
        PvCurveCacheStore.init(this)
        PvCurveCacheStore.warmUp()
        DeviceListCache.init(this)
        AutomationListCache.init(this)
        LocalBleDeviceStore.init(this)
        AutomationMetaStore.init(this)
        // Workers, the receiver and the token foreground guard come last, after every cache store
        // has been initialized.
        DeviceStatusWidgetAutoRefreshWorker.enqueue(this)
        com.example.a5s.quec.TokenRefreshWorker.enqueue(this)
        WidgetUserPresentReceiver.register(this)
        com.example.a5s.quec.QuecTokenInvalidHandler.installForegroundGuard(this)
    }
}
