/*
 * An in-screen toast: a card with a tinted icon and a message. It calls onDismiss by itself after
 * three seconds; the caller hides it there.
 */
package com.ixmerex.fan.app.widget.composeablewidgets

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

/**
 * The timer starts when the toast enters the composition and restarts only for a new message.
 */
@Composable
fun CustomToast(
    message: String,
    onDismiss: () -> Unit,
    @DrawableRes iconRes: Int,
    @ColorRes iconTint: Int
) {
    // Reading onDismiss through this state lets the running timer call whichever callback the
    // latest recomposition passed, without restarting the wait when only the lambda changes.
    val dismiss by rememberUpdatedState(onDismiss)
    // When the toast leaves the composition before the delay ends, the coroutine is cancelled and
    // dismiss is never called.
    LaunchedEffect(message) {
        delay(3000)
        dismiss()
    }

    // The card fills the width minus 16dp of padding on each side.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The drawable is recoloured with the tint resource; it has no content description, so
            // screen readers announce only the message.
            Icon(
                painter = painterResource(id = iconRes),
                contentDescription = null,
                tint = colorResource(id = iconTint),
                modifier = Modifier.size(24.dp)
            )
            Spacer(modifier = Modifier.width(12.dp))
            // Black text is fixed rather than themed because the card's background is always
            // white.
            Text(text = message, color = Color.Black, fontSize = 14.sp)
        }
    }
}
