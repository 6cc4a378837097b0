/*
 * The content server's list of a school's fundraising campaigns.
 */
package com.ixmerex.fan.app.composables.fundraising.data.model

data class Campaigns(
    val data: List<CampaignData>?
)
