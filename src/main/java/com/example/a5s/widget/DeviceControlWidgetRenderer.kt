/*
 * Fills the RemoteViews of the control widget and pushes them to AppWidgetManager. updateWidget
 * loads a WidgetRenderState and lets DeviceStatusWidgetRenderer.bindCommon draw the shared status
 * part. It then derives the four power texts through buildDashboardState from the same params, and
 * binds the AC and DC switches. Each switch tap starts DeviceControlSwitchConfirmActivity,
 * carrying either the device and its target state or a message resource that explains why the
 * switch is unavailable.
 */
package com.example.a5s.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.example.a5s.R
import com.example.a5s.quec.TslCacheStore
import com.example.a5s.ui.main.MAIN_UI_PLACEHOLDER
import com.example.a5s.ui.main.buildDashboardState

/**
 * Draws the control widget: the status part shared with the status widget, the four power
 * figures, and the AC/DC switches, whose taps open the confirmation screen with the opposite state.
 */
object DeviceControlWidgetRenderer {

    /**
     * Redraws every placed instance of the control widget provider.
     */
    fun updateAll(context: Context) {
        updateWidgets(context, DeviceControlWidgetProvider.allWidgetIds(context))
    }

    fun updateWidgets(context: Context, appWidgetIds: IntArray) {
        appWidgetIds.forEach { updateWidget(context, it) }
    }

    fun updateWidget(context: Context, appWidgetId: Int) {
        // Without a manager nothing is drawn or updated.
        val manager = AppWidgetManager.getInstance(context) ?: return
        val views = RemoteViews(context.packageName, R.layout.widget_device_control)
        val state = DeviceStatusWidgetRenderer.WidgetRenderState.load(context, appWidgetId)
        DeviceStatusWidgetRenderer.bindCommon(
            context, views, appWidgetId, state, DeviceControlWidgetProvider::class.java, DeviceControlWidgetProvider.ACTION_REFRESH_WIDGET
        )
        val snapshot = state.snapshot
        // Without a snapshot all four power figures show the placeholder.
        val dashboard = snapshot?.let {
            buildDashboardState(context, it.deviceName, state.params, TslCacheStore.get(it.productKey), isOnline = it.isOnline)
        }
        views.setTextViewText(R.id.tvDcInPower, dashboard?.pvDcText ?: MAIN_UI_PLACEHOLDER)
        views.setTextViewText(R.id.tvAcInPower, dashboard?.acInText ?: MAIN_UI_PLACEHOLDER)
        views.setTextViewText(R.id.tvDcOutPower, dashboard?.dcOutText ?: MAIN_UI_PLACEHOLDER)
        views.setTextViewText(R.id.tvAcOutPower, dashboard?.acOutText ?: MAIN_UI_PLACEHOLDER)
        views.setTextViewText(R.id.tvAcSwitchLabel, context.getString(R.string.widget_control_ac_label))
        views.setTextViewText(R.id.tvDcSwitchLabel, context.getString(R.string.widget_control_dc_label))
        bindSwitch(context, views, appWidgetId, state, DeviceStatusWidgetStore.SwitchKind.Ac, R.id.btnAcSwitch)
        bindSwitch(context, views, appWidgetId, state, DeviceStatusWidgetStore.SwitchKind.Dc, R.id.btnDcSwitch)
        views.setOnClickPendingIntent(
            R.id.widgetOpenArea,
            DeviceStatusWidgetRenderer.openPendingIntent(context, appWidgetId, state, DeviceControlWidgetConfigActivity::class.java)
        )
        manager.updateAppWidget(appWidgetId, views)
    }

    private fun bindSwitch(
        context: Context,
        views: RemoteViews,
        appWidgetId: Int,
        state: DeviceStatusWidgetRenderer.WidgetRenderState,
        kind: DeviceStatusWidgetStore.SwitchKind,
        buttonId: Int,
    ) {
        val snapshot = state.snapshot
        // The parameter code depends on the product key, and a null snapshot passes null.
        val code = controlCommandSwitchCodeForProduct(kind, snapshot?.productKey)
        // The switch value may arrive as a Boolean, a number or a string. For example, 1 and "1"
        // mean on, 0 means off, and a missing or other-typed value counts as off.
        val isOn = when (val value = state.params[code]) {
            is Boolean -> value
            is Number -> value.toInt() != 0
            is String -> value.equals("true", ignoreCase = true) || value == "1"
            else -> false
        }
        val pending = DeviceStatusWidgetStore.isSwitchPending(context, appWidgetId, kind)
        // A switch that cannot be used still opens the confirmation screen without a device, which
        // only shows why and closes.
        val disabledToast = when {
            !state.signedIn -> R.string.widget_config_not_signed_in
            pending -> R.string.widget_control_toast_pending
            snapshot?.isOnline != true -> R.string.widget_control_toast_offline
            else -> null
        }
        views.setInt(
            buttonId,
            "setBackgroundResource",
            when {
                // The disabled look overrides the on and off backgrounds.
                disabledToast != null -> R.drawable.bg_widget_switch_disabled
                isOn -> R.drawable.bg_widget_switch_on
                else -> R.drawable.bg_widget_switch_off
            }
        )
        val intent = Intent(context, DeviceControlSwitchConfirmActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            .putExtra(DeviceControlSwitchConfirmActivity.EXTRA_SWITCH_KIND, kind.storageKey)
        // Only a usable switch carries the device and the opposite of its current state; for
        // example, a switch that is on asks to turn it off.
        if (disabledToast == null) {
            intent.putExtra(DeviceControlSwitchConfirmActivity.EXTRA_DEVICE_IDENTIFIER, state.identifier)
                .putExtra(DeviceControlSwitchConfirmActivity.EXTRA_TARGET_STATE, !isOn)
        } else {
            intent.putExtra(DeviceControlSwitchConfirmActivity.EXTRA_DISABLED_TOAST_RES, disabledToast)
        }
        // Request code appWidgetId * 10 + ordinal + 1 gives each widget and switch its own
        // PendingIntent. For widget 5 this is 51 and 52, and 50 is used by openPendingIntent;
        // codes stay apart only while the ordinal is below 9. FLAG_UPDATE_CURRENT replaces the
        // extras on every redraw.
        views.setOnClickPendingIntent(
            buttonId,
            PendingIntent.getActivity(
                context,
                appWidgetId * 10 + kind.ordinal + 1,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        )
    }
}
