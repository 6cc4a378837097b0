/*
 * Renders a masked input for the new password, reading its value from newPasswordState on each
 * composition and sending every change to updateNewPassword on the shared view model. Unlike the
 * profile fields, it has no stored fallback or editing flag, so an empty state shows an empty
 * field.
 */
package com.ixmerex.fan.app.composables.onboarding.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.ixmerex.fan.app.composables.onboarding.viewmodel.SnapUserProfileMenuBottomSheetDialogFragmentViewModel
import com.ixmerex.fan.app.widget.composeablewidgets.InputTextField

class ResetNewPasswordField(
    private val newPasswordState: State<String>,
    private val viewModel: SnapUserProfileMenuBottomSheetDialogFragmentViewModel
) {

    @Composable
    operator fun invoke(
        scope: ColumnScope,
    ) {
        val newPassword = newPasswordState.value
        // Stored as typed, like the current password field, spaces included; isPassword hides the
        // typed text from view.
        InputTextField(
            value = newPassword,
            onValueChange = {
                viewModel.updateNewPassword(it)
            },
            isPassword = true,
        )
    }
}
