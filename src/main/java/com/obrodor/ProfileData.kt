package com.obrodor

/** Modelo interno con datos de perfil */
internal data class ProfileData(
    val nick: String,
    val nombreCompleto: String,
    val email: String,
    val phone: String
)
