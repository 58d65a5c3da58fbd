/*
 * Gathers the values sent to create a user, each written under the key named in its SerializedName
 * annotation.
 */
package com.dordevex.ahmedmarzoukapp.entities

import com.google.gson.annotations.SerializedName
import com.dordevex.ahmedmarzoukapp.domain.toYearMoDay
import java.util.Date

data class CreateUserRequest(
        @field:SerializedName("date")
        val date: String = Date().toYearMoDay(),

        @field:SerializedName("phoneNumber")
        val phoneNumber: String? = null,

        @field:SerializedName("patientType")
        val patientType: String? = null,

        @field:SerializedName("city")
        val city: String? = null,

        @field:SerializedName("clinic")
        val clinic: String? = null,

        @field:SerializedName("userName")
        val userName: String? = null,

        @field:SerializedName("job")
        val job: String  = " "
)
