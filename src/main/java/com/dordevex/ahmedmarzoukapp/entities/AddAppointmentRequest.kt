/*
 * Carries the date, slot and phone of an appointment to be added.
 */
package com.dordevex.ahmedmarzoukapp.entities

data class AddAppointmentRequest(
        val date: String,
        val slot: String,
        val phone: String
)
