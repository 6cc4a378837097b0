/*
 * Works like the first-name input, but for the last name. Edits go to the view model and set the
 * last-name empty flag. Then the submit flag is recomputed from the password, first-name,
 * last-name and mobile-number flags the caller passes in.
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

internal class LastNameInputContent(
    private val lastNameState: State<String>,
    private val viewModel: SnapMobileAppOnboardingCreateAccountEnterInfoViewModel,
    private val lastNameEmptyState: MutableState<Boolean>,
    private val passwordValidState: MutableState<Boolean>,
    private val firstNameEmptyState: MutableState<Boolean>,
    private val mobileNumberValidState: MutableState<Boolean>,
    private val submitValidState: MutableState<Boolean>,
    private val focusManager: FocusManager
) {

    @Composable
    operator fun invoke(it: ColumnScope) {
        with(it) {
            LastName(lastNameState) { lastName ->
                viewModel.updateLastName(lastName)
                // isEmpty treats whitespace as content, so "  " keeps the flag false.
                lastNameEmptyState.value = lastName.isEmpty()
                // Evaluated after the flag above is written, while the other three flags keep
                // their last values. So submit turns true only once every flag agrees: for
                // example, a valid password, a non-empty first name and a valid number, followed
                // by a typed last name.
                submitValidState.value = passwordValidState.value &&
                        !firstNameEmptyState.value &&
                        !lastNameEmptyState.value &&
                        mobileNumberValidState.value
            }

        }
    }


    @Composable
    private fun ColumnScope.LastName(
        lastName: State<String>,
        updateLastName: (String) -> Unit
    ) {
        InputTextField(
            value = lastName.value, onValueChange = updateLastName,
            imeAction = ImeAction.Next,
            onImeAction = { focusManager.moveFocus(FocusDirection.Down) }
        )

    }
}
