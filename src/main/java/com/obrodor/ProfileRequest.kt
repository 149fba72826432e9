package com.obrodor

import android.content.ContentResolver
import android.net.Uri
import java.io.IOException
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject

/** Lee el perfil del usuario (JSON del backend); null si no existe o falla la red. Bloqueante. */
internal fun fetchProfile(nick: String): ProfileData? {
    // A null reply from a network or HTTP failure returns null before any parsing.
    val reply = postToBackend("PerfilApp01.php", FormBody.Builder().add("usuario", nick).build()) ?: return null
    return try {
        // A non-JSON reply, or one missing any of the three keys, makes getString or the
        // constructor throw JSONException, so the result is null.
        val json = JSONObject(reply)
        // The nick comes from the argument, not from the reply.
        ProfileData(nick, json.getString("nombrecompleto"), json.getString("email"), json.getString("telefono"))
    } catch (_: JSONException) { null }
}

/** Guarda los datos del perfil; una contraseña vacía deja la actual. Bloqueante. */
internal fun updateUserData(nick: String, nombreCompleto: String, email: String, phone: String, password: String): Boolean =
    postToBackend(
        "ActualizarPerfilApp01.php",
        FormBody.Builder()
            .add("usuario", nick)
            .add("nombrecompleto", nombreCompleto)
            .add("email", email)
            .add("telefono", phone)
            .add("contrasena", password)
            .build()
    ) == "1"

/** Sube la foto elegida como archivo "foto" del usuario. Bloqueante. */
internal fun uploadUserPhoto(nick: String, uri: Uri, contentResolver: ContentResolver): Boolean {
    // A stream that cannot be opened, or an IOException while reading, returns false before any
    // request. The whole file is held in memory.
    val bytes = try {
        contentResolver.openInputStream(uri)?.use { it.readBytes() }
    } catch (_: IOException) { null } ?: return false
    val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        .addFormDataPart("usuario", nick)
        .addFormDataPart("foto", "foto.jpg", bytes.toRequestBody("image/jpeg".toMediaTypeOrNull()))
        .build()
    return postToBackend("SubirFotoApp01.php", body) == "1"
}
