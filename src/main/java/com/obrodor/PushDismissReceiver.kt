/*
 * Handles a broadcast that carries a notification id in the "notif_id" extra. It removes that id's
 * stored URL from PushStore and cancels the matching notification.
 */
package com.obrodor

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat

class PushDismissReceiver : BroadcastReceiver() {
    companion object {
        const val ACTION_DISMISS = "com.obrodor.PUSH_DISMISS"
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // -1 means a null intent or a missing extra, and then nothing is touched.
        val notifId = intent?.getIntExtra("notif_id", -1) ?: -1
        if (notifId != -1) {
            PushStore.remove(context, notifId)
            with(NotificationManagerCompat.from(context)) {
                cancel(notifId)
            }
        }
    }
}
