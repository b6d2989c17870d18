/*
 * Controls the background-restriction banner on the widget setup screen. bind decides visibility
 * from the maker name and a stored dismissed flag, and wires two buttons. Dismiss saves the flag
 * and hides the banner; settings opens the app's system detail page.
 */
package com.example.a5s.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import com.example.a5s.R
import java.util.Locale

/**
 * On phones whose maker stops background work of apps not allowed to auto-start, the widget setup
 * screen shows a banner that leads to the app's settings, so widget refreshes are not blocked. A
 * dismissed banner stays hidden.
 */
internal object WidgetOemHintHelper {
    private const val PREFS = "widget_oem_hint_prefs"
    private const val KEY_DISMISSED = "oem_hint_dismissed"
    /**
     * Compared against the lowercased Build.MANUFACTURER, so only exact maker names match.
     */
    private val restrictiveMakers = setOf("xiaomi", "redmi", "poco", "huawei", "honor", "oppo", "vivo", "realme", "oneplus", "meizu")

    fun bind(activity: Activity) {
        val banner = activity.findViewById<View>(R.id.widgetOemHintBanner)
        val prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Shown only when the maker is listed and the user has not dismissed it before.
        val show = Build.MANUFACTURER.lowercase(Locale.ROOT) in restrictiveMakers && !prefs.getBoolean(KEY_DISMISSED, false)
        banner.visibility = if (show) View.VISIBLE else View.GONE
        activity.findViewById<View>(R.id.btnWidgetOemHintDismiss).setOnClickListener {
            // apply writes in the background; the banner is hidden at once, without waiting for
            // the write.
            prefs.edit().putBoolean(KEY_DISMISSED, true).apply()
            banner.visibility = View.GONE
        }
        activity.findViewById<View>(R.id.btnWidgetOemHintSettings).setOnClickListener {
            // A package URI opens this app's own details page in the system settings.
            activity.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
            )
        }
    }
}
