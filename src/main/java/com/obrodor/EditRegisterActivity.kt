package com.obrodor

import androidx.activity.compose.setContent
import com.obrodor.ui.theme.PemperorPadelAppTheme

class EditRegisterActivity : androidx.activity.ComponentActivity() {
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)

        val prefs = getSharedPreferences("AppPrefs", android.content.Context.MODE_PRIVATE)
        // A missing or null "username" becomes an empty nick, so the screen always receives a
        // non-null string.
        val nickFromPrefs = prefs.getString("username", "") ?: ""

        setContent {
            PemperorPadelAppTheme {
                // Both back and a successful update just finish this activity, returning to the
                // caller.
                EditRegisterScreen(
                    nick = nickFromPrefs,
                    onBack = { finish() },
                    onUpdateSuccess = { finish() }
                )
            }
        }
    }
}
