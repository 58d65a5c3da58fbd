/*
 * Registers the analytics modules with AnalyticalManager at process start, then configures
 * Firebase Remote Config with in-app defaults from XML and starts a fetch that activates the
 * fetched values once it completes.
 */
package com.dordevex.ahmedmarzoukapp

import android.util.Log
import androidx.multidex.MultiDexApplication
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.dordevex.ahmedmarzoukapp.frameworks.analytical.CrashlyticsModule
import com.dordevex.ahmedmarzoukapp.frameworks.analytical.MixpanelModule
import com.dordevex.ahmedmarzoukapp.frameworks.analytical.manager.AnalyticalManager

class App : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()

        AnalyticalManager.addModule(MixpanelModule(this))
        AnalyticalManager.addModule(CrashlyticsModule())

        Firebase.remoteConfig.apply {
            setConfigSettingsAsync(remoteConfigSettings {
                // A one-second minimum interval lets almost every launch fetch from the server
                // instead of reusing cached values.
                minimumFetchIntervalInSeconds = 1
            })
            setDefaultsAsync(R.xml.default_values)
            // The listener runs on success and failure alike and only logs; values read before the
            // fetch lands are the defaults or the values activated earlier.
            fetchAndActivate().addOnCompleteListener {
                Log.i("Devvvvv", "Remote config updated")
            }
        }
    }
}
