/*
 * Keeps a search history in the private "default" SharedPreferences as one string under "history",
 * with entries joined by "|".
 */
package com.mm.neopanicguard.neopg.registrationv2.journey

import android.content.Context

import com.mm.neopanicguard.neopg.cache.Session

object SearchHistory {
    val prefs = Session.context
        .getSharedPreferences("default", Context.MODE_PRIVATE)

    fun getAllEntries(): List<String> {
        var entryString = prefs.getString("history", "")
        // An empty or missing value yields an empty list instead of a single empty entry.
        return entryString?.takeIf { it.isNotEmpty() }?.split("|") ?: listOf()
    }

    fun addEntry(entry: String) {
        val entries = getAllEntries().toMutableList()
        entries.add(entry)
        prefs.edit().putString("history", entries.joinToString("|")).apply()
    }
}
