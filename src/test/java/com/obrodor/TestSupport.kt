package com.obrodor

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

val app: Context get() = ApplicationProvider.getApplicationContext()
val prefs get() = app.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)

/** Runs the main looper (and [idle]) until [get] gives a value; the login's token request takes about 1 s. */
fun <T> waitFor(idle: () -> Unit = { shadowOf(Looper.getMainLooper()).idle() }, get: () -> T?): T {
    // 1000 rounds with a 10 ms sleep give at least 10 s before the timeout.
    repeat(1000) {
        idle()
        get()?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}

/** Checks that [next] opens the web view logged in as [user], with no location (0.0, 0.0). */
fun assertOpensWebView(next: Intent, user: String, pass: String) = assertEquals(
    listOf(WebViewActivity::class.java.name, user, pass, 0.0, 0.0),
    listOf(next.component?.className, next.getStringExtra("username"), next.getStringExtra("password"),
        next.getDoubleExtra("latitude", 1.0), next.getDoubleExtra("longitude", 1.0))
)

/**
 * Each call removes the intent it returns, so one start is seen only once.
 */
fun nextStarted(): Intent? = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
/**
 * Only the latest toast is returned, so earlier ones are not visible here.
 */
fun toast(): String? = ShadowToast.getTextOfLatestToast()

/** The backend stand-in, started, with the user "ana" (password "secreta", email ana@club.es). */
fun backendWithAna() = BackendStub().start().apply { users["ana"] = BackendStub.User("Ana", "ana@club.es", "secreta") }
