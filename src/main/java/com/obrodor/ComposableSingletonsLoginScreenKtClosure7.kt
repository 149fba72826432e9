package com.obrodor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Separate from the other "Cancelar" lambda, whose receiver type matches but which lives in
 * another object.
 */
internal val ComposableSingletonsLoginScreenKtClosure7: @Composable RowScope.() -> Unit = {
    Text("Cancelar")
}
