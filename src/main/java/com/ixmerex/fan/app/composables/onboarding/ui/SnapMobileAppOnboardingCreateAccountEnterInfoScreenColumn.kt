/*
 * Renders the password field of the create-account info form and keeps the shared validity flags
 * in step with it. The caller owns every state holder passed to the constructor, and invoke reads
 * and writes them while the view model receives each edit. Typing recomputes password validity
 * first and then the overall submit flag. Pressing the keyboard's Done action hands all the
 * collected state to submit.
 */
package com.ixmerex.fan.app.composables.onboarding.ui

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import com.ixmerex.fan.app.composables.onboarding.viewmodel.SnapMobileAppOnboardingCreateAccountEnterInfoViewModel
import com.ixmerex.fan.app.widget.composeablewidgets.InputTextField

/**
 * Holds references to state owned elsewhere, so writes made here show up wherever the same
 * MutableState objects are read.
 */
internal class SnapMobileAppOnboardingCreateAccountEnterInfoScreenColumn (
    private val password: State<String>,
    private val passwordValid: MutableState<Boolean>,
    private val viewModel: SnapMobileAppOnboardingCreateAccountEnterInfoViewModel,
    private val firstNameEmpty: MutableState<Boolean>,
    private val lastNameEmpty: MutableState<Boolean>,
    private val mobileNumberValid: MutableState<Boolean>,
    private val submitValid: MutableState<Boolean>,
    private val email: String,
    private val context: Context,
    private val createAccountSuccess: (Boolean?) -> Unit,
    private val firstName: State<String>,
    private val lastName: State<String>,
    private val createServerError: MutableState<Boolean>,
    private val serverError: MutableState<String?>
) {
    /**
     * Inside onValueChange, the lambda parameter password is the newly typed text and shadows the
     * field. isError and errorMessage read the field's current value instead. updatePassword runs
     * before isPasswordValid, which takes no argument.
     */
    @Composable
    operator fun invoke(ColumnScope: ColumnScope) {
        // The password is stored as typed. Submit is enabled only when the password is valid, both
        // names are non-empty and the mobile number is valid.
        InputTextField(
            value = password.value,
            onValueChange = { password ->
                viewModel.updatePassword(password)
                passwordValid.value = password.isNotEmpty() && viewModel.isPasswordValid()
                submitValid.value = passwordValid.value
                        && !firstNameEmpty.value
                        && !lastNameEmpty.value
                        && mobileNumberValid.value
            },
            isPassword = true,
            isError = !passwordValid.value && password.value.isNotEmpty(),
            errorMessage = if (!passwordValid.value) {
                // errorMessage is set whenever the password is invalid, even while it is empty.
                // isError stays false for empty text, for example in an untouched field.
                stringResource(R.string.error_password_hint)
            } else {
                null
            },
            imeAction = ImeAction.Done,
            onImeAction = {
                submit(
                    viewModel,
                    email,
                    submitValid,
                    context,
                    createAccountSuccess,
                    firstName,
                    lastName,
                    createServerError,
                    serverError,
                )
            },
        )
    }
}
