/*
 * Shows an editable last name, prefilled with the stored name, and sends each edit to
 * updateLastName on the shared view model. Each composition reads lastNameState and the editing
 * flag to pick what the field displays.
 */
package com.ixmerex.fan.app.composables.onboarding.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.ixmerex.fan.app.composables.onboarding.viewmodel.SnapUserProfileMenuBottomSheetDialogFragmentViewModel
import com.ixmerex.fan.app.widget.composeablewidgets.InputTextField

class UpdatePersonalLastNameField(
    private val oldLastName: String,
    private val lastNameState: State<String>,
    private val editingLastNameState: MutableState<Boolean>,
    private val viewModel: SnapUserProfileMenuBottomSheetDialogFragmentViewModel
) {
    @Composable
    operator fun invoke(
        scope: ColumnScope,
    ) {
        // Show the stored last name until the user starts editing
        val lastName =
            if (lastNameState.value.isEmpty() && !editingLastNameState.value) {
                oldLastName
            } else {
                lastNameState.value
            }
        // Setting the flag first means that clearing the field shows it empty rather than falling
        // back to oldLastName. The text reaches updateLastName untrimmed, so leading and trailing
        // spaces are kept.
        InputTextField(
            value = lastName,
            onValueChange = {
                editingLastNameState.value = true
                viewModel.updateLastName(it)
            },
        )
    }
}
