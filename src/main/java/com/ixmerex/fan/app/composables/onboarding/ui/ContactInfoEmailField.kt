package com.ixmerex.fan.app.composables.onboarding.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.ixmerex.fan.app.composables.onboarding.viewmodel.SnapUserProfileMenuBottomSheetDialogFragmentViewModel
import com.ixmerex.fan.app.widget.composeablewidgets.InputTextField

class ContactInfoEmailField(
    private val oldEmail: String,
    private val emailState: State<String>,
    private val editingEmailState: MutableState<Boolean>,
    private val viewModel: SnapUserProfileMenuBottomSheetDialogFragmentViewModel
) {
    @Composable
    operator fun invoke(
        scope: ColumnScope
    ) {
        // Show the stored email until the user starts editing
        val email =
            if (emailState.value.isEmpty() && !editingEmailState.value) {
                oldEmail
            } else {
                emailState.value
            }

        // Every change sets the editing flag first, so clearing the field leaves it empty instead
        // of falling back to the stored email. Each value goes to both tempEmail and
        // updateEmail, untrimmed.
        InputTextField(
            value = email,
            onValueChange = {
                editingEmailState.value = true
                viewModel.tempEmail = it
                viewModel.updateEmail(it)
            },
        )
    }
}
