/*
 * Runs each user journey end to end under Robolectric against one stub ClinicServer per class, and
 * that server also serves the Remote Config file. Each test launches a fresh MainActivity, moves
 * through destinations with screen, click and waitFor, and checks dialogs with dialogShowing.
 * Results are read from three places: the activity starts the app requested (taken from
 * Robolectric's shadow application), the records the server kept, and the preferences the app
 * wrote. The update test edits the served config file and restores it at its end.
 */
package com.dordevex.ahmedmarzoukapp

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.dordevex.ahmedmarzoukapp.domain.save
import com.dordevex.ahmedmarzoukapp.entities.UserResponse
import com.dordevex.ahmedmarzoukapp.presentation.behaviour.LocalCacheImpl
import com.dordevex.ahmedmarzoukapp.presentation.login.LoginStates
import com.dordevex.ahmedmarzoukapp.presentation.login.LoginViewModel
import com.dordevex.ahmedmarzoukapp.presentation.sheets.ClinicBottomSheet
import com.dordevex.ahmedmarzoukapp.stubserver.ClinicServer
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.gson.JsonParser
import java.time.Duration
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Each thing the app offers, run as a user would, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class JourneyTest {
    companion object {
        /**
         * A single server instance serves every test in the class, so anything it records builds
         * up across the tests.
         */
        private lateinit var server: ClinicServer

        // Before the App starts, so its Remote Config fetch reaches the server
        @BeforeClass @JvmStatic
        fun startClinicServer() { server = startServer() }

        @AfterClass @JvmStatic
        fun stopClinicServer() = server.stop()
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so the nav host and
     * its first destination exist when this returns.
     */
    private fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Home is reached only through the splash language choice; choosing English opens it, and the
     * home fragment is returned once its view is up.
     */
    private fun home(activity: MainActivity) = activity.run {
        screen(R.id.splash_screen).click(R.id.englishLang)
        screen(R.id.homeFragment)
    }

    /**
     * Writes a user straight into the activity's own preferences, which is the store getPrefrences
     * reads, so booking sees a signed-in number without going through login.
     */
    private fun MainActivity.cacheUser(mobile: String) =
        UserResponse(mobile = mobile, patientName = "Patient", clinic = "c", city = "c", job = "j", patientType = "M", date = "d")
            .save(LocalCacheImpl(getPreferences(Context.MODE_PRIVATE)))

    /**
     * Takes the oldest activity start the app requested, or null when none is queued; each call
     * consumes one, so a test reads it right after the click that fired it.
     */
    private fun nextIntent(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun startShowsTheSplashScreenWithFetchedRemoteConfig() {
        val splash = launch().screen(R.id.splash_screen).requireView()
        // The logo is set asynchronously, so the test waits for it instead of checking at once.
        waitFor("the logo") { splash.findViewById<ImageView>(R.id.logoImage).drawable != null }
        assertTrue(splash.texts().contains("English"))
        // Fetched values take effect only after activation, so the test waits until a value from
        // the served file shows through.
        waitFor("the fetched values to be active") { Firebase.remoteConfig.getString("_1to8_en").contains("4:30") }
        // Activation keeps the in-app defaults for keys the fetched file lacks.
        assertEquals("the default of a value the server leaves out", "2.1.0", Firebase.remoteConfig.getString("recommended_update_version"))
    }

    @Test
    fun updateCheckForcesOrRecommendsAnUpdateOnTheNextLaunch() {
        // The untouched file is kept so the last line can restore what the other tests expect.
        val shipped = remoteConfigFile.readText()
        // Rewrites the two version keys in the served JSON, runs App.onCreate again so the app
        // fetches anew, waits for the new force value to be active, and then launches a fresh
        // activity that makes the check.
        fun relaunchWith(force: String, recommended: String): MainActivity {
            remoteConfigFile.writeText(JsonParser.parseString(shipped).asJsonObject.apply {
                addProperty("force_update_version", force)
                addProperty("recommended_update_version", recommended)
            }.toString())
            Thread.sleep(1_100) // the app allows one fetch a second
            (RuntimeEnvironment.getApplication() as App).onCreate()
            waitFor("the new values") { Firebase.remoteConfig.getString("force_update_version") == force }
            return launch()
        }
        // Force 2.2.0 is above the running version, so the forced dialog shows even though a
        // recommended version is also set, matching getUpdateState in RulesTest.
        var activity = relaunchWith(force = "2.2.0", recommended = "3.0.0")
        val forced = dialogShowing(activity.getString(R.string.forceUpdateMessage)) as MaterialDialog
        // The positive button opens this package's store page through a market: link, and the
        // dialog stays up afterward.
        forced.getActionButton(WhichButton.POSITIVE).performClick()
        assertEquals("market://details?id=${activity.packageName}", nextIntent()!!.dataString)
        assertTrue("the forced dialog stays", forced.isShowing)

        // With a current version of 2.1.0, as in RulesTest, force 2.1.0 does not force, but 2.1.1
        // is newer, so only the recommendation shows.
        activity = relaunchWith(force = "2.1.0", recommended = "2.1.1")
        val recommended = dialogShowing(activity.getString(R.string.recommendedUpdateMessage)) as MaterialDialog
        // The negative button dismisses the dialog and starts nothing, which the empty intent
        // queue confirms.
        recommended.getActionButton(WhichButton.NEGATIVE).performClick()
        assertFalse(recommended.isShowing)
        assertNull(nextIntent())
        remoteConfigFile.writeText(shipped)
    }

    @Test
    fun choosingArabicSetsTheLocaleAndOpensHome() {
        val activity = launch()
        activity.screen(R.id.splash_screen).click(R.id.arabicLang)
        activity.screen(R.id.homeFragment)
        // The language choice is saved as lang in the app-wide preferences named app, not in the
        // activity preferences that hold the user.
        assertEquals("ar", activity.getSharedPreferences("app", Context.MODE_PRIVATE).getString("lang", null))
        // The activity's resources switch to the Arabic locale right away.
        assertEquals("ar", activity.resources.configuration.locales[0].language)
    }

    @Test
    fun homeOpensTheLinksAndSendsBookingToLoginWithoutAUser() {
        val activity = launch()
        val home = home(activity)
        // The Instagram link is aimed at the Instagram app by package; the website gets a plain
        // https URI, and Facebook gets fb: URIs for a page and a group.
        home.click(R.id.instagramBtn)
        nextIntent()!!.let {
            assertEquals("com.instagram.android", it.`package`)
            assertEquals("https://www.instagram.com/sample.clinic/", it.dataString)
        }
        home.click(R.id.websiteBtn)
        assertEquals("https://clinic.example", nextIntent()!!.dataString)
        home.click(R.id.facebookBtn)
        assertEquals("fb://page/100000000000001", nextIntent()!!.dataString)
        home.click(R.id.reviewsBtn)
        assertEquals("fb://group/100000000000002", nextIntent()!!.dataString)
        // With no cached user, the booking icon leads to login.
        home.click(R.id.bookingIcn)
        activity.screen(R.id.login_screen)
    }

    @Test
    fun clinicSheetShowsItsTitleAndCallsAndNavigates() {
        val activity = launch()
        val home = home(activity)
        home.click(R.id.nasrCityBtn)
        // The sheet is added to home's child fragment manager under the tag sheet, and its view
        // exists only after that transaction runs, hence the wait.
        waitFor("the sheet") { home.childFragmentManager.findFragmentByTag("sheet")?.view != null }
        val sheet = home.childFragmentManager.findFragmentByTag("sheet") as ClinicBottomSheet
        assertEquals(activity.getString(R.string.nasr_city_clinic), sheet.requireView().findViewById<TextView>(R.id.title).text)
        // Calling uses ACTION_DIAL, which opens the dialer with the number filled in and needs no
        // call permission.
        sheet.click(R.id.makeCallBtn)
        nextIntent()!!.let {
            assertEquals(Intent.ACTION_DIAL, it.action)
            assertEquals("tel:01000000001", it.dataString)
        }
        // Navigation sends a geo: URI with the clinic's coordinates.
        sheet.click(R.id.navigateBtn)
        assertEquals("geo:30.056199,31.361230", nextIntent()!!.dataString)
    }

    @Test
    fun loginRejectsABadNumberOffersAccountCreationAndLogsIn() {
        val activity = launch()
        home(activity).click(R.id.bookingIcn)
        val login = activity.screen(R.id.login_screen)
        val number = login.requireView().findViewById<EditText>(R.id.phoneNumberEditText)

        // A four-digit number fails the eleven-digit rule, and the invalid-number dialog shows.
        number.setText("0100")
        login.click(R.id.loginBtn)
        dialogShowing(activity.getString(R.string.invlid_phone_number)).dismiss()

        // A well-formed number the server does not know gives the not-registered dialog, and its
        // positive button opens account creation.
        number.setText("01099999999")
        login.click(R.id.loginBtn)
        (dialogShowing(activity.getString(R.string.error_not_registered)) as MaterialDialog)
            .getActionButton(WhichButton.POSITIVE).performClick()
        activity.screen(R.id.create_account_screen)
        // Going back returns to login, where a known number opens booking and caches the patient's
        // name.
        activity.onBackPressed()

        val again = activity.screen(R.id.login_screen)
        again.requireView().findViewById<EditText>(R.id.phoneNumberEditText).setText("01000000004")
        again.click(R.id.loginBtn)
        activity.screen(R.id.booking_screen)
        assertEquals("Heba Samir", activity.getPreferences(Context.MODE_PRIVATE).getString("userName", null))
    }

    @Test
    fun leavingLoginAsItSucceedsKeepsTheUserWhereTheyWent() {
        val activity = launch()
        home(activity).click(R.id.bookingIcn)
        val login = activity.screen(R.id.login_screen)
        login.requireView().findViewById<EditText>(R.id.phoneNumberEditText).setText("01000000004")
        // Back is pressed as the answer comes, while the form is still fading back in
        ViewModelProvider(login).get(LoginViewModel::class.java).screenStates
            .observeForever { if (it is LoginStates.Success) activity.onBackPressed() }
        // The observer registered above presses back when the Success state arrives, so login is
        // left before it can navigate on its own.
        login.click(R.id.loginBtn)
        activity.screen(R.id.homeFragment)
        // Runs the main looper one more second so that delayed work posted by login gets its turn;
        // home must still be the current destination.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(R.id.homeFragment, activity.navController.currentDestination?.id)
    }

    @Test
    fun createAccountChecksTheFormThenRegisters() {
        val activity = launch()
        home(activity).click(R.id.bookingIcn)
        activity.screen(R.id.login_screen).click(R.id.createButton)
        val form = activity.screen(R.id.create_account_screen)
        // An empty form is refused with the mobile-number message.
        form.click(R.id.createButton)
        dialogShowing(activity.getString(R.string.please_enter_mobile_number)).dismiss()

        form.requireView().run {
            findViewById<EditText>(R.id.mobileNumberEditText).setText("01011112222")
            findViewById<EditText>(R.id.nameEditText).setText("Dina Fathy")
            findViewById<EditText>(R.id.occupationEditText).setText("Nurse")
            // Clinic index 2 and location index 1 are selected; the assertions below show what the
            // server receives for each.
            findViewById<Spinner>(R.id.clicnicSpinner).setSelection(2)
            findViewById<Spinner>(R.id.locationSpinner).setSelection(1)
        }
        form.click(R.id.createButton)
        activity.screen(R.id.booking_screen)
        val user = server.users().single { it.mobile == "01011112222" }
        // Location 1 is stored as Heliopolis, and the clinic is stored as the text of the
        // 5th-settlement string resource.
        assertEquals(listOf("Dina Fathy", "Heliopolis", "Nurse"), listOf(user.name, user.city, user.job))
        assertEquals(activity.getString(R.string._5th_settlement), user.clinic)
    }

    @Test
    fun bookingShowsWhoCannotBookAndBooksAFreeSlot() {
        val activity = launch()
        activity.cacheUser("01000000003") // already holds slot 3 today
        home(activity).click(R.id.bookingIcn)
        val refused = activity.screen(R.id.booking_screen).requireView()
        // A number that already holds a slot is refused: the not-able message shows, and the
        // action button changes to contact us.
        waitFor("the not-eligible message") { refused.findViewById<TextView>(R.id.cantBookTextView).text == activity.getString(R.string.not_able_to_book) }
        assertEquals(activity.getString(R.string.contact_us), refused.findViewById<TextView>(R.id.actionButton).text)
        activity.onBackPressed()

        // Replaces the cached user with a number that is free to book.
        activity.cacheUser("01000000005")
        activity.screen(R.id.homeFragment).click(R.id.bookingIcn)
        val booking = activity.screen(R.id.booking_screen)
        val slots = booking.requireView().findViewById<RecyclerView>(R.id.slotsRecycler)
        // Waits for all 36 slots and for position 4 to be bound, since its view holder exists only
        // once the list has laid it out.
        waitFor("the slots") { slots.adapter?.itemCount == 36 && slots.findViewHolderForAdapterPosition(4) != null }
        booking.click(R.id.actionButton)
        // Pressing book before a slot is chosen shows this dialog.
        dialogShowing(activity.getString(R.string.select_slot_first)).dismiss()

        // Adapter position 4 is booked as slot 5, which the final assertion checks.
        slots.findViewHolderForAdapterPosition(4)!!.itemView.findViewById<android.view.View>(R.id.slotContainer).performClick()
        // Choosing the slot shows the message read from the Remote Config key _1to8_en.
        assertEquals(Firebase.remoteConfig.getString("_1to8_en"),
            booking.requireView().findViewById<TextView>(R.id.timeMessageTextView).text)
        booking.click(R.id.actionButton)
        // The action opens a booking-type sheet as the booking screen's only child fragment, and
        // single() below fails if more than one is present.
        waitFor("the booking type sheet") { booking.childFragmentManager.fragments.any { it.view != null } }
        booking.childFragmentManager.fragments.single().click(R.id.bookingTypeBookNowButton)
        (dialogShowing(activity.getString(R.string.please_note)) as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        (dialogShowing(activity.getString(R.string.booking_success)) as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        // Confirming both dialogs books the slot and returns home.
        activity.screen(R.id.homeFragment)
        assertTrue(server.appointments().any { it.slot == 5 && it.phone == "01000000005" })
    }

    @Test
    fun signOutClearsTheUserAndGoesHome() {
        val activity = launch()
        activity.cacheUser("01000000001")
        home(activity).click(R.id.bookingIcn)
        // The toolbar's right action signs the user out and goes home; booking then leads to login
        // because the cached phone number is gone.
        activity.screen(R.id.booking_screen).click(R.id.toolbarRightAction)
        activity.screen(R.id.homeFragment).click(R.id.bookingIcn)
        activity.screen(R.id.login_screen)
        assertNull(activity.getPreferences(Context.MODE_PRIVATE).getString("phoneNumber", null))
    }

    @Test
    fun pregnancyTipsListsNineTips() {
        val activity = launch()
        home(activity).click(R.id.pregnancyLogo)
        val list = activity.screen(R.id.pregnancy_tips_screen).requireView().findViewById<RecyclerView>(R.id.pregnancyTipsRecyclerView)
        waitFor("the first tip") { list.findViewHolderForAdapterPosition(0) != null }
        // The list holds nine tips, and the first row's text begins with tip 1's title.
        assertEquals(9, list.adapter!!.itemCount)
        assertTrue(list.findViewHolderForAdapterPosition(0)!!.itemView.texts().startsWith(activity.getString(R.string.tip_1_title)))
    }

    @Test
    fun analyticsReachTheMixpanelServer() {
        // Events from earlier tests stay on the shared server, so only events after this count are
        // checked.
        val before = server.events().size
        val activity = launch()
        home(activity)
        activity.navController.popBackStack() // back to the splash screen; leaving home flushes
        // Delivery goes through Mixpanel's network queue, so the wait allows 30 seconds; the
        // expected entries are the two screen logs plus the splash language action.
        waitFor("the screens' events", 30_000) { server.events().drop(before).containsAll(listOf("Screen SplashFragment", "SplashFragment en", "Screen MainFragment")) }
    }
}
