/*
 * Immutable title and HTML body pair behind one tip row.
 */
package com.dordevex.ahmedmarzoukapp.presentation.pregnancytips

data class TipItem(val tipTitle: String, val tipBody: String)
