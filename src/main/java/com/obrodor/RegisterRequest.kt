/*
 * Sends registration data to the register endpoint as a multipart form POST with OkHttp and
 * reports the outcome through callback. If image bytes are given, they are attached as a JPEG file
 * part named foto.
 */
package com.obrodor

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

fun registerRequest(
    username: String,
    nombreCompleto: String,
    email: String,
    password: String,
    imageData: ByteArray?,
    callback: (success: Boolean) -> Unit
) {
    val client = OkHttpClient()
    val bodyBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
        .addFormDataPart("usuario", username)
        .addFormDataPart("nombrecompleto", nombreCompleto)
        .addFormDataPart("email", email)
        .addFormDataPart("contrasena", password)
    if (imageData != null) {
        bodyBuilder.addFormDataPart(
            "foto",
            "foto.jpg",
            RequestBody.create("image/jpeg".toMediaTypeOrNull(), imageData)
        )
    }
    val body = bodyBuilder.build()

    val request = Request.Builder()
        .url("${AppConfig.registroUrl}/RegistroApp.php?cliente=${AppConfig.CLIENT}")
        .post(body)
        .build()

    // enqueue returns at once, and callback later runs on an OkHttp worker thread rather than the
    // main thread, so callers that update UI must switch threads.
    client.newCall(request).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            callback(false)
        }
        override fun onResponse(call: Call, response: Response) {
            val respBody = response.body?.string()?.trim()
            // The HTTP status is not checked. Only a body that reads exactly "1" after trimming
            // counts as success; any other text or a missing body gives false.
            callback(respBody == "1")
        }
    })
}
