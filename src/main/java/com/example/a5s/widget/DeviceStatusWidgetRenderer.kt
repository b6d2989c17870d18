/*
 * Draws the status widget and supplies the parts it shares with the control widget.
 * WidgetRenderState.load restores the session, then reads the bound device, its stored snapshot
 * and the refreshing flag, and merges optimistic params into the snapshot's params. bindCommon
 * uses that state to fill the name, status, battery and update time, and wires the refresh
 * broadcast. openPendingIntent chooses between the setup screen and the app. updateWidget picks
 * the small or medium layout by width and combines these pieces.
 */
package com.example.a5s.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.text.format.DateFormat
import android.view.View
import android.widget.RemoteViews
import com.example.a5s.R
import com.example.a5s.ui.main.MAIN_UI_PLACEHOLDER
import com.example.a5s.ui.main.resolvePrimaryBatteryPercent
import com.example.a5s.ui.xml.SessionStore
import com.example.a5s.ui.xml.SplashActivity
import java.util.Date

/**
 * Draws the status widget (small or medium by width) from the stored snapshot: device name,
 * connection state, battery and last update; the refresh area sends the provider's refresh action.
 */
object DeviceStatusWidgetRenderer {
    /**
     * Compared with OPTION_APPWIDGET_MIN_WIDTH, which the launcher reports in dp.
     */
    private const val MEDIUM_MIN_WIDTH_DP = 180

    fun updateAll(context: Context) {
        val manager = AppWidgetManager.getInstance(context) ?: return
        // Returns without drawing if the launcher returns no id array.
        updateWidgets(context, manager.getAppWidgetIds(ComponentName(context, DeviceStatusWidgetProvider::class.java)) ?: return)
    }

    fun updateWidgets(context: Context, appWidgetIds: IntArray) {
        appWidgetIds.forEach { updateWidget(context, it) }
    }

    fun updateWidget(context: Context, appWidgetId: Int) {
        val manager = AppWidgetManager.getInstance(context) ?: return
        // Missing options read as width 0, which selects the small layout.
        val minWidth = manager.getAppWidgetOptions(appWidgetId)?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) ?: 0
        val layout = if (minWidth >= MEDIUM_MIN_WIDTH_DP) R.layout.widget_device_status_medium else R.layout.widget_device_status_small
        val views = RemoteViews(context.packageName, layout)
        val state = WidgetRenderState.load(context, appWidgetId)
        bindCommon(context, views, appWidgetId, state, DeviceStatusWidgetProvider::class.java, DeviceStatusWidgetProvider.ACTION_REFRESH_WIDGET)
        // Unlike bindCommon's status text, this label shows refreshing even when the user is
        // signed out.
        views.setTextViewText(
            R.id.tvRefreshLabel,
            context.getString(if (state.refreshing) R.string.widget_status_refreshing else R.string.widget_refresh_label)
        )
        views.setOnClickPendingIntent(R.id.widgetRoot, openPendingIntent(context, appWidgetId, state, DeviceStatusWidgetConfigActivity::class.java))
        manager.updateAppWidget(appWidgetId, views)
    }

    /** What both widget kinds read for one instance; a signed-out user sees no device data. */
    internal class WidgetRenderState(
        val identifier: String?,
        val snapshot: DeviceStatusWidgetStore.WidgetSnapshot?,
        val deviceName: String?,
        val signedIn: Boolean,
        val refreshing: Boolean,
    ) {
        // Optimistic values from a just-sent command win over the stored snapshot until they expire.
        val params: Map<String, Any?> = snapshot?.params.orEmpty() + DeviceStatusWidgetStore.freshOptimisticParams(identifier)

        companion object {
            // A restore that finds no session clears it, which redraws the widgets and lands here
            // again on the same thread; that inner draw skips the restore and shows signed out.
            private val restoring = ThreadLocal.withInitial { false }

            fun load(context: Context, appWidgetId: Int): WidgetRenderState {
                // The flag is set before the restore and cleared in finally, so a throwing restore
                // cannot leave later loads on this thread skipping the restore.
                if (!restoring.get()) try { restoring.set(true); SessionStore.restore(context) } finally { restoring.set(false) }
                // A guest session counts as signed out.
                val signedIn = SessionStore.isLoggedIn() && !SessionStore.isGuestMode()
                val identifier = DeviceStatusWidgetStore.boundIdentifier(context, appWidgetId)
                // Signed-out users get no snapshot, but the device name below can still come from
                // the stored summary.
                val snapshot = if (signedIn) DeviceStatusWidgetStore.snapshot(context, identifier) else null
                val deviceName = snapshot?.deviceName ?: DeviceStatusWidgetStore.summaryForIdentifier(context, identifier)?.deviceName
                return WidgetRenderState(
                    identifier,
                    snapshot,
                    deviceName,
                    signedIn,
                    DeviceStatusWidgetStore.isRefreshing(context, appWidgetId),
                )
            }
        }
    }

    internal fun bindCommon(
        context: Context,
        views: RemoteViews,
        appWidgetId: Int,
        state: WidgetRenderState,
        provider: Class<*>,
        refreshAction: String,
    ) {
        val snapshot = state.snapshot
        views.setTextViewText(
            R.id.tvDeviceName,
            state.deviceName?.takeIf { it.isNotBlank() } ?: context.getString(R.string.widget_choose_device)
        )
        // The priority is signed out, then no snapshot yet, then the snapshot's own state.
        val status = when {
            !state.signedIn -> DeviceStatusWidgetStore.WidgetStatusState.NotLoggedIn
            snapshot == null -> DeviceStatusWidgetStore.WidgetStatusState.WaitingSync
            else -> snapshot.statusState()
        }
        // A refresh in progress replaces the status text only for signed-in users; the dot below
        // still follows the status.
        val statusText = when {
            state.refreshing && state.signedIn -> R.string.widget_status_refreshing
            else -> when (status) {
                DeviceStatusWidgetStore.WidgetStatusState.WaitingSync -> R.string.widget_status_waiting_sync
                DeviceStatusWidgetStore.WidgetStatusState.NotLoggedIn -> R.string.widget_status_not_logged_in
                DeviceStatusWidgetStore.WidgetStatusState.Online -> R.string.widget_status_online
                DeviceStatusWidgetStore.WidgetStatusState.Offline -> R.string.widget_status_offline
                DeviceStatusWidgetStore.WidgetStatusState.Connecting -> R.string.widget_status_connecting
            }
        }
        views.setTextViewText(R.id.tvStatus, context.getString(statusText))
        views.setImageViewResource(
            R.id.dotStatus,
            when (status) {
                DeviceStatusWidgetStore.WidgetStatusState.Online -> R.drawable.bg_widget_dot_online
                DeviceStatusWidgetStore.WidgetStatusState.Offline -> R.drawable.bg_widget_dot_offline
                DeviceStatusWidgetStore.WidgetStatusState.Connecting -> R.drawable.bg_widget_dot_connecting
                else -> R.drawable.bg_widget_dot_neutral
            }
        )
        // Takes the battery from params first, so optimistic values count, then from the snapshot
        // field, and clamps it to 0..100 (120 shows as 100). Without a snapshot there is no value
        // at all.
        val battery = snapshot?.let { resolvePrimaryBatteryPercent(state.params) ?: it.batteryPercent }?.coerceIn(0, 100)
        views.setTextViewText(R.id.tvBatteryValue, battery?.toString() ?: MAIN_UI_PLACEHOLDER)
        views.setViewVisibility(R.id.tvBatteryPercentSuffix, if (battery != null) View.VISIBLE else View.GONE)
        // An unknown battery leaves an empty bar and hides the % suffix.
        views.setProgressBar(R.id.progressBattery, 100, battery ?: 0, false)
        // Follows the device's 12- or 24-hour setting.
        val updatedAt = snapshot?.lastUpdated?.let { DateFormat.getTimeFormat(context).format(Date(it)) }
        views.setTextViewText(
            R.id.tvUpdatedAt,
            updatedAt?.let { context.getString(R.string.widget_updated_at, it) } ?: MAIN_UI_PLACEHOLDER
        )
        // An explicit broadcast to the given provider. The identifier extra is null for an unbound
        // widget.
        val refreshIntent = Intent(context, provider)
            .setAction(refreshAction)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            .putExtra(DeviceStatusWidgetProvider.EXTRA_DEVICE_IDENTIFIER, state.identifier)
        // The broadcast request code is the bare widget id, so each instance keeps its own extras.
        views.setOnClickPendingIntent(
            R.id.btnRefreshContainer,
            PendingIntent.getBroadcast(context, appWidgetId, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        )
    }

    /** An unbound widget opens its setup screen; a bound one opens the app. */
    internal fun openPendingIntent(
        context: Context,
        appWidgetId: Int,
        state: WidgetRenderState,
        configActivity: Class<*>,
    ): PendingIntent {
        // Without a bound device, the widget opens its setup screen for this widget id; otherwise
        // it opens the app from its splash screen.
        val intent = if (state.identifier == null) {
            Intent(context, configActivity).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        } else {
            Intent(context, SplashActivity::class.java)
        }.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Code appWidgetId * 10 stays clear of the switch codes, which end in ordinal + 1.
        return PendingIntent.getActivity(context, appWidgetId * 10, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }
}
