/*
 * Hosts a WebView with JavaScript enabled and opens it in one of two ways. When started with a
 * "push_url" extra, it loads that address and clears the matching stored push and notification.
 * Otherwise it POSTs the username, password and location from its extras as a URL-encoded form to
 * the web login. Links to the profile-edit page are intercepted and open EditRegisterActivity
 * instead.
 */
package com.obrodor

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity
import androidx.core.app.NotificationManagerCompat
import java.net.URLEncoder

/** La web del club: con la sesión del login, o en la dirección de una push. */
class WebViewActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            // Returning true keeps the WebView from loading the address itself, and false lets it
            // load normally.
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // La edición del perfil es nativa
                if (url.startsWith("${AppConfig.backendUrl}/EditarPerfilApp01.php")) {
                    startActivity(Intent(this@WebViewActivity, EditRegisterActivity::class.java))
                    return true
                }
                return false
            }
        }
        setContentView(webView)

        val pushUrl = intent.getStringExtra("push_url")
        if (pushUrl != null) {
            webView.loadUrl(pushUrl)
            // Without a "notif_id" extra the id is -1, and that -1 is what gets passed to
            // PushStore.remove and cancel.
            val notifId = intent.getIntExtra("notif_id", -1)
            PushStore.remove(this, notifId)
            NotificationManagerCompat.from(this).cancel(notifId)
        } else {
            // A missing username or password becomes "". Only the values are URL-encoded as UTF-8,
            // so "a b" becomes "a+b". An absent location is sent as "0.0".
            val form = mapOf(
                "usuario" to intent.getStringExtra("username"),
                "contrasena" to intent.getStringExtra("password"),
                "latitud" to intent.getDoubleExtra("latitude", 0.0).toString(),
                "longitud" to intent.getDoubleExtra("longitude", 0.0).toString()
            ).entries.joinToString("&") { (k, v) -> "$k=" + URLEncoder.encode(v ?: "", "UTF-8") }
            webView.postUrl("${AppConfig.backendUrl}/LoginWebApp01.php?cliente=${AppConfig.CLIENT}", form.toByteArray())
        }
    }
}
