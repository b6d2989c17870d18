/*
 * Receives Firebase Cloud Messaging callbacks and passes each one on. A refreshed token goes to
 * PushRegistrationManager to be stored and registered, and an incoming message goes to
 * PushNotifier to be shown.
 */
package com.example.a5s.push

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class PecronFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        Log.d(TAG, "Received new FCM token")
        PushRegistrationManager.handleNewToken(applicationContext, token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // orEmpty keeps the log readable when the message has no id.
        Log.d(TAG, "Received FCM message id=${remoteMessage.messageId.orEmpty()}")
        PushNotifier.showRemoteMessage(applicationContext, remoteMessage)
    }

    private companion object {
        const val TAG = "PecronFcmService"
    }
}
