package com.obrodor

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Kept as one shared instance so its callers receive a stable lambda.
 */
internal val ComposableSingletonsLoginScreenKtClosure: @Composable () -> Unit = {
    Text("Usuario")
}
