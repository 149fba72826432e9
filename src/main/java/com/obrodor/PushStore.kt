/*
 * Stores notification URLs in private shared preferences as a string set of ids plus one
 * "url_<id>" entry per id. add records an id and then trims the store to five ids; remove deletes
 * one id and its URL; get reads a URL by id and returns null if none is stored.
 */
package com.obrodor

import android.content.Context

object PushStore {
    private const val PREFS = "PushStore"
    private const val IDS   = "ids"        // Set<String> de ids como String

    fun add(ctx: Context, id: Int, url: String) {
        val prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // The set is copied before it is changed, because the set that getStringSet returns must
        // not be modified in place.
        val ids   = prefs.getStringSet(IDS, emptySet())!!.toMutableSet()
        ids.add(id.toString())
        prefs.edit()
            .putStringSet(IDS, ids)
            .putString("url_$id", url)
            .apply()
        // mantenemos un máximo de 5
        trimToMax(ctx, 5)
    }

    fun remove(ctx: Context, id: Int) {
        val prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val ids   = prefs.getStringSet(IDS, emptySet())!!.toMutableSet()
        ids.remove(id.toString())
        prefs.edit()
            .putStringSet(IDS, ids)
            .remove("url_$id")
            .apply()
    }

    fun get(ctx: Context, id: Int): String? =
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString("url_$id", null)

    private fun trimToMax(ctx: Context, max: Int) {
        val prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Ids are sorted as numbers, so trimming keeps the largest ones: for ids 1 to 7 it keeps 3
        // to 7 and deletes url_1 and url_2. Non-numeric entries are dropped from the rewritten
        // set.
        val ids   = prefs.getStringSet(IDS, emptySet())!!.mapNotNull{it.toIntOrNull()}.sorted()
        if (ids.size <= max) return

        // me quedo sólo con los últimos (max)
        val keep      = ids.takeLast(max).map{it.toString()}.toMutableSet()
        val toRemove  = ids.dropLast(max)

        prefs.edit().apply {
            putStringSet(IDS, keep)
            toRemove.forEach {
                remove("url_$it")
            }
        }.apply()
    }
}
