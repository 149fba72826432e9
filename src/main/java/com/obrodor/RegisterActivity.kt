/*
 * Shows the registration screen inside the app theme. Its back action finishes this activity, so
 * the user returns to the screen beneath it.
 */
package com.obrodor

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.obrodor.ui.theme.PemperorPadelAppTheme

class RegisterActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            PemperorPadelAppTheme {
                RegisterScreen(
                    onBack = { finish() }
                )
            }
        }
    }
}
