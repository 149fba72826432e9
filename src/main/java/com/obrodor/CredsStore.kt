/*
 * Keeps a username and password in the private "creds" preferences file. Each call opens the file
 * afresh through the given context, so the object holds no state.
 */
package com.obrodor

import android.content.Context

object CredsStore {
    private const val SP_NAME = "creds"
    private const val KEY_USERNAME = "username"
    private const val KEY_PASSWORD = "password"

    /**
     * Both values are trimmed, so " bob " is stored as "bob"; apply writes in the background.
     */
    fun save(ctx: Context, username: String, password: String) {
        ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
            .putString(KEY_USERNAME, username.trim())
            .putString(KEY_PASSWORD, password.trim())
            .apply()
    }

    fun getUsername(ctx: Context): String? =
        ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_USERNAME, null)

    fun getPassword(ctx: Context): String? =
        ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_PASSWORD, null)

    /**
     * Blank counts as absent, so a value that was only spaces before save fails this check.
     */
    fun isPresent(ctx: Context): Boolean {
        val u = getUsername(ctx)
        val p = getPassword(ctx)
        return !u.isNullOrBlank() && !p.isNullOrBlank()
    }

    fun clear(ctx: Context) {
        ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
            .remove(KEY_USERNAME).remove(KEY_PASSWORD).apply()
    }
}
