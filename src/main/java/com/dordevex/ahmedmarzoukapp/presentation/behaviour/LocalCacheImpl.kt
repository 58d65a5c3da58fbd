/*
 * Stores the app's cached strings in a SharedPreferences, where saving a null value deletes the
 * key.
 */
package com.dordevex.ahmedmarzoukapp.presentation.behaviour

import android.content.SharedPreferences
import com.dordevex.ahmedmarzoukapp.domain.LocalCache

class LocalCacheImpl(private val preferences: SharedPreferences) : LocalCache {
    override fun saveString(key: String, data: String?) {
        // apply() writes to disk in the background, but later reads from the same preferences see
        // the change at once.
        preferences.edit().apply { if (data == null) remove(key) else putString(key, data) }.apply()
    }

    override fun getString(key: String, defaultValue: String?): String? =
        preferences.getString(key, defaultValue)
}
