/*
 * Fills in RegisterActivity's Compose form by its visible labels and checks the toasts and the
 * users map of a BackendStub. Because JUnit creates a new instance for each test, each test gets
 * its own server and an empty user map. The three cases are a successful sign-up with a photo, a
 * user name that is already taken, and a missing field.
 */
package com.obrodor

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class RegisterScreenTest {
    @get:Rule val compose = createAndroidComposeRule<RegisterActivity>()
    /**
     * start() also points AppConfig at this server, so the activity sends its requests here.
     */
    private val backend = BackendStub().start()

    @After fun stop() = backend.server.shutdown()

    private fun register(vararg fields: Pair<String, String>) {
        // Each label finds its text field by the text shown on screen.
        fields.forEach { (label, text) -> compose.onNodeWithText(label).performTextInput(text) }
        compose.onNodeWithText("Registrarse").performClick()
    }

    private fun registerLuis() =
        register("Usuario" to "luis", "Nombre completo" to "Luis Gil", "Email" to "luis@club.es", "Contraseña" to "clave")

    @Test fun newUserWithPhotoIsStoredAndCanLogIn() {
        val photo = File.createTempFile("foto", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        compose.onNodeWithText("Seleccionar foto (opcional)").performClick()
        // The photo button must start an activity for a result. The test takes that request and
        // answers it with a file URI, in place of a real picker.
        val pick = shadowOf(compose.activity).nextStartedActivityForResult
        assertEquals("image/*", pick.intent.type)
        shadowOf(compose.activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        registerLuis()
        // Success finishes the activity. takeIf turns false into null so waitFor keeps waiting.
        waitFor(compose::waitForIdle) { compose.activity.isFinishing.takeIf { it } }
        assertEquals("Registro completado", toast())
        assertEquals("luis@club.es", backend.users["luis"]?.email)
        assertArrayEquals(byteArrayOf(1, 2, 3), backend.users["luis"]?.foto)
        // A true result confirms that the stored password is accepted by the stub's login
        // endpoint.
        assertTrue(performLogin("luis", "clave", 0.0, 0.0, ""))
    }

    @Test fun takenNameFailsAndStays() {
        backend.users["luis"] = BackendStub.User("Otro", "otro@club.es", "x")
        registerLuis()
        waitFor(compose::waitForIdle) { toast()?.takeIf { it == "No se pudo completar el registro" } }
        assertFalse(compose.activity.isFinishing)
        assertEquals("otro@club.es", backend.users["luis"]?.email)
    }

    @Test fun emptyFieldSendsNothing() {
        // Email is left out on purpose.
        register("Usuario" to "luis", "Nombre completo" to "Luis Gil", "Contraseña" to "clave")
        assertEquals("Rellena todos los campos", toast())
        // A count of zero shows that validation stops the request before anything is sent.
        assertEquals(0, backend.server.requestCount)
    }
}
