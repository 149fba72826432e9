package com.obrodor

/** Valor global de cliente para todas las llamadas HTTP */
object AppConfig {
    const val CLIENT: Int = 1016
}
