/*
 * Turns push payloads into system notifications on a single high-importance channel.
 * showRemoteMessage takes a title and a body from the notification block or from the data map. It
 * passes them, with an id derived from the message, to showNotification. That method checks the
 * notification permission, makes sure the channel exists and restores the session. It then picks
 * what a tap opens and posts the notification.
 */
package com.example.a5s.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.example.a5s.R
import com.example.a5s.ui.xml.MessageCenterActivity
import com.example.a5s.ui.xml.SessionStore
import com.example.a5s.ui.xml.SplashActivity
import com.google.firebase.messaging.RemoteMessage

object PushNotifier {
    private const val GENERAL_CHANNEL_ID = "push_general"

    fun ensureChannel(context: Context) {
        // Channels exist only from API 26. On older versions the builder's own priority setting
        // applies instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        val channel = NotificationChannel(
            GENERAL_CHANNEL_ID,
            context.getString(R.string.push_channel_general_name),
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = context.getString(R.string.push_channel_general_description)
        }
        manager.createNotificationChannel(channel)
    }

    fun showRemoteMessage(context: Context, remoteMessage: RemoteMessage) {
        // Each field is taken in order from the notification block, then the data map, then a
        // fallback, and blank strings count as missing.
        val title = remoteMessage.notification?.title?.takeIf { it.isNotBlank() }
            ?: remoteMessage.data["title"]?.takeIf { it.isNotBlank() }
            ?: context.getString(R.string.app_name)
        // If none of the three sources gives a non-blank body, no notification is posted.
        val body = remoteMessage.notification?.body?.takeIf { it.isNotBlank() }
            ?: remoteMessage.data["body"]?.takeIf { it.isNotBlank() }
            ?: remoteMessage.data["content"]?.takeIf { it.isNotBlank() }
            ?: return
        // The message id maps a repeated message to the same notification id, so the repeat
        // replaces the first one instead of stacking. Without a message id, the body's hash plays
        // that role.
        val seed = remoteMessage.messageId?.hashCode() ?: body.hashCode()
        showNotification(context, title, body, seed)
    }

    /**
     * The default id keeps only the low 31 bits of the current time, so it is never negative. For
     * example, a time of 0x1_8000_0005 gives an id of 5.
     */
    fun showNotification(
        context: Context,
        title: String,
        body: String,
        notificationId: Int = (System.currentTimeMillis() and 0x7fffffff).toInt()
    ) {
        // On API 33 and above, if the runtime notification permission is not granted, the post is
        // dropped silently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        ensureChannel(context)
        // The session is restored here so that the login check below sees the stored state even in
        // a process started only for this push.
        SessionStore.restore(context)
        // Only a logged-in, non-guest user goes straight to the message center. Everyone else
        // starts at the splash screen.
        val launchIntent = if (SessionStore.isLoggedIn() && !SessionStore.isGuestMode()) {
            Intent(context, MessageCenterActivity::class.java)
        } else {
            Intent(context, SplashActivity::class.java)
        }.apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // The notification id also serves as the request code, so each notification keeps its own
        // PendingIntent. UPDATE_CURRENT refreshes an intent whose code is reused.
        val contentIntent = PendingIntent.getActivity(
            context,
            notificationId,
            launchIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val notification = NotificationCompat.Builder(context, GENERAL_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_push_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
            .build()
        // Posting with an id that is already showing replaces that notification.
        NotificationManagerCompat.from(context).notify(notificationId, notification)
    }
}
