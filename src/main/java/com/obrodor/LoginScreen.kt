/*
 * A Compose login screen. It collects the username and password, optionally with the device
 * location, and hands the work to performLoginFlow in a coroutine from the screen's scope.
 * Location permission is requested when the screen first composes. The result updates
 * permissionGranted, which the flow receives together with the sendLocation switch. Text buttons
 * open the recovery dialog, the system location settings and the registration activity. The
 * recovery dialog posts the email on Dispatchers.IO, then returns to the main dispatcher to show a
 * toast, and it closes only on success.
 */
package com.obrodor

import android.Manifest
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.obrodor.ComposableSingletons.LoginScreenKt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun LoginScreen(onLoginSuccess: (String, String, Double, Double) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val username = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    val sendLocation = remember { mutableStateOf(true) }
    // Seeded from the current grant, so a user who already allowed location is not asked again.
    val permissionGranted = remember { mutableStateOf(hasLocationPermission(context)) }
    val showRecovery = remember { mutableStateOf(false) }
    // Any single grant counts: coarse alone sets permissionGranted to true, and denying both sets
    // it to false.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result -> permissionGranted.value = result.values.any { it } }

    // Pedimos el permiso de ubicación si aún no lo tenemos
    LaunchedEffect(Unit) {
        // The Unit key makes this run once each time the screen enters composition, not on every
        // recomposition.
        if (!permissionGranted.value) permissionLauncher.launch(
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        )
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        OutlinedTextField(
            value = username.value,
            onValueChange = { username.value = it },
            label = LoginScreenKt.usernameLabel,
            singleLine = true
        )
        OutlinedTextField(
            value = password.value,
            onValueChange = { password.value = it },
            label = LoginScreenKt.passwordLabel,
            singleLine = true,
            visualTransformation = PasswordVisualTransformation()
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Switch(checked = sendLocation.value, onCheckedChange = { sendLocation.value = it })
            Text("Enviar ubicación")
        }
        Button(
            enabled = !loading.value,
            onClick = {
                if (username.value.isBlank() || password.value.isBlank()) {
                    Toast.makeText(context, "Introduce usuario y contraseña", Toast.LENGTH_SHORT).show()
                } else {
                    // The flag is raised before launching so the button stays disabled while the
                    // flow runs. It is passed to performLoginFlow, and nothing in this handler
                    // lowers it.
                    loading.value = true
                    // The preferences are opened on the main thread and handed to the flow, which
                    // receives them along with the entered values.
                    val sharedPref = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                    scope.launch {
                        performLoginFlow(context, sendLocation, permissionGranted, username, password, sharedPref, onLoginSuccess, loading)
                    }
                }
            }
        ) { LoginButtonLabel(loading) }
        TextButton(onClick = { showRecovery.value = true }, content = LoginScreenKt.forgotPasswordLabel)
        TextButton(
            onClick = { context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) },
            content = LoginScreenKt.locationSettingsLabel
        )
        TextButton(
            onClick = { context.startActivity(Intent(context, RegisterActivity::class.java)) },
            content = LoginScreenKt.registerLabel
        )
    }

    // The dialog's email and sending states are remembered inside this if block, so closing the
    // dialog discards them and reopening starts with an empty field.
    if (showRecovery.value) {
        val email = remember { mutableStateOf("") }
        val sending = remember { mutableStateOf(false) }
        AlertDialog(
            onDismissRequest = { showRecovery.value = false },
            text = { OutlinedTextField(value = email.value, onValueChange = { email.value = it }, label = LoginScreenKt.recoveryEmailLabel) },
            confirmButton = {
                TextButton(enabled = !sending.value, onClick = {
                    if (email.value.isBlank()) {
                        Toast.makeText(context, "Introduce tu email", Toast.LENGTH_SHORT).show()
                        // This returns only from the click lambda. sending was never raised, so
                        // the button stays enabled.
                        return@TextButton
                    }
                    sending.value = true
                    scope.launch(Dispatchers.Main) {
                        val ok = withContext(Dispatchers.IO) { requestPasswordRecovery(email.value.trim()) }
                        sending.value = false
                        if (ok) {
                            Toast.makeText(context, "Te hemos enviado un email para recuperar tu contraseña", Toast.LENGTH_LONG).show()
                            // The dialog closes only here. On failure it stays open with the typed
                            // email so the user can correct it.
                            showRecovery.value = false
                        } else {
                            Toast.makeText(context, "No se pudo enviar el email de recuperación", Toast.LENGTH_LONG).show()
                        }
                    }
                }) { SendButtonLabel(sending) }
            },
            dismissButton = { TextButton(onClick = { showRecovery.value = false }, content = LoginScreenKt.cancelLabel) }
        )
    }
}
