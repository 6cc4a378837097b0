/*
 * An alert with an icon, a title, a message, and confirm and dismiss buttons. Closing it from
 * outside counts as dismiss.
 */
package com.ixmerex.fan.app.widget.composeablewidgets

import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp

/**
 * Neither button closes the dialog by itself: the caller hides it in onDismiss, or leaves it up
 * while onConfirm navigates away.
 */
@Composable
fun CustomAlertDialog(
    title: String,
    message: String,
    confirmButtonText: String,
    dismissButtonText: String,
    icon: Painter,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = { Icon(painter = icon, contentDescription = null, modifier = Modifier.size(32.dp)) },
        title = { Text(text = title) },
        text = { Text(text = message) },
        confirmButton = {
            TextButton(onClick = onConfirm) { Text(text = confirmButtonText) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(text = dismissButtonText) }
        }
    )
}
