/*
 * Listens for the unlock broadcast and, if any status or control widget is placed, asks the
 * auto-refresh worker for one extra run. register attaches the receiver at runtime to the
 * application context.
 */
package com.example.a5s.widget

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat

/**
 * Refreshes the home-screen widgets once when the user unlocks the phone, so they do not show
 * data from before the screen went off until the next periodic run.
 */
class WidgetUserPresentReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // All other actions are ignored.
        if (intent.action != Intent.ACTION_USER_PRESENT) return
        // Without a placed widget the refresh run would only flash its foreground notice.
        val manager = AppWidgetManager.getInstance(context) ?: return
        // The refresh is enqueued if either widget provider has at least one placed instance.
        val placed = listOf(DeviceStatusWidgetProvider::class.java, DeviceControlWidgetProvider::class.java)
            .any { manager.getAppWidgetIds(ComponentName(context, it))?.isNotEmpty() == true }
        if (placed) {
            DeviceStatusWidgetAutoRefreshWorker.enqueueOneShot(context)
        }
    }

    companion object {
        /** USER_PRESENT cannot be declared in the manifest, so it is registered from App. */
        fun register(context: Context) {
            // Uses the application context so the receiver outlives any activity. Each call adds
            // another receiver instance, and each instance enqueues its own run on unlock.
            ContextCompat.registerReceiver(
                context.applicationContext,
                WidgetUserPresentReceiver(),
                IntentFilter(Intent.ACTION_USER_PRESENT),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }
    }
}
