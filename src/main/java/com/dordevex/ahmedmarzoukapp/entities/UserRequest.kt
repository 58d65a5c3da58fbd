/*
 * Request body that sends a phone number under the JSON key phoneNumber.
 */
package com.dordevex.ahmedmarzoukapp.entities

import com.google.gson.annotations.SerializedName

data class UserRequest(
        @field:SerializedName("phoneNumber")
        val phoneNumber: String
)
