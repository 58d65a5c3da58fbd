/*
 * Collects a patient's mobile number, name, occupation, clinic and location, checks them, and
 * passes a CreateUserRequest to CreateAccountViewModel when the create button is pressed. The
 * fragment then reacts to the view model's screen states. Loading swaps the form for a loader by
 * animation. Success saves a request into preference-backed local cache and navigates to the
 * booking screen. Failed restores the form before showing an error dialog. The first entry of each
 * spinner list is a placeholder, and validation treats it as "nothing chosen".
 */
package com.dordevex.ahmedmarzoukapp.presentation.create_account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.afollestad.materialdialogs.MaterialDialog
import com.github.florent37.kotlin.pleaseanimate.please
import com.dordevex.ahmedmarzoukapp.R
import com.dordevex.ahmedmarzoukapp.domain.isValidPhoneNumber
import com.dordevex.ahmedmarzoukapp.domain.save
import com.dordevex.ahmedmarzoukapp.entities.CreateUserRequest
import com.dordevex.ahmedmarzoukapp.presentation.behaviour.BaseViewModelFactory
import com.dordevex.ahmedmarzoukapp.presentation.behaviour.LocalCacheImpl
import com.dordevex.ahmedmarzoukapp.presentation.behaviour.getPrefrences
import com.dordevex.ahmedmarzoukapp.presentation.behaviour.observe
import com.dordevex.ahmedmarzoukapp.presentation.extensions.defaultAdapterWith
import com.dordevex.ahmedmarzoukapp.presentation.extensions.gone
import com.dordevex.ahmedmarzoukapp.presentation.extensions.hide
import com.dordevex.ahmedmarzoukapp.presentation.extensions.loadImage
import com.dordevex.ahmedmarzoukapp.presentation.extensions.show
import kotlinx.android.synthetic.main.fragment_create_account.*
import kotlinx.android.synthetic.main.fragment_create_account.view.*

class CreateAccountFragment : Fragment() {

    // The placeholders come first in their spinner lists, and validateData compares the selected
    // text against them to detect that no real choice was made.
    private val clinicHolder by lazy { getString(R.string.clinic) }
    private val locationHolder by lazy { getString(R.string.location) }

    // The selected entry's display text is what gets sent as the city, so these strings double as
    // request values.
    private val locationsList by lazy {
        listOf(
            locationHolder,
            getString(R.string.heliopolis),
            getString(R.string.nasr_city),
            getString(R.string.new_cairo),
            getString(R.string.el_shrouck),
            getString(R.string.el_rehab),
            getString(R.string.future_city),
            getString(R.string.madenity),
            getString(R.string.shubra),
            getString(R.string.october),
            getString(R.string.zayed),
            getString(R.string.el_mohandsen),
            getString(R.string.downtown),
            getString(R.string.dokki),
            getString(R.string.other)
        )
    }

    // As with locations, index 0 is the placeholder, and the clinic name sent is the entry's text.
    private val clinicsList by lazy {
        listOf(
            clinicHolder,
            getString(R.string.nasr_city),
            getString(R.string._5th_settlement)
        )
    }

    // Lazy, so the view model is built on first use, which here is after the view exists; the
    // factory wires it to a LocalCacheImpl over getPrefrences(), and ViewModelProvider hands back
    // the same instance on later lookups in this fragment's scope.
    private val viewModel by lazy {
        ViewModelProvider(
            this, BaseViewModelFactory {
                CreateAccountViewModel(LocalCacheImpl(getPrefrences()))
            }
        ).get(CreateAccountViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_create_account, container, false)
        // The inflated view is used directly because the fragment's synthetic accessors resolve
        // through getView(), which is still null until this method returns.
        view.bgImageView.loadImage(R.drawable.bg)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        toolbarTitle.text = getString(R.string.booking_title)
        toolbarBack.setOnClickListener { findNavController().popBackStack() }
        toolbarRightAction.hide()

        clicnicSpinner.defaultAdapterWith(clinicsList)
        locationSpinner.defaultAdapterWith(locationsList)

        // A request is sent only when validateData passes; patientType is fixed to "M".
        createButton.setOnClickListener {
            if (validateData()) {
                viewModel.createAccount(
                    CreateUserRequest(
                        userName = nameEditText.text.toString(),
                        phoneNumber = mobileNumberEditText.text.toString(),
                        patientType = "M",
                        city = locationSpinner.selectedItem.toString(),
                        clinic = clicnicSpinner.selectedItem.toString(),
                        job = occupationEditText.text.toString()
                    )
                )
            }
        }

        // Every state emitted by the view model is routed to onStateChanged.
        observe(viewModel.screenStates, ::onStateChanged)
    }

    private fun onStateChanged(state: CreateAccountStates) {
        when (state) {
            is CreateAccountStates.Loading -> {
                showLoading()
            }
            is CreateAccountStates.Success -> {
                // The saved request is rebuilt from whatever the fields and spinners hold at
                // success time, not taken from the object sent to createAccount; saving happens
                // before the hide animation, and navigation waits for it to finish.
                CreateUserRequest(
                    userName = nameEditText.text.toString(),
                    phoneNumber = mobileNumberEditText.text.toString(),
                    patientType = "M",
                    city = locationSpinner.selectedItem.toString(),
                    clinic = clicnicSpinner.selectedItem.toString(),
                    job = occupationEditText.text.toString()
                ).save(LocalCacheImpl(getPrefrences()))
                hideLoading { findNavController().navigate(R.id.booking_screen) }
            }
            is CreateAccountStates.Failed -> {
                // The dialog appears only after the form has faded back in.
                hideLoading { showErrorMessage(state.errorMessage) }
            }
        }
    }


    private fun showLoading() {
        // Two 300 ms stages: all form views become invisible, then the loader becomes visible; the
        // end action also calls show on it through a safe call.
        please(300) {
            animate(view = mobileNumberEditText).toBe { invisible() }
            animate(view = nameEditText).toBe { invisible() }
            animate(view = clicnicSpinner).toBe { invisible() }
            animate(view = locationSpinner).toBe { invisible() }
            animate(view = createButton).toBe { invisible() }
            animate(view = occupationEditText).toBe { invisible() }
        }.thenCouldYou {
            animate(view = loader).toBe { visible() }
        }.withEndAction { loader?.show() }.start()
    }

    // Mirror of showLoading; endAction runs after both stages, so navigation or an error dialog
    // waits until the form is back and the loader has been set gone.
    private fun hideLoading(endAction: () -> Unit = {}) {
        please(300) {
            animate(view = loader).toBe { invisible() }
        }.thenCouldYou {
            animate(view = mobileNumberEditText).toBe { visible() }
            animate(view = nameEditText).toBe { visible() }
            animate(view = clicnicSpinner).toBe { visible() }
            animate(view = locationSpinner).toBe { visible() }
            animate(view = createButton).toBe { visible() }
            animate(view = occupationEditText).toBe { visible() }
        }.withEndAction {
            loader.gone()
            endAction()
        }.start()
    }

    // Checks stop at the first failure, each showing one dialog, in this order: empty phone,
    // invalid phone, empty name, clinic placeholder, location placeholder. Occupation is never
    // checked and may be sent empty. For example, a phone of "   " trims to empty and yields
    // please_enter_mobile_number with false.
    private fun validateData(): Boolean {
        if (mobileNumberEditText.text.trim().isEmpty()) {
            showErrorMessage(R.string.please_enter_mobile_number)
            return false
        }
        if (!mobileNumberEditText.text.toString().isValidPhoneNumber()) {
            showErrorMessage(R.string.please_enter_valid_mobile_number)
            return false
        }
        if (nameEditText.text.trim().isEmpty()) {
            showErrorMessage(R.string.please_enter_your_name)
            return false
        }
        if (clicnicSpinner.selectedItem.toString() == clinicHolder) {
            showErrorMessage(R.string.please_select_clinic)
            return false
        }

        if (locationSpinner.selectedItem.toString() == locationHolder) {
            showErrorMessage(R.string.please_select_your_location)
            return false
        }
        return true
    }

    private fun showErrorMessage(messageID: Int) {
        // With no context, as when detached, no dialog is shown.
        context?.let {
            MaterialDialog(it).run {
                title(R.string.error)
                message(messageID)
                // The positive button only closes the dialog; no other action follows.
                positiveButton(R.string.ok) { dismiss() }
                show()
            }
        }
    }
}
