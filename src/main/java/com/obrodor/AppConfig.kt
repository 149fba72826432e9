package com.obrodor

/** Valor global de cliente para todas las llamadas HTTP */
object AppConfig {
    const val CLIENT: Int = 1016

    /** Direcciones base del backend y del registro: el arranque y las pruebas las apuntan al stand-in local. */
    @Volatile var backendUrl: String = "https://www.backend.example"
    @Volatile var registroUrl: String = "https://www.registro.example"
}
