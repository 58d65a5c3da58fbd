/*
 * Splash screen that shows the logo and asks for a language. Tapping either button sets the
 * context's resources to Arabic or English, stores the choice in the private "app" preferences
 * under "lang", logs the tap and navigates to the home destination.
 */
package com.dordevex.ahmedmarzoukapp.presentation.splash

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.dordevex.ahmedmarzoukapp.R
import com.dordevex.ahmedmarzoukapp.frameworks.analytical.manager.flush
import com.dordevex.ahmedmarzoukapp.frameworks.analytical.manager.logAction
import com.dordevex.ahmedmarzoukapp.frameworks.analytical.manager.logScreen
import com.dordevex.ahmedmarzoukapp.presentation.extensions.loadImage
import java.util.Locale

class SplashFragment : Fragment() {

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View = inflater.inflate(R.layout.fragment_splash, container, false).run {
    val logoImage = findViewById<ImageView>(R.id.logoImage)
    logoImage.loadImage(R.drawable.new_logo)
    this
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    logScreen(this, "SplashFragment")
    requireView().findViewById<Button>(R.id.arabicLang).setOnClickListener {
      changeLangTo("ar")
      logAction(this, "SplashFragment ar")
    }
    requireView().findViewById<Button>(R.id.englishLang).setOnClickListener {
      changeLangTo("en")
     logAction(this, "SplashFragment en")
    }
  }

  private fun changeLangTo(theLang: String) = requireContext().run {
    // change language
    val displayMetrics = resources.displayMetrics
    val configuration = resources.configuration
    configuration.setLocale(Locale(theLang))
    // This changes the resources of the hosting context, so views inflated afterwards, such as the
    // home screen's, pick up the new locale, while views already on screen keep their text.
    resources.updateConfiguration(configuration, displayMetrics)
    // save setting in shared prefs
    getSharedPreferences("app", Context.MODE_PRIVATE)
      .edit()
      ?.putString("lang", theLang)
      ?.apply()

    findNavController().navigate(R.id.homeFragment)
  }


  override fun onDestroy() {
    // Sends this fragment's queued analytics events before it goes away.
    flush(this)
    super.onDestroy()
  }
}
