/*
 * Request body that sends a single date under the JSON key date.
 */
package com.dordevex.ahmedmarzoukapp.entities

import com.google.gson.annotations.SerializedName

data class AppointmentsRequest(
        @field:SerializedName("date")
        val date: String
)
