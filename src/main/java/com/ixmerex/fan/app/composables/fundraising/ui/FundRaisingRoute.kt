/*
 * Names the fundraising screens with fixed route strings used as navigation keys.
 */
package com.ixmerex.fan.app.composables.fundraising.ui

/**
 * Sealed, so the destinations are exactly the five objects below.
 */
sealed class FundRaisingRoute(
    val route: String
) {
    data object HOME: FundRaisingRoute(route = "HOME")
    data object MANAGE: FundRaisingRoute(route = "MANAGE")
    data object DONATE: FundRaisingRoute(route = "DONATE")
    data object DONATE_DETAILS: FundRaisingRoute(route = "DONATE_DETAILS")
    data object DONATE_MANAGE_DETAILS: FundRaisingRoute(route = "DONATE_MANAGE_DETAILS")
}
