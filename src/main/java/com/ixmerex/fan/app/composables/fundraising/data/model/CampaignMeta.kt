/*
 * Server facts about a campaign that are not part of its description.
 */
package com.ixmerex.fan.app.composables.fundraising.data.model

data class CampaignMeta(
    val updatedAt: String?
)
