/*
 * Formats a Date as yyyy-MM-dd text in the default time zone.
 */
package com.dordevex.ahmedmarzoukapp.domain

import java.text.SimpleDateFormat
import java.util.Date

fun Date.toYearMoDay(): String {
    return SimpleDateFormat("yyyy-MM-dd").format(this)
}
