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

        // Input is trimmed before reaching the view model, so surrounding spaces are dropped even
        // if typed on purpose; passwordField hides the typed text.
        InputTextField(
            value = password,
            onValueChange = {
                viewModel.updatePassword(it.trim())
            },
            isPassword = true,
        )
    }
}
