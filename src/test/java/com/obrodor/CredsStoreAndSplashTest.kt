/*
 * Tests CredsStore's trimming, presence check and clearing, and checks that SplashScreen fires its
 * timeout exactly once on a manually driven clock.
 */
package com.obrodor

import android.content.pm.ApplicationInfo.FLAG_ALLOW_BACKUP
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class CredsStoreAndSplashTest {
    @get:Rule val compose = createComposeRule()

    @Test fun credsStoreTrimsChecksAndClears() {
        assertFalse(CredsStore.isPresent(app))
        assertEquals(0, app.applicationInfo.flags and FLAG_ALLOW_BACKUP) // the saved password stays out of backups
        // Surrounding spaces are stored trimmed, as the next two assertions show.
        CredsStore.save(app, " ana ", " clave ")
        assertEquals("ana", CredsStore.getUsername(app))
        assertEquals("clave", CredsStore.getPassword(app))
        assertTrue(CredsStore.isPresent(app))
        // A whitespace-only password trims to empty, and isPresent then reports the credentials as
        // absent.
        CredsStore.save(app, "ana", "  ")
        assertFalse(CredsStore.isPresent(app))
        CredsStore.clear(app)
        assertNull(CredsStore.getUsername(app))
        assertNull(CredsStore.getPassword(app))
    }

    @Test fun splashShowsTheClubAndTimesOutOnceAfterOneAndAHalfSeconds() {
        var timeouts = 0
        // With autoAdvance off, time moves only through advanceTimeBy. At 1400 ms there is no
        // timeout, at 1600 ms there is one, and at 4600 ms there is still one. That places the
        // timeout between 1.4 s and 1.6 s and shows it fires a single time.
        compose.mainClock.autoAdvance = false
        compose.setContent { SplashScreen(onTimeout = { timeouts++ }) }
        compose.onNodeWithText("Club Demo").assertExists()
        compose.mainClock.advanceTimeBy(1400)
        assertEquals(0, timeouts)
        compose.mainClock.advanceTimeBy(200)
        assertEquals(1, timeouts)
        compose.mainClock.advanceTimeBy(3000)
        assertEquals(1, timeouts)
    }
}
