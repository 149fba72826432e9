package com.obrodor

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import android.util.Log
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging

/** Applicación con canal por defecto + token de Firebase. */
class MyApp : Application() {

    /**
     * Runs once per process before any activity. Firebase is initialized here so that
     * FirebaseMessaging.getInstance() further down has an app to work with.
     */
    override fun onCreate() {
        super.onCreate()

        // 1) Inicializar Firebase
        FirebaseApp.initializeApp(this)

        // 2) Canal por defecto para todas las notifs “push”
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Obtenemos el ID y el nombre de los recursos strings.xml
            val channelId   = getString(R.string.push_channel_id)
            // Creating a channel whose id already exists does not add a second one. Later calls
            // can change its name, but never its importance.
            val channelName = getString(R.string.push_channel_name)

            // Creamos el canal con la importancia necesaria
            val channel = NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            // Registramos el canal en el sistema
            getSystemService(NotificationManager::class.java)
                .createNotificationChannel(channel)
        }

        // 3) Obtener el token FCM y loguearlo
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    // The failure is only logged. There is no retry, so no token is shown until
                    // the next process start.
                    Log.e("FCM", "No se pudo obtener token", task.exception)
                    return@addOnCompleteListener
                }
                // This runs asynchronously after onCreate has returned.
                val token = task.result
                Log.d("FCM", "Device token: $token")
            }
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                PUSH_CHANNEL_ID,
                PUSH_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = "Canal por defecto para notificaciones"
            }
            getSystemService(NotificationManager::class.java)
                .createNotificationChannel(channel)
        }
    }

    /**
     * These are fixed ids, separate from the string resources used in onCreate.
     */
    companion object {
        const val PUSH_CHANNEL_ID   = "push_default_channel"
        const val PUSH_CHANNEL_NAME = "Notificaciones"
    }
}
