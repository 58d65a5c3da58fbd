/*
 * Runs the phone-number login screen: a click hands the typed number to a view model built over a
 * preferences-backed cache, and the view model's state stream drives the UI through
 * onStateChanged. Loading swaps the form for a loader in two 300 ms animation steps. Success,
 * error and not-registered each reverse that first, and only then navigate or open a dialog.
 * Analytics calls log the screen, each click and every state, and flush events when the fragment
 * is destroyed.
 */
package com.dordevex.ahmedmarzoukapp.presentation.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.afollestad.materialdialogs.MaterialDialog
import com.github.florent37.kotlin.pleaseanimate.please
import com.jpardogo.android.googleprogressbar.library.GoogleProgressBar
import com.dordevex.ahmedmarzoukapp.R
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

class LoginFragment : Fragment() {
    /**
     * Built lazily on first access, which in practice is the observe call at the end of
     * onViewCreated. ViewModelProvider keeps the same instance for this fragment across
     * configuration changes, so the factory lambda runs only when no instance exists yet.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, BaseViewModelFactory {
            LoginViewModel(
                LocalCacheImpl(getPrefrences())
            )
        }).get(LoginViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_login, container, false)

        val bgImageView: ImageView = view.findViewById(R.id.bgImageView)
        // The background image goes through the loadImage extension rather than being set directly
        // on the view.
        bgImageView.loadImage(R.drawable.bg)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        //Log Screen for Analytics
        logScreen("Login")
        requireView().findViewById<TextView>(R.id.toolbarTitle).text = getString(R.string.loginTitle)
        // Back pops the navigation stack first and logs afterwards; the lambda still runs to the
        // end after the pop.
        requireView().findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            findNavController().popBackStack()
            logAction("Login toolbarBack")
        }
        // This screen has no use for the toolbar's right-hand action, so it is hidden entirely
        // rather than left empty.
        requireView().findViewById<View>(R.id.toolbarRightAction).gone()


        requireView().findViewById<Button>(R.id.loginBtn).setOnClickListener {
            //Log Action for Analytics
            logAction("Login loginBtn")
            // The number is read at click time and passed as raw text. The fragment neither trims
            // nor checks it.
            viewModel.login(requireView().findViewById<EditText>(R.id.phoneNumberEditText).text.toString())
        }

        requireView().findViewById<Button>(R.id.createButton).setOnClickListener {
            //Log Action for Analytics
            logAction("Login createButton")
            findNavController().navigate(R.id.create_account_screen)
        }

        // Registered last, after every listener is in place, so the first state delivered already
        // finds a fully wired screen.
        observe(viewModel.screenStates, ::onStateChanged)
    }

    private fun onStateChanged(state: LoginStates) {
        //Log Action for Analytics
        logAction("Login onStateChanged ${state.javaClass.simpleName}")
        // Every state is logged by class name first, for example "Login onStateChanged Loading".
        // Initial changes nothing on screen.
        when (state) {
            is LoginStates.Loading -> showLoading()
            is LoginStates.Success -> handleSuccess()
            is LoginStates.Error -> handleError(state.message)
            is LoginStates.Initial -> {}
            is LoginStates.NotRegistered -> handleNotRegistered()
        }
    }

    private fun handleNotRegistered() {
        //Log Action for Analytics
        logAction("Login handleNotRegistered ${requireView().findViewById<EditText>(R.id.phoneNumberEditText).text}")
        hideLoading {
            context?.let {
                // The dialog offers two ways out: creating an account, which navigates and then
                // dismisses, or cancelling, which only dismisses.
                MaterialDialog(it).show {
                    title(R.string.error)
                    message(R.string.error_not_registered)
                    positiveButton(R.string.create_account) {
                        findNavController().navigate(R.id.create_account_screen)
                        it.dismiss()
                    }
                    negativeButton(R.string.cancel) {
                        it.dismiss()
                    }
                }
            }
        }
    }

    /**
     * The message arrives as a string resource id, not text. getString resolves it for the log,
     * and the dialog takes the id directly.
     */
    private fun handleError(message: Int) {
        //Log Action for Analytics
        logAction("Login handleError ${getString(message)}")
        hideLoading {
            context?.let {
                MaterialDialog(it).show {
                    title(R.string.error)
                    message(message)
                }
            }
        }
    }

    /**
     * The phone number becomes the analytics identity before the animation starts, so it is
     * recorded even if the user leaves before navigation.
     */
    private fun handleSuccess() {
        //Log Action for Analytics
        logAction("Login handleSuccess ${requireView().findViewById<EditText>(R.id.phoneNumberEditText).text}")
        //Log Identified User for Analytics
        identifyUser(requireView().findViewById<EditText>(R.id.phoneNumberEditText).text.toString())
        hideLoading {
            // Login is popped before booking is pushed. Back from booking therefore skips this
            // screen and returns to whatever was below it.
            findNavController().popBackStack()
            findNavController().navigate(R.id.booking_screen)
        }
    }

    private fun showLoading() {
        // Over 300 ms the first step hides the whole form, then the loader fades in. invisible
        // keeps the views' space, so the layout does not shift.
        please(300) {
            animate(requireView().findViewById<View>(R.id.phoneNumberEditText)).toBe { invisible() }
            animate(requireView().findViewById<View>(R.id.createButton)).toBe { invisible() }
            animate(requireView().findViewById<View>(R.id.include)).toBe { invisible() }
            animate(requireView().findViewById<View>(R.id.imageView)).toBe { invisible() }
            animate(requireView().findViewById<View>(R.id.loginBtn)).toBe { invisible() }
        }.thenCouldYou {
            animate(requireView().findViewById<View>(R.id.loader)).toBe { visible() }
        }.withEndAction {
            // The loader is reached through the nullable view here because this runs after a 300
            // ms animation, when the view may already be destroyed.
            view?.findViewById<GoogleProgressBar>(R.id.loader)?.show()
        }.start()
    }

    /**
     * This reverses showLoading: the loader fades out first, then the form returns. The loader is
     * marked gone only at the end, and after that endAction runs, so callers act on a screen with
     * the form already restored. Neither runs once the view is destroyed.
     */
    private fun hideLoading(endAction: () -> Unit = { }) {
        please(300) {
            animate(requireView().findViewById<View>(R.id.loader)).toBe { invisible() }
        }.thenCouldYou {
            animate(requireView().findViewById<View>(R.id.phoneNumberEditText)).toBe { visible() }
            animate(requireView().findViewById<View>(R.id.createButton)).toBe { visible() }
            animate(requireView().findViewById<View>(R.id.include)).toBe { visible() }
            animate(requireView().findViewById<View>(R.id.imageView)).toBe { visible() }
            animate(requireView().findViewById<View>(R.id.loginBtn)).toBe { visible() }
        }.withEndAction {
            // The user may have left during the animation: with the view gone there is nothing to
            // restore and nothing to act on.
            view?.findViewById<View>(R.id.loader)?.gone() ?: return@withEndAction
            endAction()
        }.start()

    }

    /**
     * Events are flushed before super.onDestroy, while the fragment still exists.
     */
    override fun onDestroy() {
        //Flush Events for Analytics
        flush()
        super.onDestroy()
    }
}
