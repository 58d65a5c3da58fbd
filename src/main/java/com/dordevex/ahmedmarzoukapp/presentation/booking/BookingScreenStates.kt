/*
 * Sealed set of booking screen states: the objects carry no data, while the classes carry a
 * booking day string, the available slots or an error message ID.
 */
package com.dordevex.ahmedmarzoukapp.presentation.booking

import com.dordevex.ahmedmarzoukapp.entities.BookSlot

sealed class BookingScreenStates{
    object Loading : BookingScreenStates()
    object NotEligibleForBooking : BookingScreenStates()
    class HasBookingDay(val bookingDay: String) : BookingScreenStates()
    class CanBook(val slots: List<BookSlot>) : BookingScreenStates()
    class Error(val messageID: Int) : BookingScreenStates()
    object BookingSccuess : BookingScreenStates()
    object BookingFailed : BookingScreenStates()

}
