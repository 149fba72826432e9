/*
 * HOST PART (Robolectric stands in for the phone): starts the app as Android would, MyApp then the
 * launcher, with AppConfig on BackendStub, and prints the screen that comes up. mvn -q test -Dtest=StartApp
 */
package com.obrodor

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(AndroidJUnit4::class)
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    private fun launch(intent: Intent) = Robolectric.buildActivity(
        Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent
    ).setup()

    @Test fun start() {
        val backend = BackendStub().start()
        var screen = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        while (true) {
            val next = generateSequence { nextStarted() }.firstOrNull { it.component != null } ?: break
            if (screen.get().isFinishing) screen.pause().stop().destroy()
            screen = launch(next)
        }
        compose.waitForIdle()
        val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        println("Pantalla: ${screen.get().javaClass.simpleName} (backend: ${AppConfig.backendUrl})")
        texts.forEach { println("  $it") }
        backend.server.shutdown()
    }
}
