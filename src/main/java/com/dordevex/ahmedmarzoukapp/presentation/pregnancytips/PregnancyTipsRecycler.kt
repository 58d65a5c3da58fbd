/*
 * Adapter that shows one row per TipItem, inflating pregnancy_tip_item for each new row and having
 * PregnancyTipsViewHolder.configure fill it with the tip at that position.
 */
package com.dordevex.ahmedmarzoukapp.presentation.pregnancytips

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dordevex.ahmedmarzoukapp.R

class PregnancyTipsRecycler(private val tips: List<TipItem>) :
    RecyclerView.Adapter<PregnancyTipsViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): PregnancyTipsViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.pregnancy_tip_item, parent, false)
        return PregnancyTipsViewHolder(view)
    }

    override fun getItemCount(): Int = tips.size

    override fun onBindViewHolder(
        holder: PregnancyTipsViewHolder,
        position: Int,
    ) {
        holder.configure(tips[position])
    }
}
