/*
 * Drives the booking screen through two chained requests and one follow-up booking call.
 * getBookingSlots posts Loading and asks whether the stored user can book. A booking day from that
 * answer is remembered and used to fetch that day's appointments, which end as CanBook with a
 * sorted slot list; otherwise the screen gets NotEligibleForBooking or Error. addAppointment then
 * books a slot on the remembered day and posts BookingSccuess or BookingFailed. Each HTTP Response
 * is first mapped to a BookingScreenStates by a pure function, and a small handler then posts it.
 * Every subscription is tied to one CompositeDisposable, which onCleared clears.
 */
package com.dordevex.ahmedmarzoukapp.presentation.booking

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.dordevex.ahmedmarzoukapp.R
import com.dordevex.ahmedmarzoukapp.domain.ApiGateway
import com.dordevex.ahmedmarzoukapp.domain.LocalCache
import com.dordevex.ahmedmarzoukapp.domain.disposeBy
import com.dordevex.ahmedmarzoukapp.domain.userPhoneNumber
import com.dordevex.ahmedmarzoukapp.entities.AddAppointmentRequest
import com.dordevex.ahmedmarzoukapp.entities.AppointmentsRequest
import com.dordevex.ahmedmarzoukapp.entities.BookSlot
import com.dordevex.ahmedmarzoukapp.entities.BookSlotState
import com.dordevex.ahmedmarzoukapp.entities.CanBookResponse
import com.dordevex.ahmedmarzoukapp.entities.UserRequest
import com.dordevex.ahmedmarzoukapp.entities.UserResponse
import com.dordevex.ahmedmarzoukapp.frameworks.retrofit
import com.dordevex.ahmedmarzoukapp.presentation.behaviour.logToCrashlytics
import com.dordevex.ahmedmarzoukapp.presentation.booking.BookingScreenStates.BookingFailed
import com.dordevex.ahmedmarzoukapp.presentation.booking.BookingScreenStates.BookingSccuess
import com.dordevex.ahmedmarzoukapp.presentation.booking.BookingScreenStates.CanBook
import com.dordevex.ahmedmarzoukapp.presentation.booking.BookingScreenStates.Error
import com.dordevex.ahmedmarzoukapp.presentation.booking.BookingScreenStates.HasBookingDay
import com.dordevex.ahmedmarzoukapp.presentation.booking.BookingScreenStates.Loading
import com.dordevex.ahmedmarzoukapp.presentation.booking.BookingScreenStates.NotEligibleForBooking
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class BookingViewModel(
    private val localCache: LocalCache,
    private val apis: ApiGateway = retrofit.create(ApiGateway::class.java)
) : ViewModel() {

    /**
     * The screen's only output. Results are not moved back to the main thread, so every state is
     * sent with postValue rather than setValue.
     */
    internal val screenStates by lazy { MutableLiveData<BookingScreenStates>() }

    private val disposables: CompositeDisposable by lazy { CompositeDisposable() }

    /**
     * Written only by handelHasBookingDay and read by addAppointment. addAppointment therefore
     * carries a real day only after getBookingSlots has reached a HasBookingDay result.
     */
    private var bookingDay: String = ""

    /**
     * By default the number comes from the "phoneNumber" entry in localCache. When it is null,
     * nothing is sent and not even Loading is posted.
     */
    internal fun getBookingSlots(phoneNumber: String? =
                                     localCache.getString("phoneNumber", null)) {
        if (phoneNumber != null) {
            // Drops the first character before sending, so "01234" goes out as "1234".
            val request = UserRequest(phoneNumber.removeRange(0, 1).toString())
            screenStates.postValue(Loading)
            // doOnError only records the throwable. The error still reaches onError, which posts
            // Error.
            apis.userCanBook(request)
                .doOnError { Firebase.crashlytics.recordException(it) }
                .map(::canBookResponseToScreenState)
                .subscribeOn(Schedulers.io())
                .subscribe(::onCanBookSuccess, ::onError)
                .disposeBy(disposables)
        }
    }

    internal fun addAppointment(slot: String) {
        screenStates.postValue(Loading)
        apis.addAppointment(AddAppointmentRequest(bookingDay, slot, UserResponse.userPhoneNumber(localCache)))
            .doOnError { Firebase.crashlytics.recordException(it) }
            .subscribeOn(Schedulers.io())
            .map(::addAppointmentToScreenState)
            .subscribe(::onAppointmentResponse, ::onError)
            .disposeBy(disposables)
    }

    private fun onAppointmentResponse(bookingScreenStates: BookingScreenStates) {
        screenStates.postValue(bookingScreenStates)
    }

    /**
     * Only code 200 counts as booked. Any other code, even another 2xx such as 201, maps to
     * BookingFailed.
     */
    private fun addAppointmentToScreenState(
        response: Response<Unit>
    ): BookingScreenStates =
        when (response.code()) {
            200 -> BookingSccuess
            else -> BookingFailed
        }

    /**
     * HasBookingDay starts the second request, so Loading stays on screen until that request
     * answers. Loading and any other state are ignored here.
     */
    private fun onCanBookSuccess(screenState: BookingScreenStates) =
        when (screenState) {
            is HasBookingDay -> handelHasBookingDay(screenState.bookingDay)
            is NotEligibleForBooking -> notEligible()
            is Error -> screenStates.postValue(screenState)
            else -> {
            }
        }

    private fun notEligible() {
        screenStates.postValue(NotEligibleForBooking)
    }

    private fun handelHasBookingDay(bookingDay: String) {
        this.bookingDay = bookingDay
        apis.getAppointments(AppointmentsRequest(bookingDay))
            .doOnError { Firebase.crashlytics.recordException(it) }
            .map(::appointmentsResponseToScreenState)
            .subscribeOn(Schedulers.io())
            .subscribe(::onBookingDaysSuccess, ::onError)
            .disposeBy(disposables)
    }

    /**
     * Shared error sink for all three requests. A 200 without a body throws at the !! inside map
     * and also ends up here.
     */
    private fun onError(throwable: Throwable) {
        throwable.logToCrashlytics()
        screenStates.postValue(Error(R.string.unexpected_error))
    }

    private fun onBookingDaysSuccess(screenState: BookingScreenStates) {
        screenStates.postValue(screenState)
    }

    private fun appointmentsResponseToScreenState(
        response: Response<List<BookSlot>>
    ): BookingScreenStates =
        when {
            // The slots go through sort, which sets each state and fills missing numbers with
            // Empty placeholders.
            response.code() == 200 -> CanBook(response.body()!!.sort())
            response.code() == 404 -> NotEligibleForBooking
            else -> Error(R.string.unexpected_error)
        }

    private fun canBookResponseToScreenState(
        response: Response<CanBookResponse>
    ): BookingScreenStates =
        when {
            // A 200 yields the day used for the appointments request. A 404 means the user may not
            // book at all.
            response.code() == 200 -> HasBookingDay(response.body()!!.appointmentDate)
            response.code() == 404 -> NotEligibleForBooking
            else -> Error(R.string.unexpected_error).also {
                // Writes the code, body, error body and headers to the Crashlytics log before
                // Error is returned, so unexpected codes can be diagnosed.
                Firebase.crashlytics.log(
                    "Error in response : response is: " +
                            "{code: ${response.code()}, " +
                            "isSuccessful: ${response.isSuccessful}, " +
                            "Body: ${response.body().toString()}, " +
                            "message: ${response.message()}, " +
                            "errorBody: ${response.errorBody()}, " +
                            "headers: ${response.headers()}}"
                )
            }
        }

    /**
     * Clearing disposes the pending requests, so nothing is posted after the ViewModel is gone.
     */
    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}

/**
 * This method sort the slots by number
 * and also set each cell state according to the data
 *
 * @return A list of [BookSlot] ordered by slot number, of the same size as the
 * input, with an empty slot wherever a number is missing.
 */
fun List<BookSlot>.sort(): List<BookSlot> {

    // The first pass mutates the input objects' state. Number 0 becomes Empty; otherwise attended
    // "done" becomes CurrentIn, "leaved" becomes Entred, and any other value becomes UpComming.
    val orderdList = mutableListOf<BookSlot>().also { list ->
        this.forEach { slot ->
            if (slot.number.toInt() == 0)
                slot.state = BookSlotState.Empty
            else {
                when (slot.attended) {
                    "done"      -> slot.state = BookSlotState.CurrentIn
                    "leaved"    -> slot.state = BookSlotState.Entred
                    else        -> slot.state = BookSlotState.UpComming
                }
            }
            list.add(slot)
        }
    }

    // Example: numbers [3, 1, 0] give size 3, and positions 1..3 become slot 1, a placeholder,
    // then slot 3. A number-0 slot is never picked because i starts at 1. Numbers above the size
    // are dropped, and for duplicates only the first match is kept.
    return mutableListOf<BookSlot>().also { list ->
            for (i in 1..orderdList.size) {
                val slot = orderdList.firstOrNull { it.number.toInt() == i }
                    ?: BookSlot("", "0", "", BookSlotState.Empty)
                list.add(slot)
            }
        }
}
