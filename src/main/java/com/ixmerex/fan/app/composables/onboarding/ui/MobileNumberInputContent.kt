/*
 * Shows the mobile-number field and accepts only edits made entirely of digits. Accepted edits go
 * to the view model, and validity comes from the view model's own check before the submit flag is
 * recomputed from all four flags. The same validity flag drives how the field shows errors, so
 * what the callback writes is what the next composition displays.
 */
package com.ixmerex.fan.app.composables.onboarding.ui

import android.text.TextUtils
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.composables.onboarding.viewmodel.SnapMobileAppOnboardingCreateAccountEnterInfoViewModel
import com.ixmerex.fan.app.widget.composeablewidgets.InputTextField

internal class MobileNumberInputContent(
    private val mobileNumberState: State<String>,
    private val mobileNumberValidState: MutableState<Boolean>,
    private val viewModel: SnapMobileAppOnboardingCreateAccountEnterInfoViewModel,
    private val passwordValidState: MutableState<Boolean>,
    private val firstNameEmptyState: MutableState<Boolean>,
    private val lastNameEmptyState: MutableState<Boolean>,
    private val submitValidState: MutableState<Boolean>,
    private val focusManager: FocusManager
) {

    @Composable
    operator fun invoke(it: ColumnScope) {
        with(it) {
            MobileNumber(mobileNumberState) { mobileNumber ->
                // Input containing anything but digits is ignored
                if (!TextUtils.isDigitsOnly(mobileNumber)) return@MobileNumber

                viewModel.updateMobileNumber(mobileNumber.trim())
                // An empty string passes the digit check, so clearing the field reaches this line
                // and is marked invalid. isMobileNumberValid is called after the update so that it
                // judges the new number.
                mobileNumberValidState.value = mobileNumber.isNotEmpty() && viewModel.isMobileNumberValid()
                // Same combination as the name inputs, read after the validity flag above is set.
                submitValidState.value = passwordValidState.value &&
                        !firstNameEmptyState.value &&
                        !lastNameEmptyState.value &&
                        mobileNumberValidState.value
            }
        }
    }

    @Composable
    private fun ColumnScope.MobileNumber(
        mobileNumber: State<String>,
        updateMobileNumber: (String) -> Unit
    ) {
        InputTextField(
            value = mobileNumber.value,
            onValueChange = updateMobileNumber,
            isError = !mobileNumberValidState.value && mobileNumber.value.isNotEmpty(),
            errorMessage = if (!mobileNumberValidState.value) stringResource(id = R.string.mobile_number_invalid) else null,
            allowNumbers = true,
            imeAction = ImeAction.Next,
            onImeAction = { focusManager.moveFocus(FocusDirection.Down) }
        )

    }
}
