/*
 * Extension helpers for Android views: Glide image loading from a drawable resource, visibility
 * toggles, a background color from a color resource, and a default string adapter for a Spinner.
 */
package com.dordevex.ahmedmarzoukapp.presentation.extensions

import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

import com.bumptech.glide.Glide

fun ImageView.loadImage (@DrawableRes drawable: Int) {
    Glide.with(this).load(drawable).into(this)
}




/**
 * GONE removes the view from layout, while hide keeps its space.
 */
fun View.gone () {
    this.visibility = View.GONE
}

fun View.hide () {
    this.visibility = View.INVISIBLE
}

fun View.show () {
    this.visibility = View.VISIBLE
}

fun View.setBGColor (@ColorRes colorID : Int) {
    this.setBackgroundColor(resources.getColor(colorID))
}



 fun Spinner.defaultAdapterWith (list: List<String>) {
    // The !! throws if the spinner has no context.
    val adapter = ArrayAdapter(context!!, android.R.layout.simple_spinner_item, list)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        this.adapter = adapter
}
