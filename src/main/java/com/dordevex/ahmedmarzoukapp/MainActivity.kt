/*
 * Shows the main layout and, on each creation, passes the Remote Config version keys and this
 * build's version to getUpdateState. Depending on the result, it opens either a blocking dialog or
 * a dismissible dialog that links to the app's store listing. The keys are read from whatever
 * Remote Config has activated at that moment, so the fetch started in App may not have finished
 * yet. Both dialogs open the link the same way: they try the store app first and fall back to the
 * web page, using toViewIntent.
 */
package com.dordevex.ahmedmarzoukapp

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.dordevex.ahmedmarzoukapp.domain.getUpdateState
import com.dordevex.ahmedmarzoukapp.entities.UpdateStates

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        checkAppVersion()
    }

    private fun checkAppVersion() {
        Firebase.remoteConfig.apply {
            // getString returns the activated value, or the in-app default when no fetched value
            // is active.
            val forceUpdateVersion = getString("force_update_version")
            val recommendedUpdateVersion = getString("recommended_update_version")
            // The literal is this build's own version and is not read from package info, so it has
            // to be edited along with each release.
            when (getUpdateState(
                forceUpdateVersion,
                recommendedUpdateVersion,
                "2.1.0"
            )) {
                // Nothing to show; the activity carries on normally.
                UpdateStates.UpToDate -> {
                }
                UpdateStates.ForceUpdate -> {
                    MaterialDialog(this@MainActivity).show {
                        setTitle(R.string.updateTitle)
                        message(R.string.forceUpdateMessage)
                        // Non-cancelable plus noAutoDismiss keeps the dialog up after the store
                        // opens, so coming back to the app still shows it.
                        cancelable(false)
                        noAutoDismiss()
                        positiveButton(R.string.ok) {
                            // Fall back to the web store page when the store app can't open the link
                            runCatching {
                                startActivity(
                                    Uri.parse("market://details?id=$packageName").toViewIntent()
                                )
                            }.onFailure {
                                startActivity(
                                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName").toViewIntent()
                                )
                            }
                        }
                    }
                }
                UpdateStates.RecommendUpdate -> {
                    MaterialDialog(this@MainActivity).show {
                        setTitle(R.string.updateTitle)
                        message(R.string.recommendedUpdateMessage)
                        // Unlike the forced dialog, this one closes on back, on an outside tap or
                        // on either button.
                        cancelable(true)
                        positiveButton(R.string.ok) {
                            runCatching {
                                startActivity(
                                    Uri.parse("market://details?id=$packageName").toViewIntent()
                                )
                            }.onFailure {
                                startActivity(
                                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName").toViewIntent()
                                )
                            }
                        }
                        negativeButton(R.string.cancel) { it.dismiss() }
                    }
                }
            }
        }
    }
}

/**
 * Wraps the URI in an ACTION_VIEW intent so the system picks an app able to show it.
 */
fun Uri.toViewIntent(): Intent {
    return Intent(Intent.ACTION_VIEW, this)
}
