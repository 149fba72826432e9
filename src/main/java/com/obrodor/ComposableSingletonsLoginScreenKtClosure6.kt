package com.obrodor

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Plain content lambda, without RowScope, so it fits slots taking no receiver.
 */
internal val ComposableSingletonsLoginScreenKtClosure6: @Composable () -> Unit = {
    Text("Introduce aquí el email con el que te registraste")
}
