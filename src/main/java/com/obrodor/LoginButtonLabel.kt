/*
 * Button text that switches between an in-progress label and an idle label by reading the shared
 * loading flag.
 */
package com.obrodor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.LoginButtonLabel(loading: MutableState<Boolean>) {
    Text(if (loading.value) "Entrando..." else "Entrar")
}
