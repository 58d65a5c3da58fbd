/*
 * Pairs an appointment's name, number and attended values with a mutable state that starts as
 * Empty.
 */
package com.dordevex.ahmedmarzoukapp.entities

data class BookSlot(
        val name: String,
        val number: String,
        val attended: String,
        var state: BookSlotState = BookSlotState.Empty)
