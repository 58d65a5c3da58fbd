/*
 * Shows a clinic in a bottom sheet: its name as the title, a map centred on its coordinates with a
 * marker, and buttons that open the phone dialer or a geo link. The name, coordinates and phone
 * number arrive only through the constructor, and onViewCreated checks them before anything else,
 * so a sheet built with the defaults closes itself at once. Screen views and button taps go to the
 * analytics helpers, which are flushed when the fragment is destroyed.
 */
package com.dordevex.ahmedmarzoukapp.presentation.sheets

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dordevex.ahmedmarzoukapp.R
import com.dordevex.ahmedmarzoukapp.frameworks.analytical.manager.flush
import com.dordevex.ahmedmarzoukapp.frameworks.analytical.manager.logAction
import com.dordevex.ahmedmarzoukapp.frameworks.analytical.manager.logScreen
import java.util.Locale

class ClinicBottomSheet(
    private val dialogTitle: String = "",
    private val latLng: LatLng = LatLng(0.0, 0.0),
    private val phoneNumber: String = ""
) : BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A zero in either coordinate counts as unset, so a point on the equator or the prime
        // meridian, such as latitude 0.0 with longitude 31.2, also closes the sheet.
        if (dialogTitle.isEmpty() || phoneNumber.isEmpty() || latLng.latitude == 0.0 || latLng.longitude == 0.0) {
            dismiss()  // dismiss the bottom sheet if any field is unset
            return
        }

        logScreen(this, "Clinic Bottom Sheet for $dialogTitle")

        val mapView = requireView().findViewById<MapView>(R.id.mapView)
        // The MapView needs its lifecycle calls forwarded by hand; without onCreate and onResume
        // the map never draws, and without onPause and onDestroy it is never released.
        mapView.onCreate(savedInstanceState)
        // onResume follows straight after onCreate, so the map stays live for as long as the view
        // exists; the observer below is the only place it is paused.
        mapView.onResume()
        // Released with the sheet's view
        viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                mapView.onPause()
                mapView.onDestroy()
            }
        })
        // Mark the clinic on the map and move the camera to it
        mapView.getMapAsync { googleMap ->
            googleMap.addMarker(MarkerOptions().position(latLng).title(dialogTitle))
            googleMap.animateCamera(
                CameraUpdateFactory.newCameraPosition(
                    CameraPosition.Builder().target(latLng).zoom(16f).build()
                )
            )
        }


        requireView().findViewById<TextView>(R.id.title).text = dialogTitle

        // Set click listener for the "Make Call" button
        requireView().findViewById<Button>(R.id.makeCallBtn).setOnClickListener {
            logAction(this, "Clinic Bottom Sheet make call button for $phoneNumber")
            // ACTION_DIAL only opens the dialer with the number filled in, so the user still
            // confirms the call and no call permission is needed.
            val dialIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
            startActivity(dialIntent)
        }

        // Set click listener for the "Navigate" button
        requireView().findViewById<Button>(R.id.navigateBtn).setOnClickListener {
            logAction(this, "Clinic Bottom Sheet make navigate for $dialogTitle")
            // Locale.ENGLISH keeps a dot as the decimal mark; %f gives six decimals, so 30.0444,
            // 31.2357 becomes geo:30.044400,31.235700, where other locales could write a comma
            // instead.
            val gmmIntentUri = Uri.parse(
                String.format(
                    Locale.ENGLISH,
                    "geo:%f,%f",
                    latLng.latitude,
                    latLng.longitude
                )
            )
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            startActivity(mapIntent)
        }
    }

    override fun onDestroy() {
        // Flushing before super sends any analytics events this sheet still has queued.
        flush(this)
        super.onDestroy()
    }
}
