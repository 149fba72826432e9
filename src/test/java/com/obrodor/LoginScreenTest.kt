/*
 * Robolectric tests for LoginActivity against the stub backend with user ana. A good login stores
 * the session and opens the WebView. A wrong password only shows an error. The recovery dialog
 * stays open for an unknown email and closes for a known one. The text buttons start registration
 * and the location settings.
 */
package com.obrodor

import android.provider.Settings
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class LoginScreenTest {
    @get:Rule val compose = createAndroidComposeRule<LoginActivity>()
    private val backend = backendWithAna()

    @After fun stop() = backend.server.shutdown()

    private fun login(user: String, pass: String) {
        // Without the location permission the screen asks for it first
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted()?.action)
        compose.onNodeWithText("Usuario").performTextInput(user)
        compose.onNodeWithText("Contraseña").performTextInput(pass)
        compose.onNodeWithText("Entrar").performClick()
    }

    @Test fun goodLoginSavesSessionAndOpensWebView() {
        login("ana", "secreta")
        assertOpensWebView(waitFor(compose::waitForIdle) { nextStarted() }, "ana", "secreta")
        // The whole preferences map is compared, so exactly these three entries must be stored.
        assertEquals(mapOf("username" to "ana", "password" to "secreta", "isLoggedIn" to true), prefs.all)
    }

    @Test fun wrongPasswordShowsErrorAndStartsNothing() {
        login("ana", "mala")
        waitFor(compose::waitForIdle) { toast()?.takeIf { it == "Usuario o contraseña incorrectos" } }
        // Nothing else is started, because the permission request was already taken off the queue
        // in login.
        assertNull(nextStarted())
        assertEquals(false, prefs.getBoolean("isLoggedIn", false))
    }

    @Test fun recoveryDialogSendsOnlyForKnownEmail() {
        compose.onNodeWithText("¿Olvidaste tu contraseña?").performClick()
        compose.onNodeWithText("Introduce aquí el email con el que te registraste").performTextInput("nadie@club.es")
        compose.onNodeWithText("Enviar").performClick()
        waitFor(compose::waitForIdle) { toast()?.takeIf { it.startsWith("No se pudo enviar") } }
        // The send button still showing means the dialog stayed open after the failed send.
        compose.onNodeWithText("Enviar").assertExists()

        compose.onNodeWithText("nadie@club.es").performTextClearance()
        compose.onNodeWithText("Introduce aquí el email con el que te registraste").performTextInput("ana@club.es")
        compose.onNodeWithText("Enviar").performClick()
        waitFor(compose::waitForIdle) { toast()?.takeIf { it.startsWith("Te hemos enviado") } }
        // The dialog closes once the backend accepts the known email.
        compose.onNodeWithText("Enviar").assertDoesNotExist()
    }

    @Test fun textButtonsOpenRegisterAndLocationSettings() {
        // This discards the permission request so the later checks see only the intents started by
        // the buttons.
        nextStarted()
        compose.onNodeWithText("¿No tienes cuenta? Regístrate").performClick()
        assertEquals(RegisterActivity::class.java.name, nextStarted()?.component?.className)
        compose.onNodeWithText("Ajustes de ubicación").performClick()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted()?.action)
    }
}
