/*
 * STAND-IN for the club's web backend, which can't be had here: a mockwebserver on 127.0.0.1 that keeps
 * users in memory and answers the app's POSTs from them. start() points AppConfig at it.
 */
package com.obrodor

import java.net.InetAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject

class BackendStub : Dispatcher() {
    class User(var nombreCompleto: String, var email: String, var contrasena: String) {
        var telefono = ""
        var foto: ByteArray? = null
    }

    val users = ConcurrentHashMap<String, User>()
    /** What the last login sent (usuario, contrasena, latitud, longitud, token). */
    @Volatile var lastLogin: Map<String, String> = emptyMap()
    val server = MockWebServer().also { it.dispatcher = this }

    fun start(): BackendStub {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        AppConfig.backendUrl = "http://127.0.0.1:${server.port}"
        AppConfig.registroUrl = AppConfig.backendUrl
        return this
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val form = HashMap<String, String>()
        var file: ByteArray? = null
        val boundary = request.getHeader("Content-Type")?.toMediaTypeOrNull()?.parameter("boundary")
        if (boundary != null) {
            MultipartReader(request.body, boundary).use { reader ->
                while (true) {
                    val part = reader.nextPart() ?: break
                    val disposition = part.headers["Content-Disposition"] ?: ""
                    val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: ""
                    if ("filename=" in disposition) file = part.body.readByteArray()
                    else form[name] = part.body.readUtf8()
                }
            }
        } else {
            for (pair in request.body.readUtf8().split("&").filter { it.isNotEmpty() }) {
                val (key, value) = (pair.split("=", limit = 2) + "").map { URLDecoder.decode(it, "UTF-8") }
                form[key] = value
            }
        }
        val usuario = form["usuario"] ?: ""
        val user = users[usuario]
        val ok = when (request.requestUrl?.encodedPath) {
            "/LoginApp01.php" -> {
                lastLogin = form
                user != null && user.contrasena == form["contrasena"]
            }
            "/RegistroApp.php" -> usuario.isNotEmpty() && users.putIfAbsent(
                usuario, User(form["nombrecompleto"] ?: "", form["email"] ?: "", form["contrasena"] ?: "").also { it.foto = file }
            ) == null
            "/RecuperarApp01.php" -> users.values.any { it.email.equals(form["email"], ignoreCase = true) }
            "/PerfilApp01.php" -> return MockResponse().setBody(
                if (user == null) "0"
                else JSONObject(mapOf("usuario" to usuario, "nombrecompleto" to user.nombreCompleto,
                    "email" to user.email, "telefono" to user.telefono)).toString()
            )
            "/ActualizarPerfilApp01.php" -> user?.apply {
                nombreCompleto = form["nombrecompleto"] ?: nombreCompleto
                email = form["email"] ?: email
                telefono = form["telefono"] ?: telefono
                if (!form["contrasena"].isNullOrEmpty()) contrasena = form["contrasena"]!!
            } != null
            "/SubirFotoApp01.php" -> file != null && user?.apply { foto = file } != null
            else -> return MockResponse().setResponseCode(404)
        }
        return MockResponse().setBody(if (ok) "1" else "0")
    }
}
