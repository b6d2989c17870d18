/*
 * Runs the control widget on the home screen. Enabling or updating a widget schedules the
 * auto-refresh worker and redraws through DeviceControlWidgetRenderer, and deleting a widget
 * removes its entries from DeviceStatusWidgetStore. A custom refresh broadcast sets a per-widget
 * refreshing flag in the store, redraws, and starts DeviceStatusWidgetRefreshService. If that
 * start throws, the flag is cleared and the widget is redrawn. DeviceStatusWidgetProvider uses the
 * same worker, so the worker is cancelled only when neither widget type remains.
 */
package com.example.a5s.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle

class DeviceControlWidgetProvider : AppWidgetProvider() {
    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        DeviceStatusWidgetAutoRefreshWorker.enqueue(context)
    }

    override fun onDisabled(context: Context) {
        // The worker also serves DeviceStatusWidgetProvider widgets, so it is left running while
        // any of those still exist.
        if (!hasOtherWidgetType(context)) {
            DeviceStatusWidgetAutoRefreshWorker.cancel(context)
        }
        super.onDisabled(context)
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        DeviceStatusWidgetAutoRefreshWorker.enqueue(context)
        DeviceControlWidgetRenderer.updateWidgets(context, appWidgetIds)
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        DeviceStatusWidgetStore.removeWidgets(context, appWidgetIds)
        super.onDeleted(context, appWidgetIds)
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        DeviceControlWidgetRenderer.updateWidget(context, appWidgetId)
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Calling super first lets the standard widget broadcasts reach the callbacks above; only
        // the custom refresh action goes further.
        super.onReceive(context, intent)
        if (intent.action != ACTION_REFRESH_WIDGET) {
            return
        }
        val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            return
        }
        // An identifier bound in the store takes precedence over the one carried in the intent; if
        // neither is present, the broadcast is ignored.
        val identifier = DeviceStatusWidgetStore.boundIdentifier(context, appWidgetId)
            ?: intent.getStringExtra(EXTRA_DEVICE_IDENTIFIER)
            ?: return
        // While a refresh is already running, a repeated tap only redraws, so it never starts a
        // second service.
        if (DeviceStatusWidgetStore.isRefreshing(context, appWidgetId)) {
            DeviceControlWidgetRenderer.updateWidget(context, appWidgetId)
            return
        }
        // The flag is stored and drawn before the service starts, so the widget shows the
        // in-progress state at once.
        DeviceStatusWidgetStore.setRefreshing(context, appWidgetId, true)
        DeviceControlWidgetRenderer.updateWidget(context, appWidgetId)
        val started = runCatching {
            DeviceStatusWidgetRefreshService.start(context.applicationContext, appWidgetId, identifier)
        }.isSuccess
        // If start throws, the flag is reset here; otherwise the widget would stay in the
        // refreshing state.
        if (!started) {
            DeviceStatusWidgetStore.setRefreshing(context, appWidgetId, false)
            DeviceControlWidgetRenderer.updateWidget(context, appWidgetId)
        }
    }

    private fun hasOtherWidgetType(context: Context): Boolean {
        val appWidgetManager = AppWidgetManager.getInstance(context) ?: return false
        return (appWidgetManager.getAppWidgetIds(ComponentName(context, DeviceStatusWidgetProvider::class.java)) ?: IntArray(0)).isNotEmpty()
    }

    companion object {
        const val ACTION_REFRESH_WIDGET = "com.example.a5s.widget.action.CONTROL_REFRESH"
        const val EXTRA_DEVICE_IDENTIFIER = "extra_device_identifier"

        fun refreshAll(context: Context) {
            DeviceControlWidgetRenderer.updateAll(context.applicationContext)
        }

        fun refreshBoundWidgets(context: Context, identifier: String) {
            // The store can list ids of widgets that no longer exist, so its list is intersected
            // with the ids currently registered. For example, store ids [3, 7] and registered ids
            // [7, 9] redraw only 7, and an empty result causes no render call.
            val existingIds = allWidgetIds(context).toHashSet()
            val boundIds = DeviceStatusWidgetStore.widgetIdsForIdentifier(context, identifier)
                .filter(existingIds::contains)
                .toIntArray()
            if (boundIds.isNotEmpty()) {
                DeviceControlWidgetRenderer.updateWidgets(context, boundIds)
            }
        }

        fun allWidgetIds(context: Context): IntArray {
            val appWidgetManager = AppWidgetManager.getInstance(context) ?: return IntArray(0)
            return appWidgetManager.getAppWidgetIds(ComponentName(context, DeviceControlWidgetProvider::class.java)) ?: IntArray(0)
        }
    }
}
