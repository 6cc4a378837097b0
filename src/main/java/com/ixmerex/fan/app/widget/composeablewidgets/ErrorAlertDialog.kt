/*
 * A plain alert showing one error message and an OK button. Both OK and a dismiss outside the
 * dialog call onDismiss; the caller hides the dialog there.
 */
package com.ixmerex.fan.app.widget.composeablewidgets

import androidx.annotation.StringRes
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ixmerex.fan.app.R

/**
 * For errors held as a string resource id.
 */
@Composable
fun ErrorAlertDialog(@StringRes message: Int, onDismiss: () -> Unit) {
    ErrorAlertDialog(stringResource(id = message), onDismiss)
}

/**
 * For errors held as text, such as a server's message.
 */
@Composable
fun ErrorAlertDialog(message: String, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text(text = stringResource(id = R.string.ok))
            }
        },
        text = { Text(text = message) }
    )
}
