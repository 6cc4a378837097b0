/*
 * Holds a campaign's descriptive fields. Every property is nullable, so any value may be absent,
 * and callers must handle null for each one.
 */
package com.ixmerex.fan.app.composables.fundraising.data.model

/**
 * Dates, colors and URLs are kept as raw strings. Money and goal amounts are whole Ints, and no
 * parsing or validation happens here.
 */
data class CampaignAttributes(
    val alternateColor: String?,
    val description: String?,
    val donationMinDollars: Int?,
    val endDate: String?,
    val fanStore: Boolean?,
    val goal: Int?,
    val hasCustomRewards: Boolean?,
    val incStore: Boolean?,
    val isGuardianLedCampaign: Boolean?,
    val joinCode: String?,
    val logo: String?,
    val name: String?,
    val participantGoal: Int?,
    val personalMessage: String?,
    val primaryColor: String?,
    val programLeader: String?,
    val programType: String?,
    val secondaryColor: String?,
    val slug: String?,
    val startDate: String?,
    val status: String?,
    val storeUrl: String?,
    val whyDonations: String?,
)
