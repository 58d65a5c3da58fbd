/*
 * Builds the home screen. It inflates the layout, loads a drawable into each image view, logs the
 * screen, and then gives each button a click listener. The booking button checks for a cached user
 * and opens either the booking or the login destination. The two clinic buttons open a bottom
 * sheet. The social buttons first try the native app and fall back to a browser URL if starting it
 * throws. Each listener records an analytics action, and `onDestroy` flushes analytics.
 */
package com.dordevex.ahmedmarzoukapp.presentation.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.android.gms.maps.model.LatLng
import com.dordevex.ahmedmarzoukapp.R
import com.dordevex.ahmedmarzoukapp.domain.hasUser
import com.dordevex.ahmedmarzoukapp.entities.UserResponse
import com.dordevex.ahmedmarzoukapp.frameworks.analytical.manager.flush
import com.dordevex.ahmedmarzoukapp.frameworks.analytical.manager.logAction
import com.dordevex.ahmedmarzoukapp.frameworks.analytical.manager.logScreen
import com.dordevex.ahmedmarzoukapp.presentation.behaviour.LocalCacheImpl
import com.dordevex.ahmedmarzoukapp.presentation.behaviour.getPrefrences
import com.dordevex.ahmedmarzoukapp.presentation.extensions.loadImage
import com.dordevex.ahmedmarzoukapp.presentation.sheets.ClinicBottomSheet
import kotlinx.android.synthetic.main.fragment_main.*

class MainFragment : Fragment() {


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passing `attachToRoot` as false returns the bare view, because the fragment manager
        // attaches it to the container itself.
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The synthetic view properties resolve against the created view, so this image loading
        // has to run here and not in `onCreateView`.
        cover.loadImage(drawable = R.drawable.cover)
        pregnancyLogo.loadImage(drawable = R.drawable.ic_pregnancy)
        reviewsBtn.loadImage(drawable = R.drawable.ic_reviews)
        bookingIcn.loadImage(drawable = R.drawable.ic_booking)
        nasrCityBtn.loadImage(drawable = R.drawable.ic_nasr_city)
        _5thClinic.loadImage(drawable = R.drawable.ic_5th_settlemtn)

        logScreen("MainFragment")

        bookingIcn.setOnClickListener {
            logAction("MainScreen booking clicked")

            // Wraps the fragment's preferences in `LocalCacheImpl` and asks
            // `UserResponse.hasUser`. A true result goes to booking and a false result goes to
            // login, so booking is only reached with a cached user.
            if (UserResponse.hasUser(LocalCacheImpl(getPrefrences()))) {
                findNavController().navigate(R.id.booking_screen)
                logAction("MainScreen number cached and go to booking screen")
            } else {
                findNavController().navigate(R.id.login_screen)
                logAction("MainScreen number not cached and go to login screen")
            }

        }

        nasrCityBtn.setOnClickListener {
            logAction("MainScreen nasr city clinic sheet")

            // Each click builds a new sheet from this clinic's title, coordinates and phone
            // number. It is shown on `childFragmentManager`, so its lifetime follows this
            // fragment.
            ClinicBottomSheet(
                dialogTitle = getString(R.string.nasr_city_clinic),
                latLng = LatLng(30.0561994, 31.3612303),
                phoneNumber = "01000000001"
            ).show(childFragmentManager, "sheet")
        }

        _5thClinic.setOnClickListener {
            logAction("MainScreen 5th clinic sheet")

            // Uses the same "sheet" tag as the other clinic sheet and differs only in its title,
            // coordinates and phone number.
            ClinicBottomSheet(
                dialogTitle = getString(R.string._5th_settlement),
                latLng = LatLng(30.0033094, 31.4192153),
                phoneNumber = "01000000002"
            ).show(childFragmentManager, "sheet")
        }


        pregnancyLogo.setOnClickListener {
            logAction("MainScreen pregnancy tips screen click")

            findNavController().navigate(R.id.pregnancy_tips_screen)
        }

        instagramBtn.setOnClickListener {

            logAction("MainScreen instagram click")

            val uri = Uri.parse("https://www.instagram.com/sample.clinic/")
            val instagramIntent = Intent(Intent.ACTION_VIEW, uri)

            // Restricting the intent to the Instagram package makes `startActivity` throw when
            // that app can't handle it. The catch then reopens the same profile URL with no
            // package, so any browser can take it.
            instagramIntent.setPackage("com.instagram.android")

            try {
                logAction("MainScreen instagram app opened")
                startActivity(instagramIntent)
            } catch (e: Throwable) {
                logAction("MainScreen instagram opened in browser")
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/sample.clinic/")))
            }
        }

        websiteBtn.setOnClickListener {

            logAction("MainScreen website clicked")

            // No package is set here, so the system picks whichever app handles the URL and no
            // fallback is needed.
            startActivity(Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("https://clinic.example")
            })

        }

        facebookBtn.setOnClickListener {

            logAction("MainScreen facebook clicked")

            try {
                startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("fb://page/100000000000001")).apply {
                    setPackage("com.facebook.katana")
                })
                logAction("MainScreen facebook opened in app")

            }
            catch (e: Throwable){
                startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/SampleClinic/")))
                logAction("MainScreen facebook opened in browser")

            }

        }

        reviewsBtn.setOnClickListener {

            logAction("MainScreen reviews clicked")

            try {
                // Follows the same app-then-browser pattern as the Facebook page, pointing at a
                // group instead.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("fb://group/100000000000002")).apply {
                    setPackage("com.facebook.katana")
                })
                logAction("MainScreen reviews opened in facebook app")
            }
            catch (e: Throwable){
                startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/groups/100000000000002/?source_id=100000000000001")))
                logAction("MainScreen reviews opened in browser")
            }
        }

    }

    override fun onDestroy() {
        // Flushes analytics before the superclass teardown, so the actions logged by the listeners
        // above are handed off once the fragment is destroyed.
        flush()
        super.onDestroy()
    }


}
