/*
 * Normalises errors: AppError passes through, IOException becomes network_error, anything else is
 * rethrown.
 */
package com.dordevex.ahmedmarzoukapp.domain

import com.dordevex.ahmedmarzoukapp.R
import java.io.IOException

fun Throwable.toAppError() =
    when (this) {
        is AppError -> this
        is IOException -> AppError(R.string.network_error)
        else -> throw this
    }
