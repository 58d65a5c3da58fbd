/*
 * Closed set of three singleton states, so a when over them needs no else branch.
 */
package com.dordevex.ahmedmarzoukapp.entities

sealed class UpdateStates {
    object UpToDate : UpdateStates()
    object ForceUpdate : UpdateStates()
    object RecommendUpdate : UpdateStates()
}
