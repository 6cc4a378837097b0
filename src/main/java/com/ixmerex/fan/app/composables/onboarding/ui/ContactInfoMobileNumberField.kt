/*
 * Shows an editable mobile number, falling back to the stored number, and passes each edit to the
 * shared view model. Each composition reads mobileNumberState and the editing flag. After the
 * first change sets the flag, an emptied field stays empty instead of reverting.
 */
package com.ixmerex.fan.app.composables.onboarding.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.ixmerex.fan.app.composables.onboarding.viewmodel.SnapUserProfileMenuBottomSheetDialogFragmentViewModel
import com.ixmerex.fan.app.widget.composeablewidgets.InputTextField

class ContactInfoMobileNumberField(
    private val oldMobileNumber: String,
    private val mobileNumberState: State<String>,
    private val editingMobileNumberState: MutableState<Boolean>,
    private val viewModel: SnapUserProfileMenuBottomSheetDialogFragmentViewModel
) {
    @Composable
    operator fun invoke(
        scope: ColumnScope
    ) {
        // Show the stored number until the user starts editing
        val mobileNumber =
            if (mobileNumberState.value.isEmpty() && !editingMobileNumberState.value) {
                oldMobileNumber
            } else {
                mobileNumberState.value
            }
        // The view model receives trimmed text: " 07 12 " arrives as "07 12", with the inner space
        // kept, and all-blank input arrives empty.
        InputTextField(
            value = mobileNumber,
            onValueChange = {
                editingMobileNumberState.value = true
                viewModel.updateMobileNumber(it.trim())
            },
        )
    }
}
