/*
 * Declares the app's HTTP endpoints as a Retrofit interface, each POSTing its argument as the
 * request body to a PHP script resolved against the Retrofit base URL. Every call returns an
 * RxJava Single holding the raw Response, so callers read the status code and body themselves.
 */
package com.dordevex.ahmedmarzoukapp.domain

import com.dordevex.ahmedmarzoukapp.entities.AddAppointmentRequest
import com.dordevex.ahmedmarzoukapp.entities.AppointmentsRequest
import com.dordevex.ahmedmarzoukapp.entities.BookSlot
import com.dordevex.ahmedmarzoukapp.entities.CanBookResponse
import com.dordevex.ahmedmarzoukapp.entities.CreateUserRequest
import com.dordevex.ahmedmarzoukapp.entities.UserRequest
import com.dordevex.ahmedmarzoukapp.entities.UserResponse
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiGateway {
    @POST("canBook.php")
    fun userCanBook(@Body phoneNumber: UserRequest): Single<Response<CanBookResponse>>

    @POST("getAppointments.php")
    fun getAppointments(@Body date: AppointmentsRequest): Single<Response<List<BookSlot>>>

    @POST("addAppointment.php")
    fun addAppointment(@Body data: AddAppointmentRequest): Single<Response<Unit>>

    @POST("addUser.php")
    fun addUser(@Body data: CreateUserRequest): Single<Response<Unit>>

    @POST("getUser.php")
    fun loadUserData(@Body phoneNumber: UserRequest): Single<Response<UserResponse>>
}
