package com.dordevex.ahmedmarzoukapp.presentation.behaviour

import androidx.annotation.MainThread
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

//region Arch components
/**
 * Return used view model in fragment scope, and allows injection of a big constructor service layer via the creator param.
 * Without a creator the default ViewModelProvider factory is used.
 */
@MainThread
inline fun <reified T : ViewModel> Fragment.getViewModel(noinline creator: (() -> T)? = null)
        : Lazy<T> {

    // The lazy defers ViewModelProvider until first access, so the property can be declared at
    // construction before the fragment is attached; reading it earlier throws.
    return if (creator == null) {
        lazy { ViewModelProvider(this).get(T::class.java) }
    } else {
        // The creator only runs when no ViewModel of type T is already stored for this fragment,
        // so it is skipped after a configuration change.
        lazy { ViewModelProvider(this, BaseViewModelFactory(creator)).get(T::class.java) }
    }

}

/**
 * Return used view model in activity scope, and allows injection of a big constructor service layer via the creator param.
 * Without a creator the default ViewModelProvider factory is used.
 */
@MainThread
inline fun <reified T : ViewModel> FragmentActivity.getViewModel(noinline creator: (() -> T)? = null)
        : Lazy<T> {
    return if (creator == null) {
        // Scoped to the activity, so fragments asking the activity for T share this instance.
        lazy { ViewModelProvider(this).get(T::class.java) }
    } else {
        lazy { ViewModelProvider(this, BaseViewModelFactory(creator)).get(T::class.java) }
    }

}
//endregion
