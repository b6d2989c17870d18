/*
 * Refreshes the app's device status and device control home-screen widgets in the background
 * through WorkManager. The companion schedules this worker as a unique 15-minute periodic job or
 * as a unique one-shot job, both only on a connected network, and can cancel the periodic one.
 * Each run first tries to become a foreground service with a quiet notification, then gathers the
 * widget ids of both providers and handles them one at a time. For each widget it sets a
 * refreshing flag in DeviceStatusWidgetStore, fetches a snapshot through
 * DeviceStatusWidgetDataBridge under a timeout, stores any success, and always clears the flag and
 * re-renders.
 */
package com.example.a5s.widget

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.example.a5s.R
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 定期でウィジェットを更新する CoroutineWorker。
 *
 * - 実行間隔は 15 分ごと
 * - Foreground Service として実行する
 * - 全ウィジェットを順番に回して DeviceStatusWidgetDataBridge 経由で最新値を取得 → RemoteViews 更新
 */
class DeviceStatusWidgetAutoRefreshWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    /**
     * Log tag for instance code; the companion repeats the same literal because it cannot reach
     * this instance field.
     */
    private val tag = "WidgetAutoRefreshWk"

    override suspend fun doWork(): Result {
        // Foreground Service であることをシステムに宣言
        runCatching {
            // A failure here is only logged, so the refresh still runs as ordinary background work
            // without the notification.
            setForeground(buildForegroundInfo())
        }.onFailure { Log.w(tag, "setForeground failed: ${it.message}") }

        // Returns success rather than failure or retry, so WorkManager does not reschedule a run
        // that has no widget manager to work with.
        val appWidgetManager = AppWidgetManager.getInstance(applicationContext) ?: return Result.success()
        val statusComponent = ComponentName(applicationContext, DeviceStatusWidgetProvider::class.java)
        val controlComponent = ComponentName(applicationContext, DeviceControlWidgetProvider::class.java)
        val statusIds = appWidgetManager.getAppWidgetIds(statusComponent)?.toList().orEmpty()
        val controlIds = appWidgetManager.getAppWidgetIds(controlComponent)?.toList().orEmpty()
        // An id present in both lists is handled once; for example status [3, 5] and control [5,
        // 8] give [3, 5, 8], and id 5 is then treated as a control widget by the check below.
        val widgetIds = (statusIds + controlIds).distinct()

        if (widgetIds.isEmpty()) {
            return Result.success()
        }

        for (appWidgetId in widgetIds) {
            // Widgets with no bound identifier have nothing to fetch and are skipped without
            // touching the flag.
            val identifier = DeviceStatusWidgetStore.boundIdentifier(applicationContext, appWidgetId) ?: continue
            // Skips a widget whose flag is already set, so this run neither fetches it again nor
            // clears a flag it did not set.
            if (DeviceStatusWidgetStore.isRefreshing(applicationContext, appWidgetId)) continue

            val isControlWidget = controlIds.contains(appWidgetId)
            // The flag is set before the try, so the finally block that clears it covers the
            // loading render as well as the fetch.
            DeviceStatusWidgetStore.setRefreshing(applicationContext, appWidgetId, true)
            try {
                // Draws the widget while the flag is stored as true, using the same renderer call
                // that runs again in finally.
                renderLoading(appWidgetId, isControlWidget)
                val result = withContext(Dispatchers.IO) {
                    // Each widget gets at most 22 seconds; because widgets are handled in
                    // sequence, a run can take up to 22 seconds times the widget count.
                    withTimeoutOrNull(22_000) {
                        DeviceStatusWidgetDataBridge.refreshSnapshot(
                            applicationContext,
                            identifier
                        )
                    }
                }
                // Three outcomes: a successful Result stores the snapshot, a failed one is logged,
                // and a null from the timeout falls through to the elvis branch, since onFailure
                // hands back a non-null Result.
                result?.onSuccess { snapshot ->
                    Log.d(tag, "periodic refresh success widget=$appWidgetId identifier=$identifier updatedAt=${snapshot.lastUpdated}")
                    DeviceStatusWidgetStore.upsertSnapshot(applicationContext, snapshot)
                }?.onFailure { error ->
                    val message = error.message ?: ""
                    Log.w(tag, "periodic refresh failed widget=$appWidgetId identifier=$identifier msg=$message")
                } ?: Log.w(tag, "periodic refresh timed out widget=$appWidgetId identifier=$identifier")
            } finally {
                // Runs in finally, so the refreshing flag is always cleared and the widget
                // re-rendered after success, failure, timeout, a stopped worker or an exception
                // from the fetch or the store; otherwise the widget would be skipped by the
                // isRefreshing check on every later run.
                DeviceStatusWidgetStore.setRefreshing(applicationContext, appWidgetId, false)
                // Calls the provider's refreshBoundWidgets with the identifier, then updates this
                // id directly through the renderer that matches its widget type.
                if (isControlWidget) {
                    DeviceControlWidgetProvider.refreshBoundWidgets(applicationContext, identifier)
                    DeviceControlWidgetRenderer.updateWidget(applicationContext, appWidgetId)
                } else {
                    DeviceStatusWidgetProvider.refreshBoundWidgets(applicationContext, identifier)
                    DeviceStatusWidgetRenderer.updateWidget(applicationContext, appWidgetId)
                }
            }
        }
        // Success is returned even when some widgets failed or timed out, so WorkManager never
        // retries the run and the periodic schedule continues unchanged.
        return Result.success()
    }

    private fun renderLoading(appWidgetId: Int, isControlWidget: Boolean) {
        if (isControlWidget) {
            DeviceControlWidgetRenderer.updateWidget(applicationContext, appWidgetId)
        } else {
            DeviceStatusWidgetRenderer.updateWidget(applicationContext, appWidgetId)
        }
    }

    /**
     * Called at the start of doWork, so the notification channel exists before the notification is
     * posted.
     */
    private fun buildForegroundInfo(): ForegroundInfo {
        ensureNotificationChannel(applicationContext)
        val notification = buildNotification(applicationContext)
        // From Android Q on, the foreground service type is declared as data sync; older versions
        // use the constructor without a type.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(
                NOTIFICATION_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        } else {
            ForegroundInfo(NOTIFICATION_ID, notification)
        }
    }

    companion object {
        /**
         * The periodic and one-shot names differ, so enqueuing one never replaces or cancels the
         * other.
         */
        private const val UNIQUE_WORK_NAME = "widget_status_periodic_refresh"
        private const val ONE_SHOT_WORK_NAME = "widget_status_one_shot_refresh"
        private const val NOTIFICATION_CHANNEL_ID = "widget_refresh"
        /**
         * A fixed id means each run reuses and replaces the same notification instead of adding a
         * new one.
         */
        private const val NOTIFICATION_ID = 23065

        /**
         * 定期実行を登録。既存の同名ワークがあれば更新 (UPDATE)。
         * 駆動間隔は 15 分。
         */
        fun enqueue(context: Context) {
            runCatching {
                // Fifteen minutes is WorkManager's minimum periodic interval, and the network
                // constraint holds runs back until a connection exists.
                val request = PeriodicWorkRequest.Builder(
                    DeviceStatusWidgetAutoRefreshWorker::class.java,
                    15L,
                    TimeUnit.MINUTES
                )
                    .setConstraints(
                        Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED)
                            .build()
                    )
                    .build()
                // UPDATE changes the existing schedule in place instead of cancelling it, so
                // calling enqueue again is harmless.
                WorkManager.getInstance(context.applicationContext).enqueueUniquePeriodicWork(
                    UNIQUE_WORK_NAME,
                    ExistingPeriodicWorkPolicy.UPDATE,
                    request
                )
                Log.d("WidgetAutoRefreshWk", "periodic work enqueued (UPDATE policy, NETWORK_CONNECTED)")
            }.onFailure { error ->
                Log.w("WidgetAutoRefreshWk", "enqueue failed: ${error.message}")
            }
        }

        fun enqueueOneShot(context: Context) {
            runCatching {
                // A one-off run with the same network constraint as the periodic job.
                val request = OneTimeWorkRequest.Builder(DeviceStatusWidgetAutoRefreshWorker::class.java)
                    .setConstraints(
                        Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED)
                            .build()
                    )
                    .build()
                // KEEP ignores this request while a one-shot run is still pending or running, so
                // rapid repeated calls collapse into one run.
                WorkManager.getInstance(context.applicationContext).enqueueUniqueWork(
                    ONE_SHOT_WORK_NAME,
                    ExistingWorkPolicy.KEEP,
                    request
                )
                Log.d("WidgetAutoRefreshWk", "one-shot work enqueued (KEEP policy)")
            }.onFailure { error ->
                Log.w("WidgetAutoRefreshWk", "one-shot enqueue failed: ${error.message}")
            }
        }

        /**
         * Cancels only the periodic job; a pending one-shot run is left alone, and any error is
         * swallowed without logging.
         */
        fun cancel(context: Context) {
            runCatching {
                WorkManager.getInstance(context.applicationContext).cancelUniqueWork(UNIQUE_WORK_NAME)
            }
        }

        private fun ensureNotificationChannel(context: Context) {
            // Notification channels exist only from Android O on, so older versions post without
            // one.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            val manager = context.getSystemService(NotificationManager::class.java) ?: return
            // Returns early when the channel already exists, so settings on that channel are left
            // as they are.
            if (manager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) != null) return
            val channel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                context.getString(R.string.widget_refresh_notification_channel_name),
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = context.getString(R.string.widget_refresh_notification_channel_description)
                setShowBadge(false)
            }
            manager.createNotificationChannel(channel)
        }

        /**
         * The notification is ongoing, silent and low priority, and FOREGROUND_SERVICE_DEFERRED
         * lets the system hold back showing it, so a short run may finish before it ever appears.
         */
        private fun buildNotification(context: Context): android.app.Notification {
            return NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_push_notification)
                .setContentTitle(context.getString(R.string.widget_refresh_notification_title))
                .setContentText(context.getString(R.string.widget_refresh_notification_body_single))
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setSilent(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_DEFERRED)
                .build()
        }
    }
}
