/*
 * Shows a first-name text field. On each edit it sends the text to the view model, records whether
 * the field is empty, and then recomputes the submit flag. The submit flag comes from four
 * validity flags held in MutableState objects the caller supplies. This class writes only the
 * first-name and submit flags; it reads the others as they stand.
 */
package com.ixmerex.fan.app.composables.onboarding.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.text.input.ImeAction
import com.ixmerex.fan.app.composables.onboarding.viewmodel.SnapMobileAppOnboardingCreateAccountEnterInfoViewModel
import com.ixmerex.fan.app.widget.composeablewidgets.InputTextField

/**
 * The first-name field, drawn into a ColumnScope through invoke, so it can be placed wherever
 * column content is expected.
 */
internal class FirstNameInputContent(
    private val firstNameState: State<String>,
    private val viewModel: SnapMobileAppOnboardingCreateAccountEnterInfoViewModel,
    private val firstNameEmptyState: MutableState<Boolean>,
    private val passwordValidState: MutableState<Boolean>,
    private val lastNameEmptyState: MutableState<Boolean>,
    private val mobileNumberValidState: MutableState<Boolean>,
    private val submitValidState: MutableState<Boolean>,
    private val focusManager: FocusManager
) {

    @Composable
    operator fun invoke(it: ColumnScope) {
        with(it) {
            FirstName(firstNameState) { firstName ->
                viewModel.updateFirstName(firstName)
                // Only a zero-length string counts as empty, so a single space leaves the flag
                // false.
                firstNameEmptyState.value = firstName.isEmpty()
                // Runs after the line above so it sees the new first-name flag; with the other
                // flags true, clearing the name makes submit false.
                submitValidState.value =
                    passwordValidState.value && !firstNameEmptyState.value && !lastNameEmptyState.value && mobileNumberValidState.value
            }
        }
    }

    @Composable
    private fun ColumnScope.FirstName(firstName: State<String>, updateFirstName: (String) -> Unit) {
        // Next on the keyboard moves focus downward rather than submitting.
        InputTextField(
            value = firstName.value, onValueChange = updateFirstName,
            imeAction = ImeAction.Next, onImeAction = { focusManager.moveFocus(FocusDirection.Down) }
        )
    }
}
