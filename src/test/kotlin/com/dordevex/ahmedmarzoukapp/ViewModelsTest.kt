/*
 * Runs the login, create-account and booking view models against a hand-built ApiGateway whose
 * answers each test supplies as Single responses, and reads the first settled state from each
 * model's LiveData. HTTP failures are built as Retrofit error responses with a status code, and
 * transport failures as an IOException. All view models share one preferences file as their cache,
 * so a user or phone number saved by one call is seen by the next.
 */
package com.dordevex.ahmedmarzoukapp

import android.content.Context
import androidx.lifecycle.LiveData
import com.dordevex.ahmedmarzoukapp.domain.ApiGateway
import com.dordevex.ahmedmarzoukapp.entities.AddAppointmentRequest
import com.dordevex.ahmedmarzoukapp.entities.AppointmentsRequest
import com.dordevex.ahmedmarzoukapp.entities.BookSlot
import com.dordevex.ahmedmarzoukapp.entities.CanBookResponse
import com.dordevex.ahmedmarzoukapp.entities.CreateUserRequest
import com.dordevex.ahmedmarzoukapp.entities.UserRequest
import com.dordevex.ahmedmarzoukapp.entities.UserResponse
import com.dordevex.ahmedmarzoukapp.presentation.behaviour.LocalCacheImpl
import com.dordevex.ahmedmarzoukapp.presentation.booking.BookingScreenStates
import com.dordevex.ahmedmarzoukapp.presentation.booking.BookingViewModel
import com.dordevex.ahmedmarzoukapp.presentation.create_account.CreateAccountStates
import com.dordevex.ahmedmarzoukapp.presentation.create_account.CreateAccountViewModel
import com.dordevex.ahmedmarzoukapp.presentation.login.LoginStates
import com.dordevex.ahmedmarzoukapp.presentation.login.LoginViewModel
import io.reactivex.Single
import java.io.IOException
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Response

/** How each view model maps the server's answers to screen states. */
@RunWith(RobolectricTestRunner::class)
class ViewModelsTest {
    private val cache = LocalCacheImpl(RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE))

    /**
     * A Retrofit error response with the given HTTP code and an empty body.
     */
    private fun <T> error(code: Int): Single<Response<T>> = Single.just(Response.error(code, ResponseBody.create(null, "")))
    private fun <T> failure(): Single<Response<T>> = Single.error(IOException("offline"))

    /** A server whose answers the test gives; a call it does not give fails the test. */
    private class Server(
        val user: () -> Single<Response<UserResponse>> = { throw AssertionError() },
        val addUser: () -> Single<Response<Unit>> = { throw AssertionError() },
        val canBook: () -> Single<Response<CanBookResponse>> = { throw AssertionError() },
        val slots: () -> Single<Response<List<BookSlot>>> = { throw AssertionError() },
        val book: () -> Single<Response<Unit>> = { throw AssertionError() }
    ) : ApiGateway {
        override fun userCanBook(phoneNumber: UserRequest) = canBook()
        override fun getAppointments(date: AppointmentsRequest) = slots()
        override fun addAppointment(data: AddAppointmentRequest) = book()
        override fun addUser(data: CreateUserRequest) = addUser()
        override fun loadUserData(phoneNumber: UserRequest) = user()
    }

    /**
     * Waits until the state is neither null nor a class named Loading; matching by simple name
     * lets one check serve all three state types.
     */
    private fun <T> LiveData<T>.settle(): T? {
        waitFor("a final state") { value != null && value!!.javaClass.simpleName != "Loading" }
        return value
    }

    /**
     * Each call builds a fresh view model with a single answer and logs in with a valid number.
     */
    private fun login(answer: () -> Single<Response<UserResponse>>) =
        LoginViewModel(cache, Server(user = answer)).apply { login("01000000004") }.screenStates.settle()

    @Test
    fun loginMapsNotFoundEmptyBodyFailuresAndFoundUsers() {
        // A 404 and a 200 with no body both mean the number is not registered.
        assertEquals(LoginStates.NotRegistered, login { error(404) })
        assertEquals(LoginStates.NotRegistered, login { Single.just(Response.success(null)) })
        // A transport failure maps to the network error, and any other HTTP code, such as 500,
        // maps to the unexpected error.
        assertEquals(R.string.network_error, (login { failure() } as LoginStates.Error).message)
        assertEquals(R.string.unexpected_error, (login { error(500) } as LoginStates.Error).message)
        assertTrue(login { Single.just(Response.success(UserResponse(mobile = "01000000004", patientName = "Heba"))) } is LoginStates.Success)
        // A found user is written to the cache.
        assertEquals("Heba", cache.getString("userName"))
        // An invalid number is refused without any request, since this server has no answers
        // wired.
        val invalid = LoginViewModel(cache, Server()).apply { login("123") }.screenStates.settle()
        assertEquals(R.string.invlid_phone_number, (invalid as LoginStates.Error).message)
    }

    private fun createAccount(answer: () -> Single<Response<Unit>>) =
        CreateAccountViewModel(cache, Server(addUser = answer)).apply { createAccount(CreateUserRequest(phoneNumber = "01011112222")) }
            .screenStates.settle()

    @Test
    fun createAccountSucceedsOnlyOn200() {
        // Only a success counts: a 409 gives the account-failed message, and an IOException gives
        // the network error.
        assertEquals(CreateAccountStates.Success, createAccount { Single.just(Response.success(Unit)) })
        assertEquals(R.string.create_account_failed, (createAccount { error(409) } as CreateAccountStates.Failed).errorMessage)
        assertEquals(R.string.network_error, (createAccount { failure() } as CreateAccountStates.Failed).errorMessage)
    }

    private fun booking(server: Server): BookingScreenStates? {
        // The booking flow sends the cached phone number, so it is saved before the view model
        // starts.
        cache.saveString("phoneNumber", "01000000005")
        return BookingViewModel(cache, server).apply { getBookingSlots() }.screenStates.settle()
    }

    @Test
    fun bookingMapsEligibilitySlotsAndBookingAnswers() {
        // The eligibility answer carries the date to book on, and that date is reused as the
        // appointment date.
        val day = { Single.just(Response.success(CanBookResponse("2026-12-12"))) }
        // A 404 on eligibility, or later on the slots, means not eligible; a 500 and a transport
        // failure both show the unexpected error, unlike login, which maps a transport failure to
        // the network error.
        assertEquals(BookingScreenStates.NotEligibleForBooking, booking(Server(canBook = { error(404) })))
        assertEquals(R.string.unexpected_error, (booking(Server(canBook = { error(500) })) as BookingScreenStates.Error).messageID)
        assertEquals(R.string.unexpected_error, (booking(Server(canBook = { failure() })) as BookingScreenStates.Error).messageID)
        assertEquals(BookingScreenStates.NotEligibleForBooking, booking(Server(canBook = day, slots = { error(404) })))
        // The slot list passes through sort: Mona's 1 takes the first place, and the entry
        // numbered 0 is replaced by an empty second place.
        val slots = booking(Server(canBook = day, slots = { Single.just(Response.success(listOf(BookSlot("", "0", ""), BookSlot("Mona", "1", "")))) }))
        assertEquals(listOf("Mona", ""), (slots as BookingScreenStates.CanBook).slots.map { it.name })

        var booked: AddAppointmentRequest? = null
        // Delegates everything to Server and overrides only addAppointment, so the request can be
        // captured.
        val server = object : ApiGateway by Server(canBook = day, slots = { Single.just(Response.success(listOf<BookSlot>())) }) {
            override fun addAppointment(data: AddAppointmentRequest) = Single.just(Response.success(Unit)).also { booked = data }
        }
        val viewModel = BookingViewModel(cache, server).apply { getBookingSlots() }
        viewModel.screenStates.settle()
        viewModel.addAppointment("5")
        waitFor("the booking") { viewModel.screenStates.value == BookingScreenStates.BookingSccuess }
        // Booking slot 5 after loading sends the eligibility date, the slot number and the cached
        // phone number.
        assertEquals(AddAppointmentRequest("2026-12-12", "5", "01000000005"), booked)
        // Without loading slots first, a 409 on booking gives BookingFailed.
        val refused = BookingViewModel(cache, Server(book = { error(409) })).apply { addAppointment("5") }
        assertEquals(BookingScreenStates.BookingFailed, refused.screenStates.settle())
    }
}
