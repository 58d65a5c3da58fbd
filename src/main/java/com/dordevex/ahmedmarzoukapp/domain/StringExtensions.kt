/*
 * Holds string checks and a date parser.
 */
package com.dordevex.ahmedmarzoukapp.domain

import java.text.SimpleDateFormat
import java.util.regex.Pattern

/**
 * The whole string must match, so the default accepts only 01 plus nine digits, e.g. 01012345678.
 */
fun String.isValidPhoneNumber(
    pattern: String = "(01)[0-9]{9}"
) = Pattern.compile(pattern)
    .matcher(this)
    .matches()


/**
 * Accepts only ASCII letters and spaces, and the empty string also matches.
 */
fun String.isAlphapitcal() = Pattern.compile("^[a-zA-Z ]*$")
    .matcher(this)
    .matches()

/**
 * Throws ParseException when the text doesn't fit the pattern.
 */
fun String.toDate(datePattern: String = "yyyy-MM-dd") = SimpleDateFormat(datePattern)
    .parse(this)
