/*
 * Holds one tip row, finding its title and body views once when the row is created and setting
 * their text on every bind.
 */
package com.dordevex.ahmedmarzoukapp.presentation.pregnancytips

import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dordevex.ahmedmarzoukapp.R

class PregnancyTipsViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val tipTitle: TextView = view.findViewById(R.id.tipTitleTextView)
    private val tipBody: TextView = view.findViewById(R.id.tipBodyTextView)

    fun configure(tip: TipItem) {
        tipTitle.text = tip.tipTitle
        tipBody.text =
            Html.fromHtml(tip.tipBody)
    }

}
