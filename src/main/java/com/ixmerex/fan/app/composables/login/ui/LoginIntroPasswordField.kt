package com.ixmerex.fan.app.composables.login.ui

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.composables.login.viewmodel.LoginSignInViewModel
import com.ixmerex.fan.app.widget.composeablewidgets.InputTextField

/**
 * Displays the rounded card content that collects the password input
 * @param password is the password object for entry
 * @param invalidPassword is the state for password errors
 * @param invalidEmail is the state for an email that is invalid
 * @param email is the current value in the email field
 * @param submitValid is the state for submitValid of the form
 * @param notMigrated is the state set when the login reports the user as not migrated
 * @param viewModel is the viewModel state holder
 * @param context is the context passed to the login method
 * @param loginSuccess is the success on login action
 * @param notConfirmed is notification the user is not confirmed or validated
 * @param forgotPassWordClicked is the notification the button for forgot password was clicked
 */
internal class LoginIntroPasswordField(
    val password: State<String>,
    val viewModel: LoginSignInViewModel,
    val invalidPassword: MutableState<Boolean>,
    val context: Context,
    val loginSuccess: () -> Unit,
    val notConfirmed: () -> Unit,
    val submitValid: MutableState<Boolean>,
    val notMigrated: MutableState<Boolean>,
    val forgotPassWordClicked: () -> Unit,
    val email: State<String>,
    val invalidEmail: MutableState<Boolean>,
) {
    /**
     * Submission lives on the IME action, so the Done key on this field acts as the form's submit.
     */
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        // The password is stored as typed, spaces included.
        InputTextField(
            value = password.value,
            onValueChange = {
                viewModel.updatePassword(it)
            },
            isError = invalidPassword.value,
            errorMessage = if (invalidPassword.value) stringResource(id = R.string.snap_mobile_app_enter_a_password) else null,
            isPassword = true,
            imeAction = ImeAction.Done,
            onImeAction = {
                if (submitValid.value) {
                    // Login runs only when the email field has marked the form valid; an empty
                    // password does not block this call. A not-migrated result sets shared state
                    // instead of calling back.
                    viewModel.login(
                        context = context,
                        callBack = {
                            loginSuccess()
                        },
                        notMigrated = {
                            notMigrated.value = true
                        },
                        resetPasswordNoConfirm = {
                            forgotPassWordClicked()
                        },
                        notConfirmed = {
                            notConfirmed()
                        }
                    )
                } else {
                    // Flag the fields that block submission
                    invalidEmail.value = !isValidEmail(email.value.trim())
                    // Whitespace-only counts as empty. Email format is checked here rather than
                    // while typing.
                    invalidPassword.value = password.value.trim().isEmpty()
                }
            },
        )
    }
}
