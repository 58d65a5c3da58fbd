/*
 * Holds the date that Gson reads from the appointmentDate key.
 */
package com.dordevex.ahmedmarzoukapp.entities

import com.google.gson.annotations.SerializedName

data class CanBookResponse(
        @SerializedName("appointmentDate")
        val appointmentDate: String
)
