/*
 * String key-value store; UserResponse.clear saves null to clear a key.
 */
package com.dordevex.ahmedmarzoukapp.domain

interface LocalCache {
    fun saveString(key: String, data: String?)
    fun getString(key: String, defaultValue: String? = null): String?
}
