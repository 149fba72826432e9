/*
 * Saves a profile edit in up to two independent steps on the IO dispatcher: a data update when
 * fields or the password changed, then a photo upload when an image was chosen. Each step's
 * Boolean result is kept separately, so a failed data update does not stop the upload. Afterwards
 * the loading flag is cleared and a toast reports the outcome. The success callback runs only when
 * every attempted step succeeded.
 */
package com.obrodor

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Envía los cambios de datos y/o foto según qué haya cambiado.
 *
 * - datos + foto → actualiza ambos
 * - solo datos → actualiza solo datos
 * - solo foto → actualiza solo foto
 */
internal class SaveProfileChanges(
    private val hasDataChanges: Boolean,
    private val wantsPwdChange: Boolean,
    private val hasImageChange: Boolean,
    private val context: Context,
    private val onUpdateSuccess: () -> Unit,
    private val nick: MutableState<String>,
    private val nombreCompleto: MutableState<String>,
    private val email: MutableState<String>,
    private val phone: MutableState<String>,
    private val password: MutableState<String>,
    private val imageUri: MutableState<Uri?>,
    private val loading: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        var dataOk = true
        // Both flags start true, so a skipped step counts as a success in the checks below.
        var photoOk = true

        if (hasDataChanges || wantsPwdChange) {
            dataOk = withContext(Dispatchers.IO) {
                updateUserData(
                    nick.value,
                    nombreCompleto.value,
                    email.value,
                    phone.value,
                    password.value
                )
            }
        }

        if (hasImageChange) {
            photoOk = withContext(Dispatchers.IO) {
                // The !! relies on hasImageChange being set only when imageUri holds a URI; a null
                // here throws.
                uploadUserPhoto(nick.value, imageUri.value!!, context.contentResolver)
            }
        }

        // The loading flag is cleared after both steps return and before any result is reported.
        loading.value = false

        // Branch order matters: the combined case must be tested first, because the data-only
        // condition would also match it.
        when {
            (hasDataChanges || wantsPwdChange) && hasImageChange -> {
                when {
                    dataOk && photoOk -> {
                        Toast.makeText(context, "Datos y foto actualizados", Toast.LENGTH_LONG).show()
                        onUpdateSuccess()
                    }
                    // Partial results show a toast but skip onUpdateSuccess, so the screen stays
                    // open.
                    dataOk && !photoOk -> {
                        Toast.makeText(context, "Datos guardados, pero falló la foto", Toast.LENGTH_LONG).show()
                    }
                    !dataOk && photoOk -> {
                        Toast.makeText(context, "Foto subida, pero falló guardar datos", Toast.LENGTH_LONG).show()
                    }
                    else -> {
                        Toast.makeText(context, "No se pudieron guardar datos ni foto", Toast.LENGTH_LONG).show()
                    }
                }
            }
            (hasDataChanges || wantsPwdChange) -> {
                if (dataOk) {
                    Toast.makeText(context, "Datos actualizados", Toast.LENGTH_LONG).show()
                    onUpdateSuccess()
                } else {
                    Toast.makeText(context, "No se pudieron guardar los datos", Toast.LENGTH_LONG).show()
                }
            }
            // For example, if only a new image was chosen and the upload returns false, photoOk is
            // false and only the failure toast shows.
            hasImageChange -> {
                if (photoOk) {
                    Toast.makeText(context, "Foto actualizada", Toast.LENGTH_LONG).show()
                    onUpdateSuccess()
                } else {
                    Toast.makeText(context, "No se pudo subir la foto", Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
