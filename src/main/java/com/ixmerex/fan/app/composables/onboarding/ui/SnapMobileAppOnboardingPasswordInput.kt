/*
 * The password field of the create-account form. An edit stores the trimmed password, checks it
 * against the view model's rules and recomputes the form's submit gate from the other fields' flags;
 * the keyboard's Done calls onDone.
 */
package com.ixmerex.fan.app.composables.onboarding.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.composables.onboarding.viewmodel.OnboardingCreateAccountEnterInfoViewModel
import com.ixmerex.fan.app.widget.composeablewidgets.InputTextField

@Composable
fun SnapMobileAppOnboardingPasswordInput(
    viewModel: OnboardingCreateAccountEnterInfoViewModel,
    password: State<String>,
    passwordValid: MutableState<Boolean>,
    firstNameEmpty: MutableState<Boolean>,
    lastNameEmpty: MutableState<Boolean>,
    mobileNumberValid: MutableState<Boolean>,
    submitValid: MutableState<Boolean>,
    onDone: () -> Unit
) {
    InputTextField(
        value = password.value,
        onValueChange = {
            viewModel.updatePassword(it)
            passwordValid.value = it.isNotEmpty() && viewModel.isPasswordValid()
            submitValid.value = passwordValid.value && !firstNameEmpty.value && !lastNameEmpty.value && mobileNumberValid.value
        },
        isPassword = true,
        isError = !passwordValid.value && password.value.isNotEmpty(),
        errorMessage = if (!passwordValid.value) stringResource(R.string.error_password_hint) else null,
        imeAction = ImeAction.Done,
        onImeAction = onDone
    )
}
