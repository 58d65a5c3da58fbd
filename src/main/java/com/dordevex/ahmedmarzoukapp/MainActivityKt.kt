@file:JvmName("MainActivityKt")

package com.dordevex.ahmedmarzoukapp

import android.content.Intent
import android.net.Uri

/**
 * Builds a plain view intent, so the system chooses which app handles the link.
 */
fun Uri.toViewIntent(): Intent {
    return Intent(Intent.ACTION_VIEW, this)
}
