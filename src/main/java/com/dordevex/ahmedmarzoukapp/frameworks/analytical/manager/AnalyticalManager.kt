package com.dordevex.ahmedmarzoukapp.frameworks.analytical.manager

import androidx.fragment.app.Fragment

/**
 * One analytics service; AnalyticalManager hands every call to each registered module.
 */
interface AnalyticalModule {
    fun logScreen(name: String)
    fun logAction(name: String)
    fun identifyUser(id: String?)
    fun flush()
}

/**
 * Calls reach the modules in the order they were added; with none added, every call does nothing.
 */
object AnalyticalManager {
    private val modules = mutableListOf<AnalyticalModule>()

    fun addModule(module: AnalyticalModule) {
        modules.add(module)
    }

    /**
     * Internal, so callers go through the Fragment extensions instead of iterating the modules
     * themselves.
     */
    internal fun forEach(call: AnalyticalModule.() -> Unit) = modules.forEach(call)
}

/**
 * The fragment receiver only scopes these calls; the fragment itself is never used.
 */
fun Fragment.logScreen(name: String) = AnalyticalManager.forEach { logScreen(name) }

fun Fragment.logAction(name: String) = AnalyticalManager.forEach { logAction(name) }

fun Fragment.identifyUser(id: String?) = AnalyticalManager.forEach { identifyUser(id) }

fun Fragment.flush() = AnalyticalManager.forEach { flush() }

// The same calls with the fragment as an argument; the JVM names keep them apart from the extensions.
@JvmName("logScreenOf")
fun logScreen(fragment: Fragment, name: String) = fragment.logScreen(name)

@JvmName("logActionOf")
fun logAction(fragment: Fragment, name: String) = fragment.logAction(name)

@JvmName("flushOf")
fun flush(fragment: Fragment) = fragment.flush()
