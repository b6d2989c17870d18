package com.example.a5s.push

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.example.a5s.R

/**
 * Asks once for POST_NOTIFICATIONS (Android 13 and later), which PushNotifier needs to post push
 * messages; a refusal is answered with a short notice. Call from the activity's onCreate.
 */
object NotificationPermissionPrompt {
    fun request(activity: ComponentActivity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) return
        if (!PushTokenStore.shouldPromptNotificationPermission(activity)) return
        val launcher = activity.registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (!granted) {
                Toast.makeText(activity, R.string.push_permission_denied, Toast.LENGTH_SHORT).show()
            }
        }
        PushTokenStore.markNotificationPermissionPrompted(activity)
        launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }
}
