/*
 * Holds one appointment's attended value, number and name, which Gson fills from the keys given on
 * each backing field.
 */
package com.dordevex.ahmedmarzoukapp.entities

import com.google.gson.annotations.SerializedName

data class AppointmentResponse(
        @field:SerializedName("attended")
        val attended: String,
        @field:SerializedName("number")
        val number: String,
        @field:SerializedName("name")
        val name: String)
