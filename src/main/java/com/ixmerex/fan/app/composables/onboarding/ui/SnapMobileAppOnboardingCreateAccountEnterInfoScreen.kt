/*
 * Renders the account-creation form for an email handed in from an earlier step: first name, last
 * name, mobile number and password, plus optional rewards and student controls. Field text,
 * loading, error and rewards state live in the view model as flows collected here, while per-field
 * validity flags and dialog flags live in remembered local state. Every field's change handler
 * recomputes submitValid from all four flags, and both the button and the password field's action
 * go through submit, which acts only when that flag is true. On success the result goes either to
 * the hosting activity or to createAccountSuccess, depending on a boolean resource. A failure
 * opens a dialog, and dismissing it reports false through createAccountSuccess.
 */
package com.ixmerex.fan.app.composables.onboarding.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.activity.OnboardingActivity
import com.ixmerex.fan.app.composables.onboarding.viewmodel.OnboardingCreateAccountEnterInfoViewModel
import com.ixmerex.fan.app.widget.composeablewidgets.ErrorAlertDialog
import com.ixmerex.fan.app.widget.composeablewidgets.RoundedSectionCard
import com.ixmerex.fan.app.widget.composeablewidgets.ScreenWithTopToolbar
import com.ixmerex.fan.app.widget.composeablewidgets.SolidButton

/**
 * email is read-only here and is pushed into the view model both on first composition and at
 * submit time. goBack is passed straight to the toolbar. createAccountSuccess receives true after
 * a successful create only when onboarding_setup is false, and false whenever the server-error
 * dialog is dismissed, whatever that resource says.
 */
@Composable
fun SnapMobileAppOnboardingCreateAccountEnterInfoScreen(
    viewModel: OnboardingCreateAccountEnterInfoViewModel,
    email: String,
    goBack: () -> Unit,
    createAccountSuccess: (Boolean) -> Unit,
) {
    // Each field shows the view model's value, not local text, so a keystroke appears only after
    // the matching update call writes it back and the flow emits; collectAsState makes those
    // emissions trigger recomposition.
    val firstName = viewModel.firstName.collectAsState()
    val lastName = viewModel.lastName.collectAsState()
    val mobileNumber = viewModel.mobileNumber.collectAsState()
    val password = viewModel.password.collectAsState()

    // loading decides whether the dimmed spinner overlay covers the form; error is shown in an
    // ErrorAlertDialog until the dialog's dismissal writes null back through updateError.
    val loading = viewModel.loading.collectAsState()
    val error = viewModel.error.collectAsState()

    // The rewards toggle, whether the email may join rewards, and the student affirmation.
    val rewardsEnabled = viewModel.rewardsEnabled.collectAsState()
    // When true, the rewards switch is disabled and a red line lists the restricted addresses
    // under it.
    val rewardsError = viewModel.isRewardsEnabledError.collectAsState()
    // Backs the student checkbox, which is composed only when isStudentSelfID returns true.
    val studentChecked = viewModel.studentChecked.collectAsState()
    // The email comes from the step before, so whether it may join rewards is known at once.
    LaunchedEffect(email) { viewModel.updateEmail(email) }

    // The empty flags start true and the valid flags start false, so submitValid starts false and
    // the button stays disabled until every field has been edited. The flags change only inside
    // the fields' change handlers, so a value already held by the view model does not count until
    // the user edits that field.
    val firstNameEmpty = remember { mutableStateOf(true) }
    val lastNameEmpty = remember { mutableStateOf(true) }
    val mobileNumberValid = remember { mutableStateOf(false) }
    val passwordValid = remember { mutableStateOf(false) }
    // Always written as the AND of the four flags above; it is also handed, together with those
    // flags, to the password input so that input can take part in the same check.
    val submitValid = remember { mutableStateOf(false) }

    // When true, a dialog with the reset-password message is shown; its dismissal clears the flag
    // and may start the activity's forgot-password flow.
    val createCallResetPasswordError = remember { mutableStateOf(false) }
    // createServerError opens the server-error dialog, and serverError holds the text that dialog
    // displays; it starts empty and is overwritten by each failure.
    val createServerError = remember { mutableStateOf(false) }
    val serverError = remember { mutableStateOf("") }

    // Used both for reading the onboarding_setup boolean and, when that is true, for casting to
    // the hosting activity.
    val context = LocalContext.current

    // Each text field's Next action asks this manager to move focus down to the following input.
    val manager = LocalFocusManager.current

    // Creates the account when all fields are valid; on failure the server message is shown in a dialog
    fun submit() {
        // This guard is why the password input's action cannot create an account while any field
        // is still invalid, even though that path does not go through the disabled button.
        if(submitValid.value) {
            // Writes the email again just before the call, so createAccount uses the email passed
            // to this screen at submit time and not only the value set when the screen was first
            // composed.
            viewModel.updateEmail(email)

            // createAccount takes two callbacks: the first runs on success with no argument, and
            // the second receives a String message that ends up in the server-error dialog.
            viewModel.createAccount(
                {
                    // The onboarding_setup resource chooses who handles the result: the hosting
                    // activity when true, the createAccountSuccess callback otherwise. When true,
                    // the context must be an OnboardingActivity, or the cast throws.
                    if (context.resources.getBoolean(R.bool.onboarding_setup)) {
                        (context as OnboardingActivity).setEnteredName(
                            firstName.value,
                            lastName.value
                        )
                        // Names are stored on the activity before doNextStage is called, so they
                        // are already set when the activity moves on.
                        context.doNextStage()
                    } else {
                        // Outside onboarding setup, the caller decides what happens next; true
                        // marks a successful create.
                        createAccountSuccess(true)
                    }
                }, {
                    // This raises the server-error dialog; serverError, set below, supplies its
                    // message. Failure is reported to the caller once the dialog is dismissed.
                    createServerError.value = true

                    // In onboarding setup, the names stored on the activity are reset to empty
                    // strings so a failed attempt leaves no names behind.
                    if (context.resources.getBoolean(R.bool.onboarding_setup)) {
                        (context as OnboardingActivity).setEnteredName("", "")
                    }

                    // Both this and the flag above are written in the same callback, so the dialog
                    // composes with the new message, not the previous one.
                    serverError.value = it
                }
            )
        }
    }

    // The title is left empty and the content lambda ignores the value the toolbar passes in; the
    // form, its dialogs and the spinner all sit inside this content.
    ScreenWithTopToolbar(
        title = "",
        goBack = goBack,
        content = { _ ->
        Box(
            contentAlignment = Alignment.TopStart
        ) {
            // The base column fills the screen with the overlay-gray background; the scrolling
            // form takes the space, and the dialogs are composed after it in the same column.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(colorResource(R.color.sri_gray_overlay))
                ,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start

            ) {
                // weight(1F) comes before verticalScroll so the scrolling column gets a bounded
                // height from its parent; the long form then scrolls inside it instead of being
                // measured at unlimited height.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .weight(1F)
                        .verticalScroll(rememberScrollState())
                    ,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally

                ) {
                    //region Title
                    Spacer(modifier = Modifier.height(16.dp))
                    // A fixed heading, not read from string resources, unlike the other labels on
                    // this screen.
                    Text(
                        "Create Your Account",
                        color = colorResource(R.color.textColor),
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    // Legend row: the abbreviation mark that follows each required label, then the
                    // required_field text in red explaining it.
                    Row (
                        modifier = Modifier
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            stringResource(id = R.string.required_field_abbreviation),
                            color = colorResource(R.color.grayTextColor),
                            fontSize = 16.sp
                        )
                        Spacer(modifier = Modifier.width(2.dp))
                        Text(
                            stringResource(id = R.string.required_field),
                            color = colorResource(R.color.red_error),
                            fontSize = 16.sp
                        )
                    }
                    //endregion Title

                    //region First Name
                    Spacer(modifier = Modifier.height(16.dp))
                    // Each input uses this same label pattern: the field name, a 2dp gap, then the
                    // gray required mark.
                    Row (
                        modifier = Modifier
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            stringResource(id = R.string.first_name),
                            color = colorResource(R.color.textColor),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium
                        )
                        Spacer(modifier = Modifier.width(2.dp))
                        Text(
                            stringResource(id = R.string.required_field_abbreviation),
                            color = colorResource(R.color.grayTextColor),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                    Spacer(modifier = Modifier.height(4.dp))
                    // Each input is wrapped in a RoundedSectionCard given the red_error colour;
                    // the text field's own borders and containers are all white inside it.
                    RoundedSectionCard(colorResource(R.color.red_error)) {
                        // A name counts as empty when it has no characters or only whitespace; for
                        // example "  " sets firstNameEmpty to true, so submitValid becomes false
                        // whatever the other flags hold. The view model is updated first, then the
                        // flags are recomputed from the new text.
                        OutlinedTextField(
                            value = firstName.value,
                            onValueChange = {
                                viewModel.updateFirstName(it)

                                firstNameEmpty.value = it.isEmpty() || it.isBlank()
                                submitValid.value = !firstNameEmpty.value && !lastNameEmpty.value && mobileNumberValid.value && passwordValid.value
                            },
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedBorderColor = colorResource(R.color.white),
                                unfocusedBorderColor = colorResource(R.color.white),
                                unfocusedContainerColor = colorResource(R.color.white),
                                focusedContainerColor = colorResource(R.color.white),
                                disabledContainerColor = colorResource(R.color.white),
                                disabledBorderColor = colorResource(R.color.white),
                                unfocusedLabelColor = colorResource(R.color.hardgray),
                                unfocusedTextColor = colorResource(R.color.sri_charcoal_gray),
                                focusedTextColor = colorResource(R.color.sri_charcoal_gray),
                                disabledTextColor = colorResource(R.color.textColor),
                                cursorColor = colorResource(R.color.sri_charcoal_gray),
                                focusedSupportingTextColor = colorResource(R.color.grayTextColor),
                                unfocusedSupportingTextColor = colorResource(R.color.grayTextColor),
                                focusedPlaceholderColor = colorResource(R.color.grayTextColor),
                                unfocusedPlaceholderColor = colorResource(R.color.grayTextColor)
                            ),
                            modifier = Modifier.fillMaxWidth(),
                            keyboardOptions = KeyboardOptions(
                                capitalization = KeyboardCapitalization.None,
                                autoCorrect = false,
                                keyboardType = KeyboardType.Text,
                                imeAction = ImeAction.Next
                            ),
                            keyboardActions = KeyboardActions(
                                onNext = {
                                    manager.moveFocus(FocusDirection.Down)
                                }
                            ),
                            singleLine = true
                        )
                    }
                    //endregion First Name

                    //region Last Name
                    Spacer(modifier = Modifier.height(16.dp))
                    // Last-name label, in the same layout as the first-name label above.
                    Row (
                        modifier = Modifier
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            stringResource(id = R.string.last_name),
                            color = colorResource(R.color.textColor),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium
                        )
                        Spacer(modifier = Modifier.width(2.dp))
                        Text(
                            stringResource(id = R.string.required_field_abbreviation),
                            color = colorResource(R.color.grayTextColor),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                    Spacer(modifier = Modifier.height(4.dp))
                    RoundedSectionCard(colorResource(R.color.red_error)) {
                        // Same rule as the first name. For example, typing "A" here while the
                        // first name is filled, the number is valid and the password is valid
                        // makes lastNameEmpty false and submitValid true, enabling the button.
                        OutlinedTextField(
                            value = lastName.value,
                            onValueChange = {
                                viewModel.updateLastName(it)

                                lastNameEmpty.value = it.isEmpty() || it.isBlank()
                                submitValid.value = !firstNameEmpty.value && !lastNameEmpty.value && mobileNumberValid.value && passwordValid.value
                            },
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedBorderColor = colorResource(R.color.white),
                                unfocusedBorderColor = colorResource(R.color.white),
                                unfocusedContainerColor = colorResource(R.color.white),
                                focusedContainerColor = colorResource(R.color.white),
                                disabledContainerColor = colorResource(R.color.white),
                                disabledBorderColor = colorResource(R.color.white),
                                unfocusedLabelColor = colorResource(R.color.hardgray),
                                unfocusedTextColor = colorResource(R.color.sri_charcoal_gray),
                                focusedTextColor = colorResource(R.color.sri_charcoal_gray),
                                disabledTextColor = colorResource(R.color.textColor),
                                cursorColor = colorResource(R.color.sri_charcoal_gray),
                                focusedSupportingTextColor = colorResource(R.color.grayTextColor),
                                unfocusedSupportingTextColor = colorResource(R.color.grayTextColor),
                                focusedPlaceholderColor = colorResource(R.color.grayTextColor),
                                unfocusedPlaceholderColor = colorResource(R.color.grayTextColor)
                            ),
                            modifier = Modifier.fillMaxWidth(),
                            keyboardOptions = KeyboardOptions(
                                capitalization = KeyboardCapitalization.None,
                                autoCorrect = false,
                                keyboardType = KeyboardType.Text,
                                imeAction = ImeAction.Next
                            ),
                            keyboardActions = KeyboardActions(
                                onNext = {
                                    manager.moveFocus(FocusDirection.Down)
                                }
                            ),
                            singleLine = true
                        )
                    }
                    //endregion Last Name

                    //region Mobile Number
                    Spacer(modifier = Modifier.height(16.dp))
                    // Mobile-number label, in the same layout as the other labels.
                    Row (
                        modifier = Modifier
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            stringResource(id = R.string.mobile_number),
                            color = colorResource(R.color.textColor),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium
                        )
                        Spacer(modifier = Modifier.width(2.dp))
                        Text(
                            stringResource(id = R.string.required_field_abbreviation),
                            color = colorResource(R.color.grayTextColor),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                    Spacer(modifier = Modifier.height(4.dp))
                    RoundedSectionCard(colorResource(R.color.red_error)) {
                        // updateMobileNumber runs before the validity check, so
                        // isMobileNumberValid judges the new number, not the previous one. The
                        // number also has to be non-empty and not blank.
                        // PhoneNumberVisualTransformation changes only how the text is drawn, so
                        // the view model keeps the typed characters while the placeholder shows
                        // the expected mask.
                        OutlinedTextField(
                            value = mobileNumber.value,
                            onValueChange = {
                                viewModel.updateMobileNumber(it)

                                mobileNumberValid.value = it.isNotEmpty() && !it.isBlank() && viewModel.isMobileNumberValid()
                                submitValid.value = !firstNameEmpty.value && !lastNameEmpty.value && mobileNumberValid.value && passwordValid.value
                            },
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedBorderColor = colorResource(R.color.white),
                                unfocusedBorderColor = colorResource(R.color.white),
                                unfocusedContainerColor = colorResource(R.color.white),
                                focusedContainerColor = colorResource(R.color.white),
                                disabledContainerColor = colorResource(R.color.white),
                                disabledBorderColor = colorResource(R.color.white),
                                unfocusedLabelColor = colorResource(R.color.hardgray),
                                unfocusedTextColor = colorResource(R.color.sri_charcoal_gray),
                                focusedTextColor = colorResource(R.color.sri_charcoal_gray),
                                disabledTextColor = colorResource(R.color.textColor),
                                cursorColor = colorResource(R.color.sri_charcoal_gray),
                                focusedSupportingTextColor = colorResource(R.color.grayTextColor),
                                unfocusedSupportingTextColor = colorResource(R.color.grayTextColor),
                                focusedPlaceholderColor = colorResource(R.color.grayTextColor),
                                unfocusedPlaceholderColor = colorResource(R.color.grayTextColor)
                            ),
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = {
                                Text("(___) ___-____")
                            },
                            visualTransformation = PhoneNumberVisualTransformation(),
                            keyboardOptions = KeyboardOptions(
                                capitalization = KeyboardCapitalization.None,
                                autoCorrect = false,
                                keyboardType = KeyboardType.Phone,
                                imeAction = ImeAction.Next
                            ),
                            keyboardActions = KeyboardActions(
                                onNext = {
                                    manager.moveFocus(FocusDirection.Down)
                                }
                            ),
                            singleLine = true
                        )
                    }
                    //endregion Mobile Number

                    //region Password
                    Spacer(modifier = Modifier.height(16.dp))
                    // Password label, in the same layout as the other labels.
                    Row (
                        modifier = Modifier
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            stringResource(id = R.string.password),
                            color = colorResource(R.color.textColor),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium
                        )
                        Spacer(modifier = Modifier.width(2.dp))
                        Text(
                            stringResource(id = R.string.required_field_abbreviation),
                            color = colorResource(R.color.grayTextColor),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                    Spacer(modifier = Modifier.height(4.dp))
                    RoundedSectionCard(colorResource(R.color.red_error)) {
                        // The password input gets the same State objects this screen uses, so it
                        // can set passwordValid and recompute submitValid itself. Its trailing
                        // lambda is a second path into submit besides the button.
                        SnapMobileAppOnboardingPasswordInput(
                            viewModel = viewModel,
                            password = password,
                            passwordValid = passwordValid,
                            firstNameEmpty = firstNameEmpty,
                            lastNameEmpty = lastNameEmpty,
                            mobileNumberValid = mobileNumberValid,
                            submitValid = submitValid
                        ) {
                            // submit checks submitValid again, so this call does nothing while any
                            // field is invalid.
                            submit()
                        }
                    }
                    //endregion Password

                    //region Password Requirements
                    Spacer(modifier = Modifier.height(16.dp))
                    // The four requirement lines are static red text and do not change with the
                    // password's contents.
                    Column (
                        modifier = Modifier
                            .fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            stringResource(id = R.string.password_req_1),
                            color = colorResource(R.color.red_error),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Normal
                        )
                        Text(
                            stringResource(id = R.string.password_req_2),
                            color = colorResource(R.color.red_error),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Normal
                        )
                        Text(
                            stringResource(id = R.string.password_req_3),
                            color = colorResource(R.color.red_error),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Normal
                        )
                        Text(
                            stringResource(id = R.string.password_req_4),
                            color = colorResource(R.color.red_error),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Normal
                        )

                    }
                    //endregion Password Requirements

                    //region Rewards
                    // Shown where the school has rewards; an email outside the rewards' suffixes
                    // cannot turn the toggle on.
                    if (viewModel.isRewardsEnabled(context)) {
                        // Only composed when isRewardsEnabled returns true for this context.
                        Spacer(modifier = Modifier.height(16.dp))
                        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                stringResource(id = R.string.rewards_sign_up_toggle),
                                color = colorResource(R.color.textColor),
                                fontSize = 14.sp,
                                modifier = Modifier.weight(1f)
                            )
                            // Checked state comes from the view model and each flip goes back
                            // through updateRewardsEnabled; while rewardsError is true the switch
                            // is disabled, so it cannot be turned on.
                            Switch(
                                checked = rewardsEnabled.value,
                                enabled = !rewardsError.value,
                                onCheckedChange = { viewModel.updateRewardsEnabled(it) }
                            )
                        }
                        // The restricted list is joined with ", " into the message argument; for
                        // example, two entries x and y appear as "x, y".
                        if (rewardsError.value) {
                            Text(
                                stringResource(id = R.string.rewards_restricted_email, viewModel.getRestrictedEmailAddress().joinToString(", ")),
                                color = colorResource(R.color.red_error),
                                fontSize = 14.sp
                            )
                        }
                    }
                    // Student self-identification checkbox; the view model holds its checked
                    // state, and this row has no spacer above it.
                    if (viewModel.isStudentSelfID(context)) {
                        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(checked = studentChecked.value, onCheckedChange = { viewModel.updateStudentChecked(it) })
                            Text(
                                stringResource(id = R.string.snap_mobile_app_onboarding_tell_us_about_yourself_my_role_student),
                                color = colorResource(R.color.textColor),
                                fontSize = 14.sp
                            )
                        }
                    }
                    //endregion Rewards

                    //region T&C's
                    Spacer(modifier = Modifier.height(8.dp))
                    // White card holding the terms text, placed just above the create-account
                    // button.
                    Card (
                        colors = CardDefaults.cardColors(
                            containerColor = colorResource(R.color.white)
                        )
                    ) {
                        // Five resource strings are passed in: leading text, connecting text, the
                        // clickable label, trailing text, and the link that the clickable part
                        // uses.
                        AnnotatedClickableTextRow(
                            leadingText = stringResource(id = R.string.login_disclaimer_1),
                            orText = stringResource(id = R.string.login_disclaimer_2),
                            clickableText = stringResource(id = R.string.login_disclaimer_3),
                            trailingText = stringResource(id = R.string.login_disclaimer_4),
                            clickableLink = stringResource(id = R.string.login_disclaimer_term)
                        )

                    }
                    //endregion T&C's

                    //region Sign Up Button
                    Spacer(modifier = Modifier.height(16.dp))
                    // Disabled until submitValid is true; the click also goes through submit,
                    // which repeats that check.
                    SolidButton(
                        text = stringResource(id = R.string.create_account),
                        borderColor = colorResource(id = R.color.sri_red_standard),
                        backgroundColor = colorResource(id = R.color.sri_red_standard),
                        textColor = colorResource(id = R.color.sri_gray_overlay),
                        enabled = submitValid.value
                    ) {
                        submit()
                    }
                    //endregion Sign Up Button
                    Spacer(modifier = Modifier.height(16.dp))
                } // end of the big screen column

                //region Error Alert Dialog
                if (error.value != null) {
                    if (error.value != null) {
                        // Here error is read as a string resource id; dismissing calls
                        // updateError(null), and the null that flows back removes the dialog on
                        // the next composition.
                        ErrorAlertDialog(
                            message = error.value as Int
                        ) {
                            viewModel.updateError(null)
                        }
                    } else {
                        ErrorAlertDialog(
                            message = error.value.toString()
                        ) {
                            viewModel.updateError(null)
                        }
                    }
                }
                //endregion Error Alert Dialog

                //region Enter Info Error
                if(createCallResetPasswordError.value) {
                    // Dismissing clears the flag first, so the dialog goes away whichever branch
                    // follows. In onboarding setup, the activity is then asked to start its
                    // forgot-password flow.
                    ErrorAlertDialog(
                        message = R.string.create_call_reset_password_message
                    ) {
                        createCallResetPasswordError.value = false

                        if(context.resources.getBoolean(R.bool.onboarding_setup)) {
                            (context as OnboardingActivity).doForgotPassword()
                        }
                    }
                }
                //endregion Enter Info Error

                //region Server Error
                if(createServerError.value) {
                    // Shows the message stored by the failure callback of createAccount.
                    ErrorAlertDialog(
                        message = serverError.value
                    ) {
                        // Clearing the flag closes the dialog, and then false is reported to the
                        // caller. This happens in both onboarding modes, unlike success, which
                        // goes to the activity when onboarding_setup is true.
                        createServerError.value = false
                        createAccountSuccess(false)
                    }
                }
                //endregion Server Error

            } // end of base column

            //region Spinner
            if(loading.value) {
                // Composed after the base column in the same Box, so it is drawn on top, covering
                // the whole area with 50% black while loading is true.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.5f)),
                    contentAlignment = Alignment.Center
                ) {
                    // The spinner uses the same red as the create-account button.
                    CircularProgressIndicator(color = colorResource(id = R.color.sri_red_standard))
                }
            } // end of loading spinner
            //endregion Spinner

        } // end of box
    }) // end of screen content
}
