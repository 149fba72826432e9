/*
 * A Compose form for editing an existing user's profile. It loads the current profile from the
 * backend once per nick and fills the editable fields from it. On save it decides whether anything
 * needs sending. The loaded ProfileData is kept as the baseline, and a ProfileData built from the
 * fields is compared against it, while a typed password and a picked image count as separate
 * changes. Checks run on the main thread in the click handler, and only when they pass is the
 * loading flag raised and SaveProfileChanges launched on the main dispatcher with the state
 * holders it needs.
 */
package com.obrodor

import android.net.Uri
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
import com.obrodor.ComposableSingletons.EditRegisterScreenKt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun EditRegisterScreen(nick: String, onBack: () -> Unit, onUpdateSuccess: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The field is read-only, so this only mirrors the nick parameter as it was at first
    // composition.
    val nickState = remember { mutableStateOf(nick) }
    val nombreCompleto = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val password2 = remember { mutableStateOf("") }
    val imageUri = remember { mutableStateOf<Uri?>(null) }
    val loading = remember { mutableStateOf(false) }
    // Perfil leído del backend: los cambios se miden contra él
    val profile = remember { mutableStateOf(ProfileData(nick, "", "", "")) }
    // GetContent hands back null when the picker is cancelled, which also clears an earlier pick.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { imageUri.value = it }

    // Keyed on nick, so it reruns only if the nick changes. fetchProfile blocks, so it runs on
    // Dispatchers.IO. A null result (network or JSON failure) leaves the fields empty and the
    // baseline blank.
    LaunchedEffect(nick) {
        withContext(Dispatchers.IO) { fetchProfile(nick) }?.let {
            profile.value = it
            nombreCompleto.value = it.nombreCompleto
            email.value = it.email
            phone.value = it.phone
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // The onValueChange lambda does nothing, so the nick cannot be edited, but it still takes
        // part in the change comparison below.
        OutlinedTextField(nickState.value, {}, readOnly = true, label = EditRegisterScreenKt.nickLabel)
        OutlinedTextField(nombreCompleto.value, { nombreCompleto.value = it }, label = EditRegisterScreenKt.nombreCompletoLabel)
        OutlinedTextField(email.value, { email.value = it }, label = EditRegisterScreenKt.emailLabel)
        OutlinedTextField(phone.value, { phone.value = it }, label = EditRegisterScreenKt.phoneLabel)
        Button(onClick = { picker.launch("image/*") }, content = EditRegisterScreenKt.selectImageLabel)
        OutlinedTextField(
            password.value, { password.value = it }, label = EditRegisterScreenKt.newPasswordLabel,
            visualTransformation = PasswordVisualTransformation()
        )
        OutlinedTextField(
            password2.value, { password2.value = it }, label = EditRegisterScreenKt.repeatPasswordLabel,
            visualTransformation = PasswordVisualTransformation()
        )
        // The cases are checked in order. Example: with unchanged fields, both password fields
        // empty and no image, the second case shows the no-changes toast. With "a" typed twice,
        // wantsPwdChange is true and the save starts.
        Button(enabled = !loading.value, onClick = {
            val hasDataChanges = ProfileData(nickState.value, nombreCompleto.value, email.value, phone.value) != profile.value
            val wantsPwdChange = password.value.isNotEmpty()
            val hasImageChange = imageUri.value != null
            when {
                // Two empty password fields are equal and pass this check, so an empty pair means
                // no password change rather than an error.
                password.value != password2.value ->
                    Toast.makeText(context, "Las contraseñas no coinciden", Toast.LENGTH_SHORT).show()
                !hasDataChanges && !wantsPwdChange && !hasImageChange ->
                    Toast.makeText(context, "No hay cambios que guardar", Toast.LENGTH_SHORT).show()
                else -> {
                    // Raising the flag before launching disables the button, so a second tap
                    // cannot start a parallel save. The flag is handed to SaveProfileChanges, and
                    // nothing in this function lowers it again.
                    loading.value = true
                    // En el hilo principal: el envío muestra toasts al volver de Dispatchers.IO
                    scope.launch(
                        Dispatchers.Main,
                        block = SaveProfileChanges(
                            hasDataChanges, wantsPwdChange, hasImageChange, context, onUpdateSuccess,
                            nickState, nombreCompleto, email, phone, password, imageUri, loading
                        )
                    )
                }
            }
        }) { SaveButtonLabel(loading)(this) }
        // Cancel calls onBack without saving, so unsaved edits are dropped.
        OutlinedButton(onClick = onBack, content = EditRegisterScreenKt.cancelLabel)
    }
}
