/*
 * Holds fixed composable lambdas for labels and loading content, grouped in one nested object per
 * screen or activity. Each value is built once, when its object is first accessed, so every caller
 * gets the same lambda instance rather than a new one per call. The values share no state and need
 * no call order, except that themedLoadingContent wraps loadingContent.
 */
package com.obrodor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.obrodor.ui.theme.PemperorPadelAppTheme

object ComposableSingletons {

    object EditRegisterScreenKt {

        internal val nickLabel: @Composable () -> Unit = {
            Text("NickName (no editable)")
        }

        internal val nombreCompletoLabel: @Composable () -> Unit = {
            Text("Nombre Completo")
        }

        internal val emailLabel: @Composable () -> Unit = {
            Text("Email")
        }

        internal val phoneLabel: @Composable () -> Unit = {
            Text("Teléfono")
        }

        /**
         * The RowScope receiver makes this fit slots whose content runs in a row, such as
         * Material3 button content, while the plain () -> Unit values fit label slots.
         */
        internal val selectImageLabel: @Composable RowScope.() -> Unit = {
            Text("Seleccionar Imagen")
        }

        internal val newPasswordLabel: @Composable () -> Unit = {
            Text("Nueva Contraseña")
        }

        internal val repeatPasswordLabel: @Composable () -> Unit = {
            Text("Repite la contraseña")
        }

        internal val cancelLabel: @Composable RowScope.() -> Unit = {
            Text("Cancelar")
        }
    }

    object LoginScreenKt {

        internal val usernameLabel: @Composable () -> Unit = {
            Text("Usuario")
        }

        internal val passwordLabel: @Composable () -> Unit = {
            Text("Contraseña")
        }

        internal val forgotPasswordLabel: @Composable RowScope.() -> Unit = {
            Text("¿Olvidaste tu contraseña?")
        }

        internal val locationSettingsLabel: @Composable RowScope.() -> Unit = {
            Text("Ajustes de ubicación")
        }

        internal val registerLabel: @Composable RowScope.() -> Unit = {
            Text("¿No tienes cuenta? Regístrate")
        }

        internal val recoveryEmailLabel: @Composable () -> Unit = {
            Text("Introduce aquí el email con el que te registraste")
        }

        /**
         * Same name and text as EditRegisterScreenKt.cancelLabel; the nested objects keep the two
         * apart, so either can change alone.
         */
        internal val cancelLabel: @Composable RowScope.() -> Unit = {
            Text("Cancelar")
        }
    }

    object AutoLoginActivityKt {

        /**
         * The message is fixed here, so every use of this lambda shows the same text.
         */
        internal val loadingContent: @Composable () -> Unit = {
            LoadingScreen(message = "Cargando...")
        }

        /**
         * Must stay below loadingContent: object vals initialize in textual order, so moving this above
         * would pass a null content lambda.
         */
        internal val themedLoadingContent: @Composable () -> Unit = {
            PemperorPadelAppTheme(content = loadingContent)
        }
    }
}
