/*
 * Holds the fundraising screens' state: the school's campaigns from the content server, the slug
 * of the campaign chosen for its donate page, and the signed-in user's role, which decides where the
 * fundraising screens start and where back leads.
 */
package com.ixmerex.fan.app.composables.fundraising.viewmodel

import androidx.lifecycle.ViewModel
import com.ixmerex.fan.app.App
import com.ixmerex.fan.app.composables.fundraising.data.manager.CampaignDataStoreFlowManager
import com.ixmerex.fan.app.composables.fundraising.data.model.CampaignData
import com.ixmerex.fan.app.composables.fundraising.data.model.Campaigns
import com.ixmerex.fan.app.composables.fundraising.ui.FundRaisingRoute
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.koin.java.KoinJavaComponent.inject

class FundRaisingViewModel : ViewModel() {

    companion object {
        // The occupations the onboarding role choice sends to the accounts server.
        const val PARENT_OCCUPATION = "parent"
        const val STUDENT_OCCUPATION = "student_or_participant"
    }

    private val campaignDataManager: CampaignDataStoreFlowManager by inject(CampaignDataStoreFlowManager::class.java)

    private val _campaigns = MutableStateFlow<List<CampaignData>>(emptyList())
    val campaigns = _campaigns.asStateFlow()

    /** The slug of the campaign whose donate page opens next. */
    var slug: String = ""
        private set

    /** A failed fetch keeps the campaigns shown so far. */
    suspend fun getCampaigns() {
        val result = campaignDataManager.getCampaigns(App.builtInAppId())
        (result.success as? Campaigns)?.data?.let { _campaigns.value = it }
    }

    fun openDetails(slug: String) {
        this.slug = slug
    }

    /** The occupation of the signed-in user in the store; null when nobody is signed in. */
    private fun occupation(): String? = App.dataService().fetchSSOUserData()?.occupation

    fun isParentRole(): Boolean = occupation() == PARENT_OCCUPATION

    /**
     * A parent chooses between donating and managing, a student or participant manages, everyone
     * else (fans, guests) donates.
     */
    fun startRoute(): FundRaisingRoute = when (occupation()) {
        PARENT_OCCUPATION -> FundRaisingRoute.HOME
        STUDENT_OCCUPATION -> FundRaisingRoute.MANAGE
        else -> FundRaisingRoute.DONATE
    }
}
