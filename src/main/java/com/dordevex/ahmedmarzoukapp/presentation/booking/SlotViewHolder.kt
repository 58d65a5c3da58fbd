/*
 * Draws one booking slot cell from its BookSlotState. The state chooses the background, whether
 * the name and the done mark are shown, and whether a tap does anything. bind is called for every
 * position and fully resets the view each time, so recycled views show nothing from an earlier
 * slot.
 */
package com.dordevex.ahmedmarzoukapp.presentation.booking

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.dordevex.ahmedmarzoukapp.R
import com.dordevex.ahmedmarzoukapp.entities.BookSlot
import com.dordevex.ahmedmarzoukapp.entities.BookSlotState
import com.dordevex.ahmedmarzoukapp.presentation.extensions.hide
import com.dordevex.ahmedmarzoukapp.presentation.extensions.setBGColor
import com.dordevex.ahmedmarzoukapp.presentation.extensions.show

class SlotViewHolder(
    view: View
) : RecyclerView.ViewHolder(view) {

    private val slotContainer = view.findViewById<ConstraintLayout>(R.id.slotContainer)
    private val slotNumber = view.findViewById<TextView>(R.id.slotNumberTextView)
    private val slotName = view.findViewById<TextView>(R.id.slotNameTextView)
    private val doneMark = view.findViewById<ImageView>(R.id.dashedLine)

    fun bind(
        slot: BookSlot,
        position: Int,
        onContainerClicked: () -> Unit
    ) {
        // Shows the cell's place rather than slot.number, so placeholder slots with number "0"
        // still read 1, 2, 3 and so on.
        slotNumber.text = (position + 1).toString()
        when (slot.state) {
            BookSlotState.Empty -> {
                // Only Empty slots react to taps. Every other branch installs a no-op listener so
                // a recycled view drops any earlier Empty listener.
                slotContainer.setOnClickListener { onContainerClicked() }
                slotContainer.setBGColor(R.color.colorAccent)
                slotName.hide()
                doneMark.hide()
            }
            BookSlotState.Entred -> {
                slotContainer.setOnClickListener { }
                slotContainer.setBGColor(R.color.colorGray)
                // The dashed-line mark appears only for Entred slots.
                doneMark.show()
                slotName.show()
                slotName.text = slot.name
            }
            BookSlotState.CurrentIn -> {
                slotContainer.setOnClickListener { }
                // CurrentIn uses a drawable background instead of a plain color.
                slotContainer.setBackgroundResource(R.drawable.current_in_background)
                doneMark.hide()
                slotName.show()
                slotName.text = slot.name
            }
            BookSlotState.Selected -> {
                slotContainer.setOnClickListener { }
                slotContainer.setBGColor(R.color.colorHighlighted)
                doneMark.hide()
                slotName.show()
                // A Selected slot shows the "you" string in place of slot.name.
                slotName.text = slotName.context.getText(R.string.you)
            }
            BookSlotState.UpComming -> {
                slotContainer.setOnClickListener { }
                slotContainer.setBGColor(R.color.colorPink)
                doneMark.hide()
                slotName.show()
                slotName.text = slot.name
            }
        }
    }
}
