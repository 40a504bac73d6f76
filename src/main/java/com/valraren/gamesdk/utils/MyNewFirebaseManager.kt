/*
 * Receives Firebase Cloud Messaging pushes, turns each one into a system notification, and handles
 * refreshed tokens. onMessageReceived takes the title and body from the notification payload, then
 * from the data map, then from defaults. It passes them with the data map to showNotification.
 * showNotification needs a "custom_data" JSON string in the data, and every notification it shows
 * opens the app's launch activity. onNewToken sends the token to AppsFlyer uninstall tracking and
 * stores it in preferences.
 */
package com.valraren.gamesdk.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.appsflyer.AppsFlyerLib
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.brileren.internal.PreferenceHelperFactory
import com.valraren.splay.R
import org.json.JSONObject

class MyNewFirebaseManager: FirebaseMessagingService() {

    fun showNotification(title: String, body: String, data: Map<String, String>) {
        val bundle = Bundle()
        // Lấy custom_data từ map data
        val customDataString = data["custom_data"] ?: return
        // JSONObject throws JSONException when custom_data is not valid JSON. A missing "type"
        // gives "", which falls through to the plain launch intent.
        val notificationType = JSONObject(customDataString).optString("type", "")

        val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
        // The extras carry a fragment name and the dialog title and message for the screen that
        // reads the launch intent. CLEAR_TOP with SINGLE_TOP lets an existing instance on top
        // receive the intent through onNewIntent instead of stacking a new one.
        if (notificationType == "SECURITY_ALERT") {
            bundle.putString("fragment_name", "popup_notify_app")
            bundle.putString("title_dialog", title) // Dùng title từ hàm
            bundle.putString("message_dialog", body) // Dùng body từ hàm
            launchIntent!!.putExtras(bundle)
            launchIntent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP
            )
        }

        // The request code is the current time truncated to Int, so successive notifications get
        // different PendingIntents and FLAG_UPDATE_CURRENT does not overwrite an earlier one's
        // extras. Android 12 and later require a mutability flag, so IMMUTABLE is added there.
        val pendingIntent: PendingIntent? = PendingIntent.getActivity(
            this@MyNewFirebaseManager, System.currentTimeMillis().toInt(),
            launchIntent!!,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
        )
        val notificationBuilder =
            NotificationCompat.Builder(this@MyNewFirebaseManager, "general_notification")
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from Android O. Creating the same id on every message
        // does not make duplicate channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelDefault = NotificationChannel("general_notification", "General", NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channelDefault)
        }
        // The notification id is also time-based, so each push adds a new entry rather than
        // replacing the previous one.
        notificationManager.notify(System.currentTimeMillis().toInt(), notificationBuilder.build())
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // 1. Lấy dữ liệu an toàn từ Object hoặc từ Data
        val title = remoteMessage.notification?.title 
            ?: remoteMessage.data["title"] 
            ?: "Thông báo"
            
        val body = remoteMessage.notification?.body 
            ?: remoteMessage.data["body"] 
            ?: ""

        // 2. Truyền dữ liệu vào hàm hiện thông báo
        showNotification(title, body, remoteMessage.data)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        AppsFlyerLib.getInstance().updateServerUninstallToken(this, token)
        // When getInstance returns null, the token is not stored.
        val preferenceHelper = PreferenceHelperFactory.getInstance(this)
        preferenceHelper?.tokenFirebase = token
    }
}
