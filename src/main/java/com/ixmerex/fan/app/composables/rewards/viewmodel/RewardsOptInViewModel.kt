/*
 * The rewards tab's state: its routes, the loading overlay and a refused opt-in. The signed-in user
 * joins the shown school's rewards program on the accounts server; on success the tab goes to its
 * rewards home, on a refusal the server's message is kept for the opt-in screen to show.
 */
package com.ixmerex.fan.app.composables.rewards.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavHostController
import com.ixmerex.fan.app.App
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.composables.rewards.data.dataStore.manager.RewardsDataStoreFlowManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent.inject

class RewardsOptInViewModel : ViewModel() {

    /** The destinations of RewardsOptInMainContent; each route string is its name. */
    enum class RewardsRoute {
        OPT_IN, SIGN_IN, GOOGLE_SIGN_IN, VERIFY, CREATE_ACCOUNT_START, CREATE_ACCOUNT_ENTER_INFO,
        RULES_AND_REGULATIONS, TERMS_AND_CONDITIONS, PRIVACY_POLICY, HOME, FORGOT_PASSWORD;

        val route: String get() = name
    }

    private val rewardsDataStoreFlowManager: RewardsDataStoreFlowManager by inject(RewardsDataStoreFlowManager::class.java)

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    fun updateLoading(loading: Boolean) {
        _loading.value = loading
    }

    fun updateError(error: String?) {
        _error.value = error
    }

    /** Joins the signed-in user (by the session token) to the shown school's rewards program. */
    fun optInForRewards(navController: NavHostController, context: Context) {
        viewModelScope.launch {
            updateLoading(true)
            val result = rewardsDataStoreFlowManager.optInForRewards(
                App.dataService().fetchSchool().id,
                SnapAccountManager.getInstance(context)?.token
            )
            updateLoading(false)
            val failure = result.failure
            if (failure == null) {
                navController.navigate(RewardsRoute.HOME.route)
            } else {
                updateError(failure.message ?: context.getString(R.string.error_default))
            }
        }
    }
}
