@file:JvmName("BookingViewModelKt")

package com.dordevex.ahmedmarzoukapp.presentation.booking

import com.dordevex.ahmedmarzoukapp.entities.BookSlot
import com.dordevex.ahmedmarzoukapp.entities.BookSlotState

/**
 * This method sort the slots by number
 * and also set each cell state according to the data
 *
 * @return A list of [BookSlot] ordered by slot number, of the same size as the
 * input, with an empty slot wherever a number is missing.
 */
fun List<BookSlot>.sort(): List<BookSlot> {

    // Sets each slot's state in place on the received objects. Number 0 means empty. Otherwise
    // "done" becomes CurrentIn, "leaved" becomes Entred, and anything else becomes UpComming.
    val orderdList = mutableListOf<BookSlot>().also { list ->
        this.forEach { slot ->
            if (slot.number.toInt() == 0)
                slot.state = BookSlotState.Empty
            else {
                when (slot.attended) {
                    "done"      -> slot.state = BookSlotState.CurrentIn
                    "leaved"    -> slot.state = BookSlotState.Entred
                    else        -> slot.state = BookSlotState.UpComming
                }
            }
            list.add(slot)
        }
    }

    // Builds positions 1 to size. For example, numbers [3, 1, 0] give [slot 1, placeholder, slot
    // 3]. A number above the list size is dropped, and a repeated number keeps only the first
    // match. Non-numeric numbers make toInt throw.
    return mutableListOf<BookSlot>().also { list ->
            for (i in 1..orderdList.size) {
                val slot = orderdList.firstOrNull { it.number.toInt() == i }
                    ?: BookSlot("", "0", "", BookSlotState.Empty)
                list.add(slot)
            }
        }
}
