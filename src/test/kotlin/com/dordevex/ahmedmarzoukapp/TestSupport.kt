package com.dordevex.ahmedmarzoukapp

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import com.dordevex.ahmedmarzoukapp.stubserver.ClinicServer
import java.io.File
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Runs the main looper (animations included) until the condition holds, letting background work finish. */
fun waitFor(what: String, timeoutMs: Long = 15_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        // Fails with IllegalStateException naming what was awaited.
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        // Sleeping lets background threads such as network and Rx work run between looper passes.
        Thread.sleep(20)
        // Advances the paused main looper by 100 ms, running due tasks and animation frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
}

/** Every text shown in a view tree, one per line. */
fun View.texts(): String = when (this) {
    is TextView -> "$text\n"
    is ViewGroup -> (0 until childCount).joinToString("") { getChildAt(it).texts() }
    else -> ""
}

/** The latest dialog, once it shows the given text. */
fun dialogShowing(text: String): Dialog {
    waitFor("a dialog showing \"$text\"") {
        // Matches the text anywhere in the dialog's views, buttons included.
        ShadowDialog.getLatestDialog()?.run { isShowing && window!!.decorView.texts().contains(text) } == true
    }
    return ShadowDialog.getLatestDialog()
}

val MainActivity.navController get() = (supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController

/** Waits for the destination, then gives its fragment once its view is up. */
fun MainActivity.screen(destination: Int): Fragment {
    val fragments = supportFragmentManager.findFragmentById(R.id.nav_host)!!.childFragmentManager
    // The primary fragment can lag behind the destination during a transition, so the class names
    // must match.
    fun shown() = fragments.primaryNavigationFragment?.takeIf {
        it.isResumed && (navController.currentDestination as? FragmentNavigator.Destination)?.className == it.javaClass.name
    }
    // The resource entry name makes the timeout message readable.
    waitFor("destination ${resources.getResourceEntryName(destination)}") { navController.currentDestination?.id == destination && shown() != null }
    return shown()!!
}

fun Fragment.click(id: Int) = requireView().findViewById<View>(id).performClick()

/** The Remote Config file the tests' server serves: a copy of the shipped one that a test may edit. */
val remoteConfigFile: File = File.createTempFile("remote-config", ".json").apply { deleteOnExit() }

/** The stub server for a test class, seeded from the shipped data. */
fun startServer(): ClinicServer {
    // Copied for each test class, so edits made by an earlier class never carry over.
    File(ClinicServer.setting("server.remote.config.file")).copyTo(remoteConfigFile, overwrite = true)
    return ClinicServer.start(remoteConfigFile = remoteConfigFile)
}
