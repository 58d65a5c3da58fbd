/*
 * Lists the states a booking slot can take; Empty is BookSlot's default.
 */
package com.dordevex.ahmedmarzoukapp.entities

enum class BookSlotState {
    Empty,
    UpComming, Entred, CurrentIn,
    Selected
}
