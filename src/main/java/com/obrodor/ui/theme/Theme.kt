package com.obrodor.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/** Tema de la app: el MaterialTheme por defecto alrededor del contenido. */
@Composable
fun PemperorPadelAppTheme(content: @Composable () -> Unit) {
    // No custom colours or typography, only the MaterialTheme defaults.
    MaterialTheme(content = content)
}
