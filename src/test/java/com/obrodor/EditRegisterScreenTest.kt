/*
 * Robolectric tests for the edit-profile screen in EditRegisterActivity, run against a stub
 * backend that holds user ana with a phone number. Each test first waits until the fetched profile
 * fills the form, then checks one save path. A changed phone is stored while the password is kept.
 * Mismatched passwords send no request beyond the profile load. A picked image alone is uploaded
 * while the profile data stays as it was.
 */
package com.obrodor

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h891dp") // the whole form on screen
class EditRegisterScreenTest {
    @get:Rule val compose = createAndroidComposeRule<EditRegisterActivity>()
    /**
     * The stub is set up in a field initializer, which runs before the compose rule launches the
     * activity, so the user and the saved username already exist when the screen fetches the
     * profile.
     */
    private val backend = BackendStub().start().apply {
        users["ana"] = BackendStub.User("Ana Ruiz", "ana@club.es", "secreta").apply { telefono = "600111222" }
        prefs.edit().putString("username", "ana").commit()
    }

    @After fun stop() = backend.server.shutdown()

    @Before fun profileIsShown() {
        // The phone field starts empty and gets its text only from the fetched profile, so its
        // appearance marks the end of loading.
        waitFor(compose::waitForIdle) { compose.onAllNodesWithText("600111222").fetchSemanticsNodes().firstOrNull() }
        compose.onNodeWithText("Ana Ruiz").assertExists()
        compose.onNodeWithText("ana@club.es").assertExists()
        compose.onNodeWithText("ana").assertExists()
    }

    private fun saveAndWaitForFinish() {
        compose.onNodeWithText("Guardar Cambios").performClick()
        // takeIf yields null until isFinishing is true, so waitFor keeps polling until the
        // activity is closing.
        waitFor(compose::waitForIdle) { compose.activity.isFinishing.takeIf { it } }
    }

    @Test fun changedPhoneIsSaved() {
        compose.onNodeWithText("600111222").performTextClearance()
        // Once cleared, the field no longer shows the old number, so it is found by its label
        // instead.
        compose.onNodeWithText("Teléfono").performTextInput("699000000")
        saveAndWaitForFinish()
        assertEquals("Datos actualizados", toast())
        assertEquals("699000000", backend.users["ana"]?.telefono)
        assertEquals("secreta", backend.users["ana"]?.contrasena)
    }

    @Test fun mismatchedPasswordsSendNothing() {
        compose.onNodeWithText("Nueva Contraseña").performTextInput("nueva1")
        compose.onNodeWithText("Repite la contraseña").performTextInput("nueva2")
        compose.onNodeWithText("Guardar Cambios").performClick()
        assertEquals("Las contraseñas no coinciden", toast())
        // A count of 1 is only the profile fetch awaited in the @Before step, which shows the
        // mismatch check sent nothing.
        assertEquals(1, backend.server.requestCount)
    }

    @Test fun pickedImageAloneIsUploaded() {
        val photo = File.createTempFile("foto", ".jpg").apply { writeBytes(byteArrayOf(7, 8)) }
        compose.onNodeWithText("Seleccionar Imagen").performClick()
        val pick = shadowOf(compose.activity).nextStartedActivityForResult
        // The picker's result is delivered directly as a file Uri, standing in for a user's
        // choice.
        shadowOf(compose.activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        saveAndWaitForFinish()
        assertEquals("Foto actualizada", toast())
        assertArrayEquals(byteArrayOf(7, 8), backend.users["ana"]?.foto)
        // The phone is still the original, showing the image-only save left the profile data as it
        // was.
        assertEquals("600111222", backend.users["ana"]?.telefono)
    }
}
