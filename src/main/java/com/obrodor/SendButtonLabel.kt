/*
 * Button label bound to a sending flag. It recomposes whenever that state changes, so callers only
 * need to flip the flag.
 */
package com.obrodor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Texto dinámico del botón de envío. */
@Composable
internal fun RowScope.SendButtonLabel(sending: MutableState<Boolean>) {
    Text(if (sending.value) "Enviando..." else "Enviar")
}
