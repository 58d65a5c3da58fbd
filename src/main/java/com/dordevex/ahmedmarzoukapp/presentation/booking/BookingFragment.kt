/*
 * Runs a booking screen that renders each state emitted by BookingViewModel as a loader, a grid of
 * slots, an ineligibility notice with call options, an error dialog or a success dialog.
 * onViewCreated wires the toolbar and subscribes to screenStates, and onStart then asks the view
 * model for slots, so the observer is already in place when the first state arrives.
 * onStateChanged sends each state to a show method, and most of those change the layout inside a
 * chained 300 ms animation's end action. The chosen slot is kept in selectedSlot, which the
 * adapter callback sets and the confirmation dialog submits through addAppointment.
 */
package com.dordevex.ahmedmarzoukapp.presentation.booking

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.github.florent37.kotlin.pleaseanimate.please
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.jpardogo.android.googleprogressbar.library.GoogleProgressBar
import com.dordevex.ahmedmarzoukapp.R
import com.dordevex.ahmedmarzoukapp.domain.clear
import com.dordevex.ahmedmarzoukapp.entities.BookSlot
import com.dordevex.ahmedmarzoukapp.entities.UserResponse
import com.dordevex.ahmedmarzoukapp.frameworks.analytical.manager.flush
import com.dordevex.ahmedmarzoukapp.frameworks.analytical.manager.identifyUser
import com.dordevex.ahmedmarzoukapp.frameworks.analytical.manager.logAction
import com.dordevex.ahmedmarzoukapp.frameworks.analytical.manager.logScreen
import com.dordevex.ahmedmarzoukapp.presentation.behaviour.BaseViewModelFactory
import com.dordevex.ahmedmarzoukapp.presentation.behaviour.LocalCacheImpl
import com.dordevex.ahmedmarzoukapp.presentation.behaviour.getPrefrences
import com.dordevex.ahmedmarzoukapp.presentation.behaviour.observe
import com.dordevex.ahmedmarzoukapp.presentation.extensions.gone
import com.dordevex.ahmedmarzoukapp.presentation.extensions.loadImage
import com.dordevex.ahmedmarzoukapp.presentation.extensions.show

class BookingFragment : Fragment() {

    /**
     * Read once from the cached preferences on first access and possibly null; it serves only as
     * the analytics identity and as text in logged actions.
     */
    private val phoneNumber by lazy {
        LocalCacheImpl(getPrefrences()).getString("phoneNumber",null)
    }
    /**
     * ViewModelProvider scoped to this fragment returns the same BookingViewModel across view
     * recreation, so the factory lambda runs only when no instance exists yet.
     */
    private val viewModel by lazy {
        ViewModelProvider(
            this,
            BaseViewModelFactory {
                BookingViewModel(LocalCacheImpl(getPrefrences()))
            }
        ).get(BookingViewModel::class.java)
    }

    /**
     * Falls back to "en" when the context or the key is missing; being lazy, the first value read
     * is kept for the fragment's lifetime and is used as the suffix of the remote config keys.
     */
    private val lang by lazy {
        context?.getSharedPreferences("app", Context.MODE_PRIVATE)?.getString("lang", "en") ?: "en"
    }

    /**
     * -1 is the "nothing chosen" sentinel the Book Now button checks; any other value is the
     * adapter position reported by onSelectedSlotChanged.
     */
    private var selectedSlot = -1

    private val remoteConfig by lazy {
        Firebase.remoteConfig
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_booking, container, false)
        view.findViewById<ImageView>(R.id.bgImageView)
            .loadImage(R.drawable.bg)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // activate makes the most recently fetched remote config values visible to the getString
        // calls in onSelectedSlotChanged; it does not fetch by itself.
        remoteConfig.activate()
        logScreen("Booking screen")
        identifyUser(phoneNumber)
        view.findViewById<TextView>(R.id.toolbarTitle).text =
            getString(R.string.booking_title)
        view.findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            findNavController().popBackStack()
        }
        view.findViewById<TextView>(R.id.toolbarRightAction).apply {
            show()
            text = getString(R.string.signout)
            setOnClickListener {
                logAction("Sign out clicked")
                UserResponse.clear(LocalCacheImpl(getPrefrences()))
                // Pops back to homeFragment without removing it, so home ends up on top after the
                // stored user data is cleared.
                findNavController().popBackStack(R.id.homeFragment, false)
            }
        }
        // Hidden until a slot is picked, because its text depends on the selected position.
        view.findViewById<View>(R.id.timeMessageTextView).gone()
        observe(viewModel.screenStates, ::onStateChanged)
    }

    override fun onStart() {
        super.onStart()
        // Called on every start, so coming back to the screen reloads slots; showSlots then resets
        // the selection.
        viewModel.getBookingSlots()
    }

    private fun onStateChanged(state: BookingScreenStates) {
        // Error carries its own string resource, while BookingFailed always shows the generic
        // unexpected_error text; any other state is ignored.
        when (state) {
            is BookingScreenStates.Error -> showError(state.messageID)
            is BookingScreenStates.CanBook -> showSlots(state.slots)
            is BookingScreenStates.Loading -> showLoading()
            is BookingScreenStates.NotEligibleForBooking -> showNotEligible()
            is BookingScreenStates.BookingSccuess -> showBookingSuccess()
            is BookingScreenStates.HasBookingDay -> TODO()
            is BookingScreenStates.BookingFailed -> showError(R.string.unexpected_error)
            else -> {
            }
        }
    }

    private fun showBookingSuccess() {
        logAction("Booking success for $phoneNumber")
        context?.let {
            MaterialDialog(it).show {
                message(R.string.booking_success)
                positiveButton(R.string.ok) {
                    it.dismiss()
                    findNavController().popBackStack(R.id.homeFragment, false)
                }
            }
        }
    }

    private fun showNotEligible() {
        logAction("Booking  Not Eligible $phoneNumber")
        // The content is changed in hideLoading's end action, so it appears only after the loader
        // has faded out.
        hideLoading {
            view?.findViewById<TextView>(R.id.cantBookTextView)
                ?.text = getString(R.string.not_able_to_book)
            view?.findViewById<TextView>(R.id.cantBookTextView)?.show()
            view?.findViewById<TextView>(R.id.cantBookTextView)?.alpha = 1F
            // hideLoading's second step has just faded the grid in, so it is set to gone here and
            // the action button is given the contact role instead.
            view?.findViewById<RecyclerView>(R.id.slotsRecycler)?.gone()
            view?.findViewById<TextView>(R.id.timeMessageTextView)?.gone()
            view?.findViewById<TextView>(R.id.messageTextView)?.gone()
            view?.findViewById<Button>(R.id.actionButton)
                ?.text = getString(R.string.contact_us)


            // Each dialog button opens the dialer with a prefilled number through ACTION_DIAL,
            // which opens the dialer without placing the call.
            view?.findViewById<Button>(R.id.actionButton)
                ?.setOnClickListener {
                    context?.let {
                        MaterialDialog(it).show {
                            title(R.string.please_select_clinic)
                            positiveButton(R.string.nasr_city) {
                                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:01000000001")))
                                logAction("Booking call nasr city clinic")
                            }
                            negativeButton(R.string._5th_settlement) {
                                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:01000000002")))
                                logAction("Booking call 5th clinic")

                            }
                        }
                    }
                }
        }
    }

    private fun showLoading() {
        // The first step fades the grid, button, image and message to invisible over 300 ms; only
        // after that is the loader animated in, and show() runs when both steps end.
        please(300L) {
            view?.findViewById<RecyclerView>(R.id.slotsRecycler)?.let {
                animate(it).toBe {
                    invisible()
                }
            }
            view?.findViewById<Button>(R.id.actionButton)?.let {
                animate(it).toBe {
                    invisible()
                }
            }
            view?.findViewById<ImageView>(R.id.imageView)?.let {
                animate(it).toBe {
                    invisible()
                }
            }
            view?.findViewById<TextView>(R.id.messageTextView)?.let {
                animate(it).toBe {
                    invisible()
                }
            }

        }.thenCouldYou {
            view?.findViewById<GoogleProgressBar>(R.id.loader)?.let {
                animate(it).toBe {
                    visible()
                }
            }
        }.withEndAction {
            view?.findViewById<GoogleProgressBar>(R.id.loader)?.show()
        }.start()
    }

    /**
     * Reverses showLoading but leaves messageTextView and timeMessageTextView as they are;
     * endAction defaults to a no-op and runs after the loader is gone.
     */
    private fun hideLoading(endAction: () -> Unit = {}) {
        please(300L) {
            view?.findViewById<GoogleProgressBar>(R.id.loader)?.let {
                animate(it).toBe {
                    invisible()
                }
            }

        }.thenCouldYou {
            view?.findViewById<RecyclerView>(R.id.slotsRecycler)?.let {
                animate(it).toBe {
                    visible()
                }
            }
            view?.findViewById<Button>(R.id.actionButton)?.let {
                animate(it).toBe {
                    visible()
                }
            }
            view?.findViewById<ImageView>(R.id.imageView)?.let {
                animate(it).toBe {
                    visible()
                }
            }
        }.withEndAction {
            view?.findViewById<GoogleProgressBar>(R.id.loader)?.gone()
            endAction.invoke()
        }.start()
    }

    /**
     * Like hideLoading, but it also fades in the time and message texts that the slot view needs.
     */
    private fun hideLoadingToSlots(endAction: () -> Unit = {}) {
        please(300L) {
            view?.findViewById<GoogleProgressBar>(R.id.loader)?.let {
                animate(it).toBe {
                    invisible()
                }
            }

        }.thenCouldYou {
            view?.findViewById<RecyclerView>(R.id.slotsRecycler)?.let {
                animate(it).toBe {
                    visible()
                }
            }
            view?.findViewById<TextView>(R.id.timeMessageTextView)?.let {
                animate(it).toBe {
                    visible()
                }
            }
            view?.findViewById<TextView>(R.id.messageTextView)?.let {
                animate(it).toBe {
                    visible()
                }
            }
            view?.findViewById<Button>(R.id.actionButton)?.let {
                animate(it).toBe {
                    visible()
                }
            }
            view?.findViewById<ImageView>(R.id.imageView)?.let {
                animate(it).toBe {
                    visible()
                }
            }
        }.withEndAction {
            view?.findViewById<GoogleProgressBar>(R.id.loader)?.gone()
            endAction.invoke()
        }.start()
    }

    private fun showSlots(slots: List<BookSlot>) {
        // The fresh adapter shows no choice, so an earlier one is dropped too.
        selectedSlot = -1
        requireView().findViewById<RecyclerView>(R.id.slotsRecycler).apply {
            // Four columns, so for example 32 slots fill eight rows.
            layoutManager = GridLayoutManager(context, 4)
            setHasFixedSize(true)
            // The adapter reports each selected position to onSelectedSlotChanged, which
            // overwrites selectedSlot.
            adapter = SlotsAdapter(slots,::onSelectedSlotChanged)
        }
        requireView().findViewById<Button>(R.id.actionButton).apply {
            text = getString(R.string.book_now)
            setOnClickListener {
                // With a slot chosen, BookingTypeFragment is shown and its callback opens the note
                // dialog; with none chosen, an error dialog asks for a slot first.
                if (selectedSlot != -1) {
                    BookingTypeFragment { firstTime, isPregnant ->
                        showAlertMessage()
                    }
                        .show(childFragmentManager, "")
                } else {
                    this@BookingFragment.context?.let {
                        MaterialDialog(it).show {
                            title(R.string.error)
                            message(R.string.select_slot_first)
                            positiveButton(R.string.ok) {
                                dismiss()
                            }
                        }
                    }
                }
            }
        }
        // Runs after the adapter is set, so the grid is already filled when it fades in.
        hideLoadingToSlots()
    }

    /**
     * booking_note is HTML, so Html.fromHtml turns it into styled text; pressing OK sends the
     * current selectedSlot as a string to addAppointment.
     */
    fun showAlertMessage() {
        val msg= getString(R.string.booking_note)
        context?.let {
            MaterialDialog(it).show {
                title(R.string.please_note)
                message(text = Html.fromHtml(msg))
                positiveButton(R.string.ok) {
                    viewModel.addAppointment(selectedSlot.toString())
                }
            }
        }
    }

    private fun showError(messageID: Int) {
        // The dialog opens only after the loader is hidden; with cancelable(false), OK is the only
        // way to close it.
        hideLoading {
            context?.let {
                MaterialDialog(it).show {
                    title(R.string.error)
                    message(messageID)
                    positiveButton(R.string.ok) { dismiss() }
                    cancelable(false)
                }
            }
        }
    }

    /**
     * Maps a position to a remote config key by range plus language: with lang "en", position 12
     * reads "_9to16_en" and position 40 reads "_moreThan32_en"; position 0 or below also falls to
     * the last branch.
     */
    private fun onSelectedSlotChanged(position: Int) {
        logAction("Booking slot selected $position")
        selectedSlot = position
        // The time message for the slot comes from remote config, keyed by slot range and language
        val text = when (position) {
            in 1..8 -> remoteConfig.getString("_1to8_$lang")
            in 9..16 -> remoteConfig.getString("_9to16_$lang")
            in 17..24 -> remoteConfig.getString("_17to24_$lang")
            in 25..32 -> remoteConfig.getString("_25to32_$lang")
            else -> remoteConfig.getString("_moreThan32_$lang")
        }
        // The view is shown before its text is set; both calls rely on requireView, so this must
        // run while the view exists.
        requireView().findViewById<View>(R.id.timeMessageTextView).show()
        requireView().findViewById<TextView>(R.id.timeMessageTextView).text = text
    }

    override fun onDestroy() {
        // flush from the analytics manager is called before super.onDestroy().
        flush()
        super.onDestroy()
    }

}
