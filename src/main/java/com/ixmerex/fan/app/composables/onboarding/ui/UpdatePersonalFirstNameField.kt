/*
 * Shows an editable first name, prefilled with the stored name, and forwards each edit to
 * updateFirstName on the shared view model. Each composition reads firstNameState together with
 * the editing flag to choose the shown text.
 */
package com.ixmerex.fan.app.composables.onboarding.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.ixmerex.fan.app.composables.onboarding.viewmodel.SnapUserProfileMenuBottomSheetDialogFragmentViewModel
import com.ixmerex.fan.app.widget.composeablewidgets.InputTextField

class UpdatePersonalFirstNameField(
    private val oldFirstName: String,
    private val firstNameState: State<String>,
    private val editingFirstNameState: MutableState<Boolean>,
    private val viewModel: SnapUserProfileMenuBottomSheetDialogFragmentViewModel
) {
    @Composable
    operator fun invoke(
        scope: ColumnScope,
    ) {
        // Show the stored first name until the user starts editing
        val firstName =
            if (firstNameState.value.isEmpty() && !editingFirstNameState.value) {
                oldFirstName
            } else {
                firstNameState.value
            }
        // The flag is set before the update, so deleting every character leaves the field empty
        // instead of reverting to oldFirstName. Text goes through untrimmed, unlike the mobile
        // number.
        InputTextField(
            value = firstName,
            onValueChange = {
                editingFirstNameState.value = true
                viewModel.updateFirstName(it)
            },
        )
    }
}
