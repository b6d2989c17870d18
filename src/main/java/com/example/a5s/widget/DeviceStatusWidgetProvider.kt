/*
 * Handles app widget callbacks and refresh-tap broadcasts for device status widgets, passing
 * drawing to DeviceStatusWidgetRenderer and per-widget state to DeviceStatusWidgetStore. A refresh
 * tap finds the device identifier, sets the widget's refreshing flag in the store, redraws the
 * widget and then starts DeviceStatusWidgetRefreshService. If that start throws, the flag is
 * cleared and the widget is redrawn again. Companion helpers let other code redraw every placed
 * widget or only those bound to one identifier.
 */
package com.example.a5s.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.os.Bundle

/** 中文：设备状态小部件入口：处理系统更新、点击刷新和绑定设备恢复。 English: Device status widget entry that handles updates, refresh taps, and instance recovery. */
class DeviceStatusWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        DeviceStatusWidgetRenderer.updateWidgets(context, appWidgetIds)
    }

    /**
     * Stored bindings are dropped before the base call, so later identifier lookups no longer
     * return deleted widget ids.
     */
    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        DeviceStatusWidgetStore.removeWidgets(context, appWidgetIds)
        super.onDeleted(context, appWidgetIds)
    }

    /**
     * A change in widget options, such as size, triggers a redraw of that one widget.
     */
    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        DeviceStatusWidgetRenderer.updateWidget(context, appWidgetId)
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The base class runs first so standard widget broadcasts still reach onUpdate and the
        // other callbacks; only the refresh action goes further.
        super.onReceive(context, intent)
        if (intent.action != ACTION_REFRESH_WIDGET) return

        val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) return

        // The stored binding takes priority and the intent extra is only a fallback; with neither,
        // the tap is ignored.
        val identifier = DeviceStatusWidgetStore.boundIdentifier(context, appWidgetId)
            ?: intent.getStringExtra(EXTRA_DEVICE_IDENTIFIER)
            ?: return
        // Repeated taps during a refresh only redraw, so the service is not started twice.
        if (DeviceStatusWidgetStore.isRefreshing(context, appWidgetId)) {
            DeviceStatusWidgetRenderer.updateWidget(context, appWidgetId)
            return
        }

        // The flag is set before the service starts, so a tap that arrives meanwhile is caught by
        // the guard above.
        DeviceStatusWidgetStore.setRefreshing(context, appWidgetId, true)
        DeviceStatusWidgetRenderer.updateWidget(context, appWidgetId)
        enqueueRefreshWork(context, appWidgetId, identifier)
    }

    companion object {
        /** 中文：刷新动作携带的 action 常量，用于区分用户点击事件。 English: Action constant for refresh clicks. */
        const val ACTION_REFRESH_WIDGET = "com.example.a5s.widget.action.REFRESH"
        const val EXTRA_DEVICE_IDENTIFIER = "extra_device_identifier"
        const val EXTRA_LOADING_FRAME_INDEX = "extra_loading_frame_index"

        /** 中文：刷新所有已放置的设备小组件实例。 English: Refresh all placed device widget instances. */
        fun refreshAll(context: Context) {
            DeviceStatusWidgetRenderer.updateAll(context.applicationContext)
        }

        /** 中文：只刷新绑定到指定标识符的 widget。 English: Refresh only widgets bound to the given identifier. */
        fun refreshBoundWidgets(
            context: Context,
            identifier: String
        ) {
            val widgetIds = DeviceStatusWidgetStore.widgetIdsForIdentifier(context, identifier)
            // An identifier with no bound widgets skips the renderer call.
            if (widgetIds.isNotEmpty()) {
                DeviceStatusWidgetRenderer.updateWidgets(context, widgetIds)
            }
        }

        /** 中文：启动后台刷新服务；启动失败时清除刷新状态并重绘。 English: Starts the background refresh service; on failure clears the refreshing flag and redraws. */
        private fun enqueueRefreshWork(
            context: Context,
            appWidgetId: Int,
            identifier: String
        ) {
            // Any exception from starting the service is caught here, and clearing the flag keeps
            // the widget from staying in the refreshing state.
            runCatching {
                DeviceStatusWidgetRefreshService.start(context.applicationContext, appWidgetId, identifier)
            }.onFailure {
                DeviceStatusWidgetStore.setRefreshing(context, appWidgetId, false)
                DeviceStatusWidgetRenderer.updateWidget(context, appWidgetId)
            }
        }
    }
}
