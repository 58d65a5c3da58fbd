package com.dordevex.ahmedmarzoukapp.domain

import com.dordevex.ahmedmarzoukapp.entities.UpdateStates

/**
 * A force update is checked before a recommended one, so it wins when both versions are newer. A
 * null version counts as 0 and therefore never triggers an update.
 */
fun getUpdateState(
    forceUpdateVersion: String?,
    recommendedUpdateVersion: String?,
    currentAppVersion: String
): UpdateStates {
    val forceUpdateVersionNumerical = versionToNumericalVal(forceUpdateVersion)
    val recommendedUpdateVersionNumerical =
        versionToNumericalVal(recommendedUpdateVersion)
    val currentAppVersionNumerical = versionToNumericalVal(currentAppVersion)
    return when {
        forceUpdateVersionNumerical > currentAppVersionNumerical -> {
            UpdateStates.ForceUpdate
        }
        recommendedUpdateVersionNumerical > currentAppVersionNumerical -> {
            UpdateStates.RecommendUpdate
        }
        else -> {
            UpdateStates.UpToDate
        }
    }
}

/**
 * Each dot-separated part is divided by 1000^index, so "1.2.3" becomes 1 + 0.002 + 0.000003 =
 * 1.002003, and a part below 1000 never reaches the part before it. A part that is not a number
 * adds 0.
 */
fun versionToNumericalVal(version: String?): Double {
    if (version == null) return 0.0
    return version
        .split('.').mapIndexed { index, c ->
            c.toIntOrNull()?.div((index * 3).to10th().toDouble()) ?: 0.0
        }.reduce { acc, fl -> acc + fl }
}

/**
 * Uses the same weighting as versionToNumericalVal but takes a non-null receiver.
 */
fun String.versionToNumericalValue(): Double = split('.')
    .mapIndexed { index, c ->
        c.toIntOrNull()?.div((index * 3).to10th().toDouble()) ?: 0.0
    }.reduce { acc, fl -> acc + fl }

// "1" followed by this many zeros, e.g. 2 -> "100"
fun Int.to10th(): String = (0 until this)
    .takeIf { !it.isEmpty() }
    ?.map { "0" }
    ?.reduce { acc, s -> acc + s }
    ?.let { "1$it" } ?: "1"
