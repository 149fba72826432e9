/*
 * Tests push handling by handing data messages straight to a PushMessagingService built by
 * Robolectric, then inspecting what lands in the shadowed NotificationManager, the intents behind
 * each notification and the PushStore entry kept under the notification id. The dismiss test
 * depends on the delete intent reaching PushDismissReceiver, which removes both the notification
 * and the stored address. The last test checks that a push address carried into LoginHostActivity
 * survives the login against BackendStub and reaches WebViewActivity.
 */
package com.obrodor

import android.app.NotificationManager
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class PushTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * A getter rather than a stored value, so each read fetches the shadow again, including every
     * poll inside waitFor.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /**
     * Builds a message with only data pairs and no notification payload, and calls
     * onMessageReceived directly, so no real FCM delivery takes place.
     */
    private fun receive(vararg data: Pair<String, String>) =
        Robolectric.setupService(PushMessagingService::class.java).onMessageReceived(
            RemoteMessage.Builder("club@fcm.googleapis.com").apply { data.forEach { (k, v) -> addData(k, v) } }.build()
        )

    @Test fun appStartCreatesThePushChannel() {
        // No message has been received here, so the "push" channel must already exist once the
        // application has started.
        assertEquals("Notificaciones", app.getSystemService(NotificationManager::class.java).getNotificationChannel("push").name)
    }

    @Test fun messageIsStoredAndNotifiedUntilDismissed() {
        receive("url" to "https://club.example/p/1", "title" to "Reserva", "body" to "Pista 3")
        // single() fails when zero or more than one notification was posted.
        val notification = notifications.allNotifications.single()
        assertEquals("push", notification.channelId)
        // savedIntent is the Intent wrapped inside the PendingIntent, so its target and extras can
        // be checked without sending it.
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals(LoginHostActivity::class.java.name, open.component?.className)
        assertEquals("https://club.example/p/1", open.getStringExtra("push_url"))
        // -1 is returned only if the extra is missing, and then the PushStore lookup below would
        // fail.
        val id = open.getIntExtra("notif_id", -1)
        assertEquals("https://club.example/p/1", PushStore.get(app, id))

        val dismiss = shadowOf(notification.deleteIntent).savedIntent
        assertEquals(PushDismissReceiver.ACTION_DISMISS, dismiss.action)
        // Sending runs the broadcast through the main looper, so the result is polled instead of
        // checked right away.
        notification.deleteIntent.send()
        // takeIf turns false into null, which keeps waitFor polling until the list is empty.
        waitFor { notifications.allNotifications.isEmpty().takeIf { it } }
        assertNull(PushStore.get(app, id))
    }

    @Test fun messageWithoutAddressPostsNothing() {
        // There is no "url" key, so nothing may be posted.
        receive("title" to "Hola")
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test fun storeKeepsTheFiveHighestIds() {
        (1..6).forEach { PushStore.add(app, it, "url$it") }
        // Ids 1 through 6 are added, and only id 1, the lowest, has been dropped.
        assertNull(PushStore.get(app, 1))
        assertEquals(listOf("url2", "url3", "url4", "url5", "url6"), (2..6).map { PushStore.get(app, it) })
    }

    @Test fun loginHostOpensThePushAfterLogin() {
        val backend = backendWithAna()
        // Sets the same extras that the notification's content intent carries.
        Robolectric.buildActivity(LoginHostActivity::class.java, Intent(app, LoginHostActivity::class.java)
            .putExtra("push_url", "https://club.example/p/2").putExtra("notif_id", 2)).setup()
        compose.onNodeWithText("Usuario").performTextInput("ana")
        compose.onNodeWithText("Contraseña").performTextInput("secreta")
        compose.onNodeWithText("Entrar").performClick()
        // Only an intent with a component counts as an activity start, and Compose is idled
        // between polls so the login can finish.
        val next = waitFor(compose::waitForIdle) { nextStarted()?.takeIf { it.component != null } }
        backend.server.shutdown()
        assertEquals(WebViewActivity::class.java.name, next.component?.className)
        assertEquals("https://club.example/p/2", next.getStringExtra("push_url"))
        assertEquals(2, next.getIntExtra("notif_id", -1))
    }
}
