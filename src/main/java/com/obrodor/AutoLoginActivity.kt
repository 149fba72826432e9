package com.obrodor

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.location.LocationServices
import com.google.firebase.messaging.FirebaseMessaging
import java.io.IOException
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

class AutoLoginActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { /* vacío o splash */ }

        val prefs = getSharedPreferences("AppPrefs", MODE_PRIVATE)
        val u = prefs.getString("username", null)
        val p = prefs.getString("password", null)
        val isLoggedIn = prefs.getBoolean("isLoggedIn", false)

        if (!isLoggedIn || u.isNullOrBlank() || p.isNullOrBlank()) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            return
        }

        // Lanza corrutina en el ciclo de vida
        lifecycleScope.launch {
            // 1) ubicación + token
            val (lat, lon) = getBestEffortLocation()
            val token = getFcmToken()  // (puede ser "")

            // 2) login
            val ok = withContext(Dispatchers.IO) {
                performLogin(u, p, lat, lon, token)
            }
            if (ok) {
                startActivity(Intent(this@AutoLoginActivity, WebViewActivity::class.java).apply {
                    putExtra("username", u); putExtra("password", p)
                    putExtra("latitude", lat); putExtra("longitude", lon)
                })
            } else {
                prefs.edit().putBoolean("isLoggedIn", false).apply()
                Toast.makeText(this@AutoLoginActivity, "No se pudo iniciar sesión automáticamente", Toast.LENGTH_LONG).show()
                startActivity(Intent(this@AutoLoginActivity, LoginActivity::class.java))
            }
            finish()
        }
    }

    // --- ubicación ---
    private fun hasLocationPermission(): Boolean {
        val fine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val coarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        return fine || coarse
    }

    private suspend fun getBestEffortLocation(): Pair<Double, Double> {
        if (!hasLocationPermission()) return 0.0 to 0.0
        val client = LocationServices.getFusedLocationProviderClient(this)
        return suspendCancellableCoroutine { cont ->
            client.lastLocation
                .addOnSuccessListener { loc ->
                    if (loc != null) cont.resume(loc.latitude to loc.longitude)
                    else cont.resume(0.0 to 0.0)
                }
                .addOnFailureListener { cont.resume(0.0 to 0.0) }
        }
    }

    // --- token FCM ---
    private suspend fun getFcmToken(): String = suspendCancellableCoroutine { cont ->
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener { task ->
                cont.resume(if (task.isSuccessful) task.result ?: "" else "")
            }
    }

    // --- red ---
    private fun performLogin(u: String, p: String, lat: Double, lon: Double, token: String): Boolean {
        return try {
            val client = OkHttpClient()
            val body = FormBody.Builder()
                .add("usuario", u)
                .add("contrasena", p)
                .add("latitud", lat.toString())
                .add("longitud", lon.toString())
                .add("token", token)
                .build()
            client.newCall(
                Request.Builder()
                    .url("https://www.backend.example/LoginApp01.php?cliente=${AppConfig.CLIENT}")
                    .post(body).build()
            ).execute().use { r -> r.isSuccessful && (r.body?.string()?.trim() ?: "") == "1" }
        } catch (_: IOException) { false }
    }
}
