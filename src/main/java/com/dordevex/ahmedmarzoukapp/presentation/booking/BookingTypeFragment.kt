/*
 * Shows a bottom sheet with two yes/no spinners, for first-time visit and pregnancy, and reports
 * both choices to the caller. onViewCreated fills both spinners from one adapter over the
 * localized options and wires the book-now button, which closes the sheet and passes the chosen
 * labels to onDone.
 */
package com.dordevex.ahmedmarzoukapp.presentation.booking

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dordevex.ahmedmarzoukapp.R

class BookingTypeFragment(
    private val onDone: (firstTime: String, hasPregnancy: String) -> Unit = { firstTime, isPregnant -> },
) : BottomSheetDialogFragment() {

    companion object

    // Lazy because getString needs the fragment attached to a context; the first read happens in
    // onViewCreated.
    private val options: List<String> by lazy { listOf(getString(R.string.yes), getString(R.string.no)) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_booking_type, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        context?.let{
            val adapter = ArrayAdapter(it,
                android.R.layout.simple_spinner_item,
                options)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            view.findViewById<Spinner>(R.id.pregnancySpinner)?.adapter = adapter
            view.findViewById<Spinner>(R.id.firstTimeVisitSpinner)?.adapter = adapter
            view.findViewById<Button>(R.id.bookingTypeBookNowButton)?.setOnClickListener {
                dismiss()
                // Spinner position indexes options directly, so position 0 yields the yes label
                // and 1 the no label; the callback receives labels, not booleans.
                val firstTime =
                    options[view.findViewById<Spinner>(R.id.firstTimeVisitSpinner)!!.selectedItemPosition]
                val hasPregnancy =
                    options[view.findViewById<Spinner>(R.id.pregnancySpinner)!!.selectedItemPosition]
                onDone(firstTime, hasPregnancy)
            }
        }




    }
}
