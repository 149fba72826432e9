package com.obrodor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Content of the save button: label depends on the loading state.
internal class SaveButtonLabel(
    private val loading: MutableState<Boolean>
) {
    /**
     * The RowScope parameter is unused. It lets the label be called as the Button content with
     * `this`.
     */
    @Composable
    operator fun invoke(buttonScope: RowScope) {
        // The label reads loading.value, so it recomposes when the shared loading state changes.
        Text(if (loading.value) "Guardando..." else "Guardar Cambios")
    }
}
