/*
 * Robolectric tests for AutoLoginActivity against a stub backend that knows user "ana". With no
 * saved session it moves on to LoginActivity. With an accepted saved password it shows the loading
 * text and then opens the WebView. With a rejected password it clears isLoggedIn, shows a toast
 * and moves on to LoginActivity.
 */
package com.obrodor

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(AndroidJUnit4::class)
class AutoLoginActivityTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val backend = backendWithAna()

    /**
     * The stub server is shut down after each test so no test reuses another's server.
     */
    @After fun stop() = backend.server.shutdown()

    private fun launch(savedPassword: String?) {
        // Passing null leaves the preferences untouched. Otherwise a logged-in session is written
        // with commit, so it is stored before the activity is built.
        if (savedPassword != null) {
            prefs.edit().putString("username", "ana").putString("password", savedPassword).putBoolean("isLoggedIn", true).commit()
        }
        Robolectric.buildActivity(AutoLoginActivity::class.java).setup()
    }

    @Test fun withoutSessionOpensLogin() {
        launch(null)
        assertEquals(LoginActivity::class.java.name, nextStarted()?.component?.className)
    }

    @Test fun acceptedSessionShowsLoadingThenOpensWebView() {
        launch("secreta")
        compose.onNodeWithText("Cargando...").assertExists()
        assertOpensWebView(waitFor(compose::waitForIdle) { nextStarted() }, "ana", "secreta")
        // This checks the password actually sent in the backend login request, not only the value
        // that was saved.
        assertEquals("secreta", backend.lastLogin["contrasena"])
    }

    @Test fun rejectedSessionLogsOutAndOpensLogin() {
        launch("vieja")
        val next = waitFor { nextStarted() }
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        assertEquals(false, prefs.getBoolean("isLoggedIn", true))
        assertEquals("No se pudo iniciar sesión automáticamente", toast())
    }
}
