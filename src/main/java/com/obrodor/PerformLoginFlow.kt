/*
 * Runs one login attempt: it picks coordinates, fetches the push token and sends both with the
 * entered credentials. It then hands the outcome to onLoginResult on the main thread. The Compose
 * states passed in are shared with the login screen, and loading is cleared here on either outcome
 * but never set.
 */
package com.obrodor

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.compose.runtime.MutableState

/**
 * Obtiene ubicación (si permitido), lanza el login y gestiona el resultado.
 */
internal suspend fun performLoginFlow(
    context: Context,
    sendLocation: MutableState<Boolean>,
    permissionGranted: MutableState<Boolean>,
    username: MutableState<String>,
    password: MutableState<String>,
    sharedPref: SharedPreferences,
    onLoginSuccess: (String, String, Double, Double) -> Unit,
    loading: MutableState<Boolean>
) {
    // Location is looked up only when the user opted in and permission is granted. Otherwise the
    // login carries (0.0, 0.0), and those same zeros reach onLoginSuccess.
    val (lat, lon) = if (sendLocation.value && permissionGranted.value)
        getBestEffortLocation(context)
    else
        0.0 to 0.0
    val fcmToken = getFcmToken()

    performLogin(
        username = username.value,
        password = password.value,
        latitude = lat,
        longitude = lon,
        fcmToken = fcmToken
    ) { success ->
        Handler(Looper.getMainLooper()).post {
            // Posting to the main looper keeps the state writes and the Toast on the UI thread,
            // whichever thread runs the callback.
            onLoginResult(
                success,
                sharedPref,
                onLoginSuccess,
                lat,
                lon,
                context,
                loading,
                username,
                password
            )
        }
    }
}

private fun onLoginResult(
    success: Boolean,
    sharedPref: SharedPreferences,
    onLoginSuccess: (String,String,Double,Double)->Unit,
    lat: Double,
    lon: Double,
    context: Context,
    loading: MutableState<Boolean>,
    username: MutableState<String>,
    password: MutableState<String>
) {
    loading.value = false
    if (success) {
        sharedPref.edit()
            .putString("username", username.value)
            .putString("password", password.value)
            .putBoolean("isLoggedIn", true)
            .apply()
        onLoginSuccess(username.value, password.value, lat, lon)
    } else {
        Toast.makeText(context, "Usuario o contraseña incorrectos", Toast.LENGTH_LONG).show()
    }
}
