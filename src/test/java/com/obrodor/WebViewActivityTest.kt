/*
 * Checks what WebViewActivity loads. With login extras it posts the session form, which
 * PostRecordingWebView captures because the default shadow does not keep it. With push extras it
 * loads the push address and removes it from PushStore. Its WebViewClient diverts the
 * profile-editing page to EditRegisterActivity.
 */
package com.obrodor

import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebView
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView

/** Robolectric's WebView drops postUrl: this one keeps what was posted. */
@Implements(WebView::class)
class PostRecordingWebView : ShadowWebView() {
    /**
     * Stays null until postUrl is called, so the !! in the first test fails if nothing was posted.
     */
    var posted: Pair<String, String>? = null

    @Implementation
    protected fun postUrl(url: String, postData: ByteArray) {
        // String(ByteArray) decodes the bytes as UTF-8.
        posted = url to String(postData)
    }
}

@RunWith(AndroidJUnit4::class)
@Config(shadows = [PostRecordingWebView::class])
class WebViewActivityTest {
    private val afterLogin = Intent(app, WebViewActivity::class.java)
        .putExtra("username", "ana").putExtra("password", "s&1")
        .putExtra("latitude", 40.4).putExtra("longitude", -3.7)

    /**
     * Takes the first child of the content view, so the activity must set the WebView itself as
     * its content.
     */
    private fun open(intent: Intent): WebView =
        Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
            .findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView

    @Test fun afterLoginPostsTheSession() {
        val (url, body) = Shadow.extract<PostRecordingWebView>(open(afterLogin)).posted!!
        assertEquals("${AppConfig.backendUrl}/LoginWebApp01.php?cliente=1016", url)
        // The "&" in "s&1" must be encoded as %26, or it would split the form into another field.
        assertEquals("usuario=ana&contrasena=s%261&latitud=40.4&longitud=-3.7", body)
    }

    @Test fun pushLoadsItsAddressAndDropsIt() {
        PushStore.add(app, 7, "https://club.example/reserva/7")
        val webView = open(Intent(app, WebViewActivity::class.java)
            .putExtra("push_url", "https://club.example/reserva/7").putExtra("notif_id", 7))
        assertEquals("https://club.example/reserva/7", shadowOf(webView).lastLoadedUrl)
        // Opening the push must remove entry 7 from the store.
        assertNull(PushStore.get(app, 7))
    }

    @Test fun profileAddressOpensEditRegister() {
        val webView = open(afterLogin)
        @Suppress("DEPRECATION")
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "${AppConfig.backendUrl}/EditarPerfilApp01.php?cliente=1016"))
        assertEquals(EditRegisterActivity::class.java.name, nextStarted()?.component?.className)
    }
}
