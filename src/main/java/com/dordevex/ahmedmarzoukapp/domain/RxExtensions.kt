/*
 * Infix helper so a subscription reads like `subscription disposeBy bag`.
 */
package com.dordevex.ahmedmarzoukapp.domain

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

infix fun Disposable.disposeBy(disposables: CompositeDisposable) = disposables.add(this)
