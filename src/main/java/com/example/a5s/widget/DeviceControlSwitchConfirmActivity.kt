package com.example.a5s.widget

import android.appwidget.AppWidgetManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.example.a5s.R
import com.example.a5s.ui.base.BaseActivity

class DeviceControlSwitchConfirmActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_widget_switch_confirm)

        val deviceIdentifier = intent?.getStringExtra(EXTRA_DEVICE_IDENTIFIER).orEmpty()
        val appWidgetId = intent?.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            ?: AppWidgetManager.INVALID_APPWIDGET_ID
        val switchKind = DeviceStatusWidgetStore.SwitchKind.entries
            .firstOrNull { it.storageKey == intent?.getStringExtra(EXTRA_SWITCH_KIND).orEmpty() }
        // A missing target state reads as false, so the dialog then asks to switch off.
        val targetState = intent?.getBooleanExtra(EXTRA_TARGET_STATE, false) ?: false
        // The caller may pass its own message for the rejected case; the offline text is used when
        // none is given.
        val disabledToastRes = intent?.getIntExtra(EXTRA_DISABLED_TOAST_RES, R.string.widget_control_toast_offline)
            ?: R.string.widget_control_toast_offline

        // Any missing extra or an invalid widget id closes the screen with the caller's toast
        // instead of showing the dialog, so no command can go out without a device, switch and
        // widget.
        if (deviceIdentifier.isBlank() || switchKind == null || appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            Toast.makeText(applicationContext, disabledToastRes, Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        val kindLabel = when (switchKind) {
            DeviceStatusWidgetStore.SwitchKind.Ac -> getString(R.string.widget_control_ac_label)
            DeviceStatusWidgetStore.SwitchKind.Dc -> getString(R.string.widget_control_dc_label)
        }
        val dialogTitleRes = if (targetState) {
            R.string.widget_control_confirm_title_on
        } else {
            R.string.widget_control_confirm_title_off
        }
        val dialogMessageRes = if (targetState) {
            R.string.widget_control_confirm_message_on
        } else {
            R.string.widget_control_confirm_message_off
        }
        findViewById<TextView>(R.id.tvConfirmTitle).text = getString(dialogTitleRes, kindLabel)
        findViewById<TextView>(R.id.tvConfirmMessage).text = getString(dialogMessageRes, kindLabel)
        findViewById<TextView>(R.id.btnCancel).setOnClickListener { finish() }
        // The command starts on the application context, so it does not depend on this screen,
        // which finishes right after.
        findViewById<TextView>(R.id.btnConfirm).setOnClickListener {
            DeviceControlCommandService.start(
                applicationContext,
                appWidgetId,
                deviceIdentifier,
                switchKind,
                targetState
            )
            finish()
        }
        // Tapping outside the dialog cancels, the same as the cancel button.
        findViewById<View>(R.id.scrim).setOnClickListener { finish() }
    }

    /**
     * Rotation is allowed and the status bar icons stay light, since this screen shows as a dialog
     * over a scrim.
     */
    override fun lockPortraitOrientation(): Boolean = false
    override fun useDarkStatusBarIcons(): Boolean = false

    companion object {
        const val EXTRA_DEVICE_IDENTIFIER = "extra_device_identifier"
        const val EXTRA_SWITCH_KIND = "extra_switch_kind"
        const val EXTRA_TARGET_STATE = "extra_target_state"
        const val EXTRA_DISABLED_TOAST_RES = "extra_disabled_toast_res"
    }
}
