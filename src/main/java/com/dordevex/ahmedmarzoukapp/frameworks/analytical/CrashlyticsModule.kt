package com.dordevex.ahmedmarzoukapp.frameworks.analytical

import com.dordevex.ahmedmarzoukapp.frameworks.analytical.manager.AnalyticalModule
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase

/**
 * Screens and actions become Crashlytics breadcrumbs, so a crash report shows what led to it.
 */
class CrashlyticsModule : AnalyticalModule {
    /**
     * The "Screen " prefix keeps screen breadcrumbs apart from action names.
     */
    override fun logScreen(name: String) = Firebase.crashlytics.log("Screen $name")

    override fun logAction(name: String) = Firebase.crashlytics.log(name)

    /**
     * setUserId takes a non-null string, so a null id is passed as an empty one.
     */
    override fun identifyUser(id: String?) = Firebase.crashlytics.setUserId(id ?: "")

    // Crashlytics sends its reports by itself.
    override fun flush() {}
}
