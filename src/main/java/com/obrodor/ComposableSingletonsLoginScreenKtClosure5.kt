package com.obrodor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * RowScope receiver, so it only fits slots whose content is row-scoped.
 */
internal val ComposableSingletonsLoginScreenKtClosure5: @Composable RowScope.() -> Unit = {
    Text("¿No tienes cuenta? Regístrate")
}
