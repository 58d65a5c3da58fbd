/*
 * Holds user data that Gson reads from JSON, whose keys are snake_case, such as patient_type,
 * while the properties are camelCase. Every property is nullable, so a missing key leaves null.
 */
package com.dordevex.ahmedmarzoukapp.entities

import com.google.gson.annotations.SerializedName

data class UserResponse(
        @field:SerializedName("date")
        val date: String? = null,
        @field:SerializedName("authenticated")
        val authenticated: String? = null,
        @field:SerializedName("patient_type")
        val patientType: String? = null,
        @field:SerializedName("date_time")
        val dateTime: String? = null,
        @field:SerializedName("city")
        val city: String? = null,
        @field:SerializedName("patient_id")
        val patientId: String? = null,
        @field:SerializedName("patient_name")
        val patientName: String? = null,
        @field:SerializedName("mobile")
        val mobile: String? = null,
        @field:SerializedName("name")
        val name: Any? = null,
        @field:SerializedName("clinic")
        val clinic: String? = null,
        @field:SerializedName("job")
        val job: String? = null

) {
    /**
     * Empty, but gives UserResponse a receiver for extension functions, so they can be called on
     * the class itself.
     */
    companion object
}
