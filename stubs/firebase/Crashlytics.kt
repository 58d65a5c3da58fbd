// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics.ktx), a crash-reporting service
// not served by any registry here: what the app reports goes to the Android log.
package com.google.firebase.crashlytics.ktx

import android.util.Log
import com.google.firebase.ktx.Firebase

object FirebaseCrashlytics {
    private const val TAG = "Crashlytics"

    fun log(message: String) {
        Log.i(TAG, message)
    }

    fun setUserId(id: String) {
        Log.i(TAG, "user id: $id")
    }

    fun recordException(throwable: Throwable) {
        Log.e(TAG, "recorded exception", throwable)
    }
}

val Firebase.crashlytics: FirebaseCrashlytics
    get() = FirebaseCrashlytics
