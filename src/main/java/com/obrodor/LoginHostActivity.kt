package com.obrodor

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

/**
 * Activity “host” que obliga a login antes de mostrar la push pendiente.
 */
class LoginHostActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recuperamos el URL y ID de la notificación
        val pushUrl = intent.getStringExtra("push_url")
        // -1 is the default when the intent has no notif_id; it is forwarded unchanged.
        val notifId = intent.getIntExtra("notif_id", -1)

        setContent {
            // 1) Llamamos directamente al Composable LoginScreen
            LoginScreen(
                onLoginSuccess = { _, _, _, _ ->
                    // 2) Tras login, lanzamos WebViewActivity con el push pendiente
                    startActivity(
                        Intent(this, WebViewActivity::class.java).apply {
                            // The callback's credentials and coordinates are ignored here. Only
                            // the pending push is passed on, and pushUrl may be null.
                            putExtra("push_url", pushUrl)
                            putExtra("notif_id", notifId)
                        }
                    )
                    finish()
                }
            )
        }
    }
}
