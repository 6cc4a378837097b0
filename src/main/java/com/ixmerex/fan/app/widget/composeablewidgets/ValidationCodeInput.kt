/*
 * Entry for a 6-digit verification code, drawn as six boxes over one hidden text field, with
 * actions to have the code sent again by email or by text through a VerificationViewModel.
 */
package com.ixmerex.fan.app.widget.composeablewidgets

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixmerex.fan.app.composables.onboarding.viewmodel.VerificationViewModel

/**
 * Sets at once the longest input accepted, the length that triggers completion and the number of
 * boxes drawn. All three read this value, so with 6 a seventh keystroke is refused and the sixth
 * one completes the code.
 */
private const val CODE_LENGTH = 6

/**
 * Only digits are taken, up to six. Every accepted change goes to onCodeChange first; reaching six
 * digits then calls onComplete. The resend actions pass email, phone and names on to the view model
 * and report its (loading, error) pairs to onStatusChange.
 */
@Composable
fun ValidationCodeInput(
    verificationViewModel: VerificationViewModel,
    email: String,
    phone: String = "",
    firstName: String = "",
    lastName: String = "",
    onCodeChange: (String) -> Unit,
    onStatusChange: (Pair<Boolean, Any?>) -> Unit,
    onComplete: () -> Unit
) {
    // The typed digits live only here and are remembered across recompositions. The field's value
    // and every box read this one string, so it is the single source of what is shown.
    var code by remember { mutableStateOf("") }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The decoration box never places the field's inner text, so the typed characters appear
        // only through the boxes below.
        BasicTextField(
            value = code,
            onValueChange = { input ->
                if (input.length <= CODE_LENGTH && input.all { it.isDigit() }) {
                    // Input over six characters, or holding any non-digit, is dropped without
                    // touching code. Since the field shows code, the old value stays: on "12345",
                    // typing 6 is kept, but pasting "12a" or adding a seventh digit is not.
                    code = input
                    // Called for deletions as well, so the caller sees every shorter value down to
                    // the empty string.
                    onCodeChange(input)
                    // Runs after onCodeChange has passed the full code, and only on a change that
                    // lands exactly on six digits. Deleting one digit and typing it again fires it
                    // a second time.
                    if (input.length == CODE_LENGTH) onComplete()
                }
            },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            decorationBox = {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The box whose index equals the count of typed digits gets the black border,
                    // as the next box to fill. With "12" that is the third box; with six digits no
                    // index reaches 6, so all boxes stay gray.
                    repeat(CODE_LENGTH) { index ->
                        Box(
                            modifier = Modifier
                                .size(width = 44.dp, height = 52.dp)
                                .border(
                                    1.dp,
                                    if (index == code.length) Color.Black else Color.Gray,
                                    RoundedCornerShape(8.dp)
                                ),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(text = code.getOrNull(index)?.toString() ?: "", color = Color.Black, fontSize = 20.sp)
                        }
                    }
                }
            }
        )

        Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
            // Resend taps do not touch code, so the digits already typed and the boxes stay as
            // they are.
            TextButton(onClick = {
                verificationViewModel.submitSendCodeEmail(email, phone, firstName, lastName, onStatusChange)
            }) {
                Text(text = "Resend by email")
            }
            TextButton(onClick = {
                verificationViewModel.submitSendCodeText(email, phone, firstName, lastName, onStatusChange)
            }) {
                Text(text = "Resend by text")
            }
        }
    }
}
