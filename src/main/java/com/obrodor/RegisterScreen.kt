/*
 * A Compose registration form in which username, full name, email and password are required and a
 * photo is optional. On submit it reads the picked image's bytes and calls registerRequest with a
 * callback. The callback's result is posted to the main looper before any state is touched. On
 * success it shows a toast and goes back. The loading flag keeps the submit button disabled from
 * the tap until that main-thread post runs.
 */
package com.obrodor

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

@Composable
fun RegisterScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val username = remember { mutableStateOf("") }
    val nombreCompleto = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val imageUri = remember { mutableStateOf<Uri?>(null) }
    val loading = remember { mutableStateOf(false) }
    // A cancelled pick returns null, which resets the button label to the optional-photo text.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { imageUri.value = it }

    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        OutlinedTextField(username.value, { username.value = it }, label = { Text("Usuario") }, singleLine = true)
        OutlinedTextField(nombreCompleto.value, { nombreCompleto.value = it }, label = { Text("Nombre completo") }, singleLine = true)
        OutlinedTextField(email.value, { email.value = it }, label = { Text("Email") }, singleLine = true)
        OutlinedTextField(
            password.value, { password.value = it }, label = { Text("Contraseña") }, singleLine = true,
            visualTransformation = PasswordVisualTransformation()
        )
        OutlinedButton(onClick = { picker.launch("image/*") }) {
            Text(if (imageUri.value == null) "Seleccionar foto (opcional)" else "Foto seleccionada")
        }
        Button(enabled = !loading.value, onClick = {
            if (listOf(username, nombreCompleto, email, password).any { it.value.isBlank() }) {
                Toast.makeText(context, "Rellena todos los campos", Toast.LENGTH_SHORT).show()
                return@Button
            }
            loading.value = true
            val imageData = imageUri.value?.let { uri ->
                context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            }
            registerRequest(username.value, nombreCompleto.value, email.value, password.value, imageData) { success ->
                // El callback llega en un hilo de OkHttp: volvemos al principal
                Handler(Looper.getMainLooper()).post {
                    // The flag is cleared on both outcomes, so a failed attempt can be retried.
                    loading.value = false
                    if (success) {
                        Toast.makeText(context, "Registro completado", Toast.LENGTH_LONG).show()
                        // Going back only after success leaves the filled form in place when
                        // registration fails.
                        onBack()
                    } else {
                        Toast.makeText(context, "No se pudo completar el registro", Toast.LENGTH_LONG).show()
                    }
                }
            }
        }) { Text(if (loading.value) "Registrando..." else "Registrarse") }
        OutlinedButton(onClick = onBack) { Text("Volver") }
    }
}
