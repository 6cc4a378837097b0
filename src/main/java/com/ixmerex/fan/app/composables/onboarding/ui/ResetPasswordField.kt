/*
 * Renders a masked input for the password, showing whatever passwordState holds and handing each
 * change to updatePassword on the shared view model. It keeps no stored fallback or editing flag,
 * so the field shows exactly the state's value, even when that value is empty.
 */
package com.ixmerex.fan.app.composables.onboarding.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.ixmerex.fan.app.composables.onboarding.viewmodel.SnapUserProfileMenuBottomSheetDialogFragmentViewModel
import com.ixmerex.fan.app.widget.composeablewidgets.InputTextField

class ResetPasswordField(
    private val passwordState: State<String>,
    private val viewModel: SnapUserProfileMenuBottomSheetDialogFragmentViewModel
) {

    @Composable
    operator fun invoke(
        scope: ColumnScope,
    ) {

        val password = passwordState.value

        // Input reaches the view model as typed, spaces included; isPassword hides the typed
        // text.
        InputTextField(
            value = password,
            onValueChange = {
                viewModel.updatePassword(it)
            },
            isPassword = true,
        )
    }
}
