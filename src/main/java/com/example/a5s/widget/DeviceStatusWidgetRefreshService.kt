/*
 * Runs a foreground service that refreshes one device's widget data per request. start() sends a
 * widget id and identifier, and onStartCommand checks them, moves the service to the foreground
 * and launches at most one coroutine per widget id, tracked in activeJobs. Each coroutine fetches
 * a snapshot on the IO dispatcher under a timeout and stores it on success. It then clears the
 * refreshing flag and redraws the widgets bound to that identifier. The notification text follows
 * the number of active jobs, and the service stops itself once activeJobs is empty.
 */
package com.example.a5s.widget

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.example.a5s.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.ConcurrentHashMap

class DeviceStatusWidgetRefreshService : Service() {
    private val tag = "DeviceStatusWidgetSvc"
    /**
     * Main.immediate keeps the finally blocks that touch activeJobs and the notification on the
     * main thread, and SupervisorJob keeps one failing refresh from cancelling the others.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Keyed by widget id, an entry exists only while that widget's refresh runs, and the map's
     * size drives both the notification text and stopIfIdle.
     */
    private val activeJobs = ConcurrentHashMap<Int, Job>()

    override fun onCreate() {
        super.onCreate()
        ensureNotificationChannel()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val widgetId = intent?.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            ?: AppWidgetManager.INVALID_APPWIDGET_ID
        // A blank extra becomes empty, so the single isBlank check below covers both a missing and
        // a blank identifier.
        val identifier = intent?.getStringExtra(EXTRA_DEVICE_IDENTIFIER)
            ?.takeIf { it.isNotBlank() }
            .orEmpty()
        // Invalid requests skip the foreground start, and stopIfIdle leaves the service running if
        // other widgets are still refreshing.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID || identifier.isBlank()) {
            stopIfIdle()
            return START_NOT_STICKY
        }
        try {
            // Called on every accepted request, including duplicates, before the duplicate check
            // below.
            startAsForeground()
        } catch (e: Exception) {
            Log.w(tag, "startAsForeground failed, skipping refresh: ${e.message}")
            stopSelf()
            return START_NOT_STICKY
        }
        // A repeat request for a widget whose job is still running is dropped, because that job
        // will redraw the widget when it ends.
        if (activeJobs[widgetId]?.isActive == true) {
            return START_NOT_STICKY
        }
        updateNotification()
        // Because onStartCommand runs on the main thread and the scope uses Main.immediate, the
        // body runs at once until withContext switches to IO. The finally block then removes the
        // entry, refreshes the count and stops the service if this was the last job.
        val job = serviceScope.launch {
            try {
                runRefresh(widgetId, identifier)
            } finally {
                activeJobs.remove(widgetId)
                updateNotification()
                stopIfIdle()
            }
        }
        // This runs before the job's finally block can, since the job has already suspended at the
        // IO switch.
        activeJobs[widgetId] = job
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        // Keys are copied before clearing, so each interrupted widget gets its refreshing flag
        // reset and is redrawn instead of being left in a refreshing state.
        val updateIds = activeJobs.keys.toList()
        activeJobs.clear()
        updateIds.forEach { widgetId ->
            DeviceStatusWidgetStore.setRefreshing(applicationContext, widgetId, false)
            DeviceStatusWidgetRenderer.updateWidget(applicationContext, widgetId)
        }
        serviceScope.cancel()
        stopForeground(STOP_FOREGROUND_REMOVE)
    }

    private suspend fun runRefresh(widgetId: Int, identifier: String) {
        // withTimeoutOrNull yields null after 22 seconds; otherwise result holds the Result from
        // refreshSnapshot.
        val result = withContext(Dispatchers.IO) {
            withTimeoutOrNull(22_000L) {
                DeviceStatusWidgetDataBridge.refreshSnapshot(applicationContext, identifier)
            }
        }
        try {
            result
                ?.onSuccess { snapshot ->
                    Log.d(
                        tag,
                        "runRefresh success widget=$widgetId identifier=$identifier updatedAt=${snapshot.lastUpdated}",
                    )
                    // Only successful snapshots are stored, so a failure or timeout keeps the
                    // previously stored data.
                    DeviceStatusWidgetStore.upsertSnapshot(applicationContext, snapshot)
                }
                ?.onFailure { throwable ->
                    Log.w(
                        tag,
                        "runRefresh failed widget=$widgetId identifier=$identifier msg=${throwable.message.orEmpty()}",
                    )
                }
            // Null means the timeout fired, and in that case neither onSuccess nor onFailure ran.
            if (result == null) {
                Log.w(tag, "runRefresh timed out widget=$widgetId identifier=$identifier")
            }
        } finally {
            // Runs on success, failure, timeout and cancellation alike, so no exit path leaves the
            // flag set.
            DeviceStatusWidgetStore.setRefreshing(applicationContext, widgetId, false)
            DeviceStatusWidgetProvider.refreshBoundWidgets(applicationContext, identifier)
            DeviceControlWidgetProvider.refreshBoundWidgets(applicationContext, identifier)
            // The renderer is chosen by whether the id belongs to DeviceControlWidgetProvider. For
            // example, if 7 is among its ids, widget 7 uses the control renderer. A null manager
            // gives an empty array, which falls back to the status renderer.
            if (widgetId in AppWidgetManager.getInstance(applicationContext)?.getAppWidgetIds(
                    ComponentName(applicationContext, DeviceControlWidgetProvider::class.java)
                ) ?: IntArray(0)) {
                DeviceControlWidgetRenderer.updateWidget(applicationContext, widgetId)
            } else {
                DeviceStatusWidgetRenderer.updateWidget(applicationContext, widgetId)
            }
        }
    }

    private fun startAsForeground() {
        val notification = buildNotification()
        // From Q on, the data sync type is declared with the foreground start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    private fun updateNotification() {
        val manager = getSystemService(NotificationManager::class.java) ?: return
        manager.notify(NOTIFICATION_ID, buildNotification())
    }

    /**
     * With more than one active job the plural text shows the count, for example 3. With 0 or 1
     * jobs the single text is used.
     */
    private fun buildNotification(): Notification {
        return androidx.core.app.NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_push_notification)
            .setContentTitle(getString(R.string.widget_refresh_notification_title))
            .setContentText(
                if (activeJobs.size > 1) {
                    getString(R.string.widget_refresh_notification_body_multi, activeJobs.size)
                } else {
                    getString(R.string.widget_refresh_notification_body_single)
                }
            )
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setSilent(true)
            .setPriority(androidx.core.app.NotificationCompat.PRIORITY_LOW)
            .setForegroundServiceBehavior(
                androidx.core.app.NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE
            )
            .build()
    }

    private fun ensureNotificationChannel() {
        // Channels exist only from O onward, and recreating an existing channel id does not
        // duplicate it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = getSystemService(NotificationManager::class.java) ?: return
        val channel = NotificationChannel(
            NOTIFICATION_CHANNEL_ID,
            getString(R.string.widget_refresh_notification_channel_name),
            NotificationManager.IMPORTANCE_LOW,
        ).apply {
            description = getString(R.string.widget_refresh_notification_channel_description)
            setShowBadge(false)
        }
        manager.createNotificationChannel(channel)
    }

    private fun stopIfIdle() {
        // The service stays alive while any widget's job is still running.
        if (activeJobs.isNotEmpty()) return
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    companion object {
        private const val NOTIFICATION_CHANNEL_ID = "widget_refresh"
        private const val NOTIFICATION_ID = 23063
        private const val EXTRA_DEVICE_IDENTIFIER = "extra_device_identifier"

        /**
         * startForegroundService requires the service to call startForeground soon after it
         * starts, and onStartCommand does this for every valid request.
         */
        fun start(context: Context, appWidgetId: Int, identifier: String) {
            val intent = Intent(context, DeviceStatusWidgetRefreshService::class.java)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                .putExtra(EXTRA_DEVICE_IDENTIFIER, identifier)
            ContextCompat.startForegroundService(context, intent)
        }
    }
}
