/*
 * Sends app launch either to manual login or to automatic sign-in with the credentials saved in
 * the "AppPrefs" preferences, showing a themed loading screen meanwhile. Automatic sign-in gets a
 * location and a token, logs in off the main thread, and opens the web view on success. The
 * activity finishes itself once it has routed.
 */
package com.obrodor

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AutoLoginActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(content = ComposableSingletons.AutoLoginActivityKt.themedLoadingContent)

        val prefs = getSharedPreferences("AppPrefs", MODE_PRIVATE)
        val u = prefs.getString("username", null)
        val p = prefs.getString("password", null)
        val isLoggedIn = prefs.getBoolean("isLoggedIn", false)

        // A missing part sends the user to manual login, for example a true flag with a blank
        // password; return keeps the coroutine from starting.
        if (!isLoggedIn || u.isNullOrBlank() || p.isNullOrBlank()) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            return
        }

        // Lanza corrutina en el ciclo de vida
        lifecycleScope.launch {
            // 1) ubicación + token
            val (lat, lon) = getBestEffortLocation(this@AutoLoginActivity)
            val token = getFcmToken()  // (puede ser "")

            // 2) login
            val ok = withContext(Dispatchers.IO) {
                performLogin(u, p, lat, lon, token)
            }
            if (ok) {
                startActivity(Intent(this@AutoLoginActivity, WebViewActivity::class.java).apply {
                    putExtra("username", u); putExtra("password", p)
                    putExtra("latitude", lat); putExtra("longitude", lon)
                })
            } else {
                // Clearing the flag makes the next launch take the manual-login branch instead of
                // retrying.
                prefs.edit().putBoolean("isLoggedIn", false).apply()
                Toast.makeText(this@AutoLoginActivity, "No se pudo iniciar sesión automáticamente", Toast.LENGTH_LONG).show()
                startActivity(Intent(this@AutoLoginActivity, LoginActivity::class.java))
            }
            finish()
        }
    }
}
