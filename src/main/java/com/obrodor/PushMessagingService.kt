/*
 * Handles incoming Firebase messages. A message without a "url" data entry is ignored. Otherwise
 * its address is stored in PushStore under a fresh id, and a notification is posted under that
 * same id. Tapping the notification opens LoginHostActivity with the url and id, and dismissing it
 * sends the id to PushDismissReceiver, so both paths can locate the stored entry.
 */
package com.obrodor

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/** Recibe las push: guarda su dirección y publica su notificación en el canal "push". */
class PushMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        val url = message.data["url"] ?: return
        // The title and text prefer the notification payload and fall back to the data keys.
        // Either may end up null.
        val title = message.notification?.title ?: message.data["title"]
        val text = message.notification?.body ?: message.data["body"]
        // Ids crecientes: PushStore conserva los más altos
        val notifId = (System.currentTimeMillis() % Int.MAX_VALUE).toInt()
        PushStore.add(this, notifId, url)

        val open = Intent(this, LoginHostActivity::class.java)
            .putExtra("push_url", url).putExtra("notif_id", notifId)
        val dismiss = Intent(this, PushDismissReceiver::class.java)
            .setAction(PushDismissReceiver.ACTION_DISMISS).putExtra("notif_id", notifId)
        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent, and the distinct
        // request code per notification keeps one push's extras from overwriting another's.
        val flags = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        val notification = NotificationCompat.Builder(this, getString(R.string.push_channel_id))
            .setSmallIcon(R.drawable.logo_app)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(this, notifId, open, flags))
            .setDeleteIntent(PendingIntent.getBroadcast(this, notifId, dismiss, flags))
            .build()
        getSystemService(NotificationManager::class.java).notify(notifId, notification)
    }

    override fun onNewToken(token: String) {
        Log.d("FCM", "Device token: $token")
    }
}
