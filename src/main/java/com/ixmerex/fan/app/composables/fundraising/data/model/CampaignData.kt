/*
 * Groups a campaign's id and type with its attributes and meta. All four are non-null.
 */
package com.ixmerex.fan.app.composables.fundraising.data.model

data class CampaignData(
    val id: String,
    val type: String,
    val attributes: CampaignAttributes,
    val meta: CampaignMeta
)
