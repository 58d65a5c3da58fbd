/*
 * Sends each screen and action to Mixpanel as a tracked event, with screen names prefixed by
 * Screen, and identifies the user only when an id is given.
 */
package com.dordevex.ahmedmarzoukapp.frameworks.analytical

import android.content.Context
import com.dordevex.ahmedmarzoukapp.R
import com.dordevex.ahmedmarzoukapp.frameworks.analytical.manager.AnalyticalModule
import com.mixpanel.android.mpmetrics.MixpanelAPI

/**
 * Screens and actions become Mixpanel events; the endpoints come from the manifest meta-data.
 */
class MixpanelModule(context: Context) : AnalyticalModule {
    private val mixpanel = MixpanelAPI.getInstance(context, context.getString(R.string.mixpanel_token))

    override fun logScreen(name: String) = mixpanel.track("Screen $name")

    override fun logAction(name: String) = mixpanel.track(name)

    override fun identifyUser(id: String?) {
        // A null id makes no call, so Mixpanel keeps whatever identity it already had.
        id?.let { mixpanel.identify(it) }
    }

    override fun flush() = mixpanel.flush()
}
