/*
 * Full-screen loading view that stacks a 120 dp app logo, the caller's message and an
 * indeterminate circular progress indicator, centred on the theme background. It keeps no state of
 * its own, so recomposing with a new message simply replaces the text.
 */
package com.obrodor

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

@Composable
fun LoadingScreen(message: String) {
    // Surface fills the whole window and paints the theme background colour, so nothing behind the
    // loader shows through.
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background
    ) {
        // Centres all children both ways, with a 16 dp inset so a long message wraps before
        // reaching the screen edges.
        Column(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // Logo grande
            Image(
                painter = painterResource(id = R.drawable.logo_app),
                contentDescription = "App Logo",
                modifier = Modifier.size(120.dp)
            )
            // Fixed gaps: 24 dp between logo and message, 16 dp between message and spinner.
            Spacer(Modifier.height(24.dp))
            // Texto informativo
            Text(text = message)
            Spacer(Modifier.height(16.dp))
            // Indicador de carga
            CircularProgressIndicator()
        }
    }
}
