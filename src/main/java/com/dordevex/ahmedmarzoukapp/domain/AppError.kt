/*
 * Unchecked exception carrying an integer code, such as toAppError's string resource id.
 */
package com.dordevex.ahmedmarzoukapp.domain

class AppError(val code: Int) : RuntimeException()
