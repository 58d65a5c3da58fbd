/*
 * Keeps the signed-in user's profile in LocalCache under fixed string keys. A UserResponse or a
 * CreateUserRequest writes the profile, the companion helpers check for it or read it, and clear
 * removes it. The key strings must stay identical across all of these functions.
 */
package com.dordevex.ahmedmarzoukapp.domain

import com.dordevex.ahmedmarzoukapp.entities.CreateUserRequest
import com.dordevex.ahmedmarzoukapp.entities.UserResponse

/**
 * Writes all nine keys, including id and authenticated.
 */
fun UserResponse.save(localCache: LocalCache) {
    localCache.saveString("phoneNumber", this.mobile)
    localCache.saveString("userName", this.patientName)
    localCache.saveString("clinic", this.clinic)
    localCache.saveString("city", this.city)
    localCache.saveString("job", this.job)
    localCache.saveString("patientType", this.patientType)
    localCache.saveString("date", this.date)
    localCache.saveString("id", this.patientId)
    localCache.saveString("authenticated", this.authenticated)
}

/**
 * Only the seven profile keys are checked, not id or authenticated, so a profile saved from
 * CreateUserRequest also counts as a user.
 */
fun UserResponse.Companion.hasUser(localCache: LocalCache): Boolean {
    return localCache.getString("phoneNumber") != null
            && localCache.getString("userName") != null
            && localCache.getString("clinic") != null
            && localCache.getString("city") != null
            && localCache.getString("job") != null
            && localCache.getString("patientType") != null
            && localCache.getString("date") != null

}

/**
 * Returns an empty string when no phone number is stored.
 */
fun UserResponse.Companion.userPhoneNumber(localCache: LocalCache): String {
    return localCache.getString("phoneNumber") ?: ""
}

/**
 * Nulls the same nine keys that UserResponse.save writes.
 */
fun UserResponse.Companion.clear(localCache: LocalCache) = with(localCache) {
    saveString("phoneNumber", null)
    saveString("userName", null)
    saveString("clinic", null)
    saveString("city", null)
    saveString("job", null)
    saveString("patientType", null)
    saveString("date", null)
    saveString("id", null)
    saveString("authenticated", null)
}

/**
 * Writes seven keys and leaves any stored id and authenticated values unchanged.
 */
fun CreateUserRequest.save(localCache: LocalCache) {
    localCache.saveString("phoneNumber", this.phoneNumber)
    localCache.saveString("userName", this.userName)
    localCache.saveString("clinic", this.clinic)
    localCache.saveString("city", this.city)
    localCache.saveString("job", this.job)
    localCache.saveString("patientType", this.patientType)
    localCache.saveString("date", this.date)
}
