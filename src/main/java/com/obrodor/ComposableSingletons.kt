package com.obrodor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.obrodor.ui.theme.PemperorPadelAppTheme

/**
 * Each text lambda is held in one val, so recompositions reuse the same instance instead of
 * building a new one per call.
 */
object ComposableSingletons {

    object EditRegisterScreenKt {

        internal val lambda_2: @Composable () -> Unit = {
            Text("NickName (no editable)")
        }

        internal val lambda_3: @Composable () -> Unit = {
            Text("Nombre Completo")
        }

        internal val lambda_4: @Composable () -> Unit = {
            Text("Email")
        }

        internal val lambda_5: @Composable () -> Unit = {
            Text("Teléfono")
        }

        /**
         * The RowScope receiver lets this serve as content for slots that lay out in a row.
         */
        internal val lambda_6: @Composable RowScope.() -> Unit = {
            Text("Seleccionar Imagen")
        }

        internal val lambda_7: @Composable () -> Unit = {
            Text("Nueva Contraseña")
        }

        internal val lambda_8: @Composable () -> Unit = {
            Text("Repite la contraseña")
        }

        internal val lambda_1: @Composable RowScope.() -> Unit = {
            Text("Cancelar")
        }
    }

    object AutoLoginActivityKt {

        internal val lambda_1: @Composable () -> Unit = {
            LoadingScreen(message = "Cargando...")
        }

        /**
         * Must stay below lambda_1: object vals initialize in textual order, so moving this above
         * would pass a null content lambda.
         */
        internal val lambda_2: @Composable () -> Unit = {
            PemperorPadelAppTheme(content = lambda_1)
        }
    }
}
