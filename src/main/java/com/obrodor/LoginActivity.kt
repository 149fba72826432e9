/*
 * Entry activity that shows LoginScreen inside the app theme. When the screen reports a successful
 * login, it stores the session flag in the AppPrefs preferences, opens WebViewActivity and
 * finishes itself, so Back does not return to the login form.
 */
package com.obrodor

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.obrodor.ui.theme.PemperorPadelAppTheme

class LoginActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            PemperorPadelAppTheme {
                LoginScreen(
                    onLoginSuccess = { user, pass, lat, lon ->
                        // Guardamos credenciales y estado de sesión
                        getSharedPreferences("AppPrefs", MODE_PRIVATE)
                            .edit()
                            .putString("username", user)
                            .putString("password", pass)
                            .putBoolean("isLoggedIn", true)
                            .apply()

                        // Arrancamos la WebView
                        Intent(this@LoginActivity, WebViewActivity::class.java).apply {
                            // The receiving activity reads these extra keys: username and password
                            // as Strings, latitude and longitude as Doubles.
                            putExtra("username", user)
                            putExtra("password", pass)
                            putExtra("latitude", lat)
                            putExtra("longitude", lon)
                            startActivity(this)
                        }
                        finish()
                    }
                )
            }
        }
    }
}
