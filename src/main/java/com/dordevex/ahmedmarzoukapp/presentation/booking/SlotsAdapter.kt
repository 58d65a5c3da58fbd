/*
 * Shows a fixed list of BookSlot in a RecyclerView and handles choosing a slot. A tap, which
 * SlotViewHolder wires only for Empty slots, changes the states of the shared BookSlot objects in
 * place. The new choice is then reported as a 1-based slot number.
 */
package com.dordevex.ahmedmarzoukapp.presentation.booking

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dordevex.ahmedmarzoukapp.R
import com.dordevex.ahmedmarzoukapp.entities.BookSlot
import com.dordevex.ahmedmarzoukapp.entities.BookSlotState

class SlotsAdapter(
    private val slotsList: List<BookSlot>,
    private val onSlotSelected: (Int) -> Unit
) : RecyclerView.Adapter<SlotViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlotViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.slot_item, parent, false)
        return SlotViewHolder(view)
    }

    override fun getItemCount(): Int = slotsList.size

    override fun onBindViewHolder(holder: SlotViewHolder, position: Int) {
        val slot = slotsList[position]
        holder.bind(slot, position) {
            // Turns the previous choice back to Empty so at most one slot is Selected at a time.
            slotsList.firstOrNull { it.state == BookSlotState.Selected }
                ?.run {
                this.state = BookSlotState.Empty
            }
            slot.state = BookSlotState.Selected
            // Position is 0-based, so the third cell reports 3.
            onSlotSelected(position + 1)
            // A full redraw is needed because two cells may have changed: the old choice and the
            // new one.
            notifyDataSetChanged()
        }
    }
}
