/*
 * Opens the profile editor with the nick stored in private preferences; both going back and a
 * successful update end the activity.
 */
package com.obrodor

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.obrodor.ui.theme.PemperorPadelAppTheme

class EditRegisterActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val prefs = getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        // A missing key or a stored null both yield an empty string, so the screen never receives
        // a null nick.
        val nickFromPrefs = prefs.getString("username", "") ?: ""

        setContent {
            PemperorPadelAppTheme {
                EditRegisterScreen(
                    nick = nickFromPrefs,
                    onBack = { finish() },
                    onUpdateSuccess = { finish() }
                )
            }
        }
    }
}
