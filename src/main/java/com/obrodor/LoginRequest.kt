/*
 * Helpers behind login. They cover a location permission check and best-effort location and
 * push-token lookups that turn every failure into a neutral value. They also provide a blocking
 * form POST to the backend that the login and password-recovery calls are built on. The suspend
 * helpers wrap Play services and Firebase Task callbacks with suspendCancellableCoroutine. The
 * network calls block, so callers run them off the main thread, either through the threaded
 * performLogin overload or on an IO dispatcher.
 */
package com.obrodor

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationServices
import com.google.firebase.messaging.FirebaseMessaging
import java.io.IOException
import kotlin.concurrent.thread
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

// --- ubicación ---
internal fun hasLocationPermission(context: Context): Boolean {
    val fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    val coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    // Either grant is enough, so a coarse-only grant still lets getBestEffortLocation ask for the
    // last location.
    return fine || coarse
}

internal suspend fun getBestEffortLocation(context: Context): Pair<Double, Double> {
    // Without permission the result is (0.0, 0.0), the same pair returned on failure or a null
    // last location, so callers cannot tell these cases apart.
    if (!hasLocationPermission(context)) return 0.0 to 0.0
    val client = LocationServices.getFusedLocationProviderClient(context)
    // Only the cached last location is read and no fresh fix is requested, so on a device with no
    // recent fix the result is (0.0, 0.0).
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
internal suspend fun getFcmToken(): String = suspendCancellableCoroutine { cont ->
    FirebaseMessaging.getInstance().token
        .addOnCompleteListener { task ->
            cont.resume(if (task.isSuccessful) task.result ?: "" else "")
        }
}

// --- red ---
/** POST bloqueante a [path] del backend: el cuerpo de una respuesta correcta; null si falla o hay IOException. */
internal fun postToBackend(path: String, body: RequestBody): String? {
    // A non-2xx reply returns null, and a 2xx reply with no body gives "". Bodies are trimmed, so
    // "1\n" compares equal to "1".
    return try {
        val client = OkHttpClient()
        client.newCall(
            Request.Builder()
                .url("${AppConfig.backendUrl}/$path?cliente=${AppConfig.CLIENT}")
                .post(body).build()
        ).execute().use { r -> if (r.isSuccessful) r.body?.string()?.trim() ?: "" else null }
    } catch (_: IOException) { null }
}

internal fun performLogin(u: String, p: String, lat: Double, lon: Double, token: String): Boolean {
    val body = FormBody.Builder()
        .add("usuario", u)
        .add("contrasena", p)
        .add("latitud", lat.toString())
        .add("longitud", lon.toString())
        .add("token", token)
        .build()
    // Success means the trimmed body is exactly "1". Any other text, an empty body, or null from a
    // failed call yields false.
    return postToBackend("LoginApp01.php", body) == "1"
}

/** El mismo login fuera del hilo principal; [onResult] se llama en ese hilo. */
internal fun performLogin(
    username: String,
    password: String,
    latitude: Double,
    longitude: Double,
    fcmToken: String,
    onResult: (Boolean) -> Unit
) {
    // Each call starts a new thread and the callback runs on it, so the caller must post UI work
    // back to the main thread.
    thread { onResult(performLogin(username, password, latitude, longitude, fcmToken)) }
}

/** Pide al backend el email de recuperación de contraseña. */
internal fun requestPasswordRecovery(email: String): Boolean =
    postToBackend("RecuperarApp01.php", FormBody.Builder().add("email", email).build()) == "1"
