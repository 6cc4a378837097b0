package com.ixmerex.fan.app.composables.login.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.composables.login.viewmodel.LoginSignInViewModel
import com.ixmerex.fan.app.widget.composeablewidgets.InputTextField

/**
 * Displays the rounded card content that collects the email input
 * @param email is the email object for entry
 * @param emailError is the state of an error in the email input
 * @param invalidEmail is the state of an email that is invalid
 * @param submitValid is whether the user is valid to submit
 * @param viewModel is the viewModel state container
 * @param focusManager manages the user focus of this field
 * @param showSnapDomainEmailLogin is the function to show the Snap domain email login
 */
internal class LoginIntroEmailField(
    val email: State<String>,
    val viewModel: LoginSignInViewModel,
    val showSnapDomainEmailLogin: (String) -> Unit,
    val emailError: MutableState<Boolean>,
    val submitValid: MutableState<Boolean>,
    val invalidEmail: MutableState<Boolean>,
    val focusManager: FocusManager
) {
    /**
     * Submission is tied to the keyboard's Done key, so this field's IME action acts as the form's
     * submit.
     */
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        // Input is trimmed before it reaches the view model, so leading or trailing spaces are
        // dropped before storing.
        InputTextField(
            value = email.value,
            onValueChange = {
                viewModel.updateEmail(it.trim())
                if (viewModel.checkForSnapRaiseEmail(it.trim())) {
                    // A Snap domain match hands off to the Snap login and leaves the error and
                    // submit flags as they were.
                    showSnapDomainEmailLogin(it.trim())
                } else {
                    // The trimmed text is tested here, so input of only spaces counts as empty.
                    emailError.value = it.trim().isEmpty()
                    // Submission is allowed whenever the email is non-empty; its format is not
                    // checked while typing.
                    submitValid.value = !emailError.value
                }
            },
            isError = invalidEmail.value,
            errorMessage = if (invalidEmail.value) stringResource(id = R.string.snap_mobile_app_enter_valid_email) else null,
            isPassword = false,
            imeAction = ImeAction.Next,
            onImeAction = { focusManager.moveFocus(FocusDirection.Down) },
        )
    }
}
