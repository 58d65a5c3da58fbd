/*
 * Checks one by one the pure rules the screens rely on: choosing the update state from version
 * strings, formatting dates, ordering slots and giving them states, validating phone numbers,
 * caching the user, and mapping errors. Robolectric supplies the application whose
 * SharedPreferences back the cache test.
 */
package com.dordevex.ahmedmarzoukapp

import android.content.Context
import com.dordevex.ahmedmarzoukapp.domain.AppError
import com.dordevex.ahmedmarzoukapp.domain.clear
import com.dordevex.ahmedmarzoukapp.domain.getUpdateState
import com.dordevex.ahmedmarzoukapp.domain.hasUser
import com.dordevex.ahmedmarzoukapp.domain.isValidPhoneNumber
import com.dordevex.ahmedmarzoukapp.domain.save
import com.dordevex.ahmedmarzoukapp.domain.toAppError
import com.dordevex.ahmedmarzoukapp.domain.toYearMoDay
import com.dordevex.ahmedmarzoukapp.domain.userPhoneNumber
import com.dordevex.ahmedmarzoukapp.domain.versionToNumericalVal
import com.dordevex.ahmedmarzoukapp.entities.BookSlot
import com.dordevex.ahmedmarzoukapp.entities.BookSlotState
import com.dordevex.ahmedmarzoukapp.entities.CreateUserRequest
import com.dordevex.ahmedmarzoukapp.entities.UpdateStates
import com.dordevex.ahmedmarzoukapp.entities.UserResponse
import com.dordevex.ahmedmarzoukapp.presentation.behaviour.LocalCacheImpl
import com.dordevex.ahmedmarzoukapp.presentation.booking.sort
import java.io.IOException
import java.util.Calendar
import java.util.GregorianCalendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the screens rest on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Test
    fun updateStateComparesVersionsAndForceWins() {
        // Force wins whenever its version is above the current one, whatever the recommended
        // version says.
        assertEquals(UpdateStates.ForceUpdate, getUpdateState("2.2.0", "3.0.0", "2.1.0"))
        assertEquals(UpdateStates.RecommendUpdate, getUpdateState("2.1.0", "2.1.1", "2.1.0"))
        assertEquals(UpdateStates.UpToDate, getUpdateState("2.0.9", "2.1.0", "2.1.0"))
        // Null versions count as 0, so nothing is above the current version.
        assertEquals(UpdateStates.UpToDate, getUpdateState(null, null, "2.1.0"))
        // 2.0.0 is 2.0 and 1.10.0 is 1.010, so force applies even though 10 is greater than 0 in
        // the middle part.
        assertEquals(UpdateStates.ForceUpdate, getUpdateState("2.0.0", null, "1.10.0"))
        assertEquals(0.0, versionToNumericalVal(null), 0.0)
        // Each later part is divided by a further 1000: 1 + 2/1000 + 3/1000000 = 1.002003.
        assertEquals(1.002003, versionToNumericalVal("1.2.3"), 1e-9)
        // A part that is not a number counts as 0, giving 1 + 0 + 0.000003.
        assertEquals(1.000003, versionToNumericalVal("1.x.3"), 1e-9)
    }

    @Test
    fun datesFormatAsYearMonthDay() {
        // Calendar months start at zero, so JANUARY with day 31 formats as 2020-01-31.
        assertEquals("2020-01-31", GregorianCalendar(2020, Calendar.JANUARY, 31).time.toYearMoDay())
    }

    @Test
    fun slotsAreOrderedByNumberWithStatesAndPlaceholders() {
        val slots = listOf(
            BookSlot("Mona", "3", "leaved"), BookSlot("", "0", ""), BookSlot("Sara", "1", "done"),
            BookSlot("Nour", "9", ""), BookSlot("Heba", "4", "")
        ).sort()
        // Each slot lands at index number minus one in a list as long as the input: Sara 1, Mona 3
        // and Heba 4 fill places 1, 3 and 4, Nour's 9 is past the five places and is dropped, and
        // places 2 and 5 are left as empty entries.
        assertEquals(listOf("Sara", "", "Mona", "Heba", ""), slots.map { it.name })
        // The state done becomes CurrentIn, leaved becomes Entred, a blank state on a named slot
        // becomes UpComming, and empty places become Empty.
        assertEquals(
            listOf(BookSlotState.CurrentIn, BookSlotState.Empty, BookSlotState.Entred, BookSlotState.UpComming, BookSlotState.Empty),
            slots.map { it.state }
        )
        // Empty places carry the number 0, not their position.
        assertEquals("0", slots[1].number)
    }

    @Test
    fun phoneNumbersAreElevenDigitsStartingWith01() {
        // Exactly eleven digits beginning 01 pass; ten or twelve digits, a 02 prefix or a letter
        // all fail.
        assertTrue("01012345678".isValidPhoneNumber())
        assertFalse("0101234567".isValidPhoneNumber())
        assertFalse("010123456789".isValidPhoneNumber())
        assertFalse("02012345678".isValidPhoneNumber())
        assertFalse("0101234567a".isValidPhoneNumber())
    }

    @Test
    fun userCacheSavesChecksAndClears() {
        // A separate preferences file named test, apart from the activity preferences the app
        // uses.
        val cache = LocalCacheImpl(RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE))
        // An empty cache has no user and reads the phone number as empty.
        assertFalse(UserResponse.hasUser(cache))
        assertEquals("", UserResponse.userPhoneNumber(cache))

        UserResponse(mobile = "01000000004", patientName = "Heba", clinic = "c", city = "c", job = "j", patientType = "M", date = "d", patientId = "4")
            .save(cache)
        assertTrue(UserResponse.hasUser(cache))
        assertEquals("01000000004", UserResponse.userPhoneNumber(cache))

        // clear removes the saved fields, id included, so reads fall back to null.
        UserResponse.clear(cache)
        assertFalse(UserResponse.hasUser(cache))
        assertEquals(null, cache.getString("id"))

        // Saving a CreateUserRequest also counts as a user, and the job it lacks is stored as a
        // single space.
        CreateUserRequest(phoneNumber = "01011112222", patientType = "M", city = "c", clinic = "c", userName = "Dina").save(cache)
        assertTrue(UserResponse.hasUser(cache))
        assertEquals(" ", cache.getString("job"))
    }

    @Test
    fun errorsMapToAppErrors() {
        // An AppError passes through as the same object, an IOException becomes the network error,
        // and any other throwable is thrown unchanged.
        val known = AppError(R.string.create_account_failed)
        assertSame(known, known.toAppError())
        assertEquals(R.string.network_error, IOException().toAppError().code)
        val other = IllegalStateException()
        assertSame(other, runCatching { other.toAppError() }.exceptionOrNull())
    }
}
