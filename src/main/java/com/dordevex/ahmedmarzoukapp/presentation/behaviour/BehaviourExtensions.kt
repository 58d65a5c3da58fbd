package com.dordevex.ahmedmarzoukapp.presentation.behaviour

import android.content.Context
import android.content.SharedPreferences
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase

/**
 * The hosting activity's own preferences, where the signed-in user is cached.
 */
fun Fragment.getPrefrences(): SharedPreferences = requireActivity().getPreferences(Context.MODE_PRIVATE)

/**
 * Hands each value to the handler while the fragment's view is alive.
 */
fun <T> Fragment.observe(liveData: LiveData<T>, handler: (T) -> Unit) =
    liveData.observe(viewLifecycleOwner, Observer { it?.let(handler) })

/**
 * Records the throwable as a non-fatal report; the caller carries on afterwards.
 */
fun Throwable.logToCrashlytics() = Firebase.crashlytics.recordException(this)
