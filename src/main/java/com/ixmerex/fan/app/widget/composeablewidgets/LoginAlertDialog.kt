/*
 * Draws a full-screen modal prompt: a dimmed backdrop holding a white-bordered rounded card with a
 * close icon, a header icon chosen by isFanX, a centred title and message, and two stacked
 * buttons. The composable holds no state of its own, so whether it is shown at all is decided by
 * the caller. Every user choice goes back only through onConfirm or onDismiss. Both the close icon
 * and the outlined button call onDismiss, so the caller cannot tell which one was used.
 */
package com.ixmerex.fan.app.widget.composeablewidgets

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixmerex.fan.app.R

@Composable
fun LoginAlertDialog(
    isFanX: Boolean,
    title: String,
    message: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    confirmButtonText: String,
    dismissButtonText: String
) {
    // The background comes before the padding, so the half-transparent black covers the whole
    // screen while the 24dp side padding only narrows the card. On a 360dp-wide screen the card is
    // 360 - 2 × 24 = 312dp wide. No click handler is set here, so tapping the dimmed area does
    // nothing.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Color.Black.copy(alpha = 0.5f)
            )
            .padding(start = 24.dp, top = 0.dp, end = 24.dp, bottom = 0.dp)
    ) {
        // The border and the card use the same 16dp rounded shape, so the 1dp white outline
        // follows the card's corners. The card is centred vertically and horizontally within the
        // padded area.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .border(
                    border = BorderStroke(1.dp, Color.White),
                    shape = RoundedCornerShape(16.dp)
                )
                .align(Alignment.Center),
            shape = RoundedCornerShape(16.dp)
        ) {
            // Modifier order sets the hit area. The size fixes the bounds at 32dp, and the padding
            // then shrinks the drawing area to a 24dp by 24dp square in the lower-left of those
            // bounds. Because clickable comes after the padding, it only reacts inside that inner
            // square. The alignment argument places the drawable within these bounds, not within
            // the card. SrcIn tinting keeps the drawable's shape and replaces its colour with
            // black_20.
            Image(
                painter = painterResource(id = R.drawable.ic_cross),
                contentDescription = stringResource(id = R.string.dimmed_overlap_image_description),
                modifier = Modifier
                    .size(32.dp)
                    .padding(top = 8.dp, end = 8.dp)
                    .clickable(onClick = onDismiss),
                alignment = Alignment.CenterEnd,
                colorFilter = ColorFilter.tint(colorResource(id = R.color.black_20), blendMode = BlendMode.SrcIn)
            )

            // Children stack top to bottom and are start-aligned by default. The icon boxes
            // override this with CenterHorizontally, and the texts fill the width so that their
            // centred alignment takes effect.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp)
            ) {
                // Both branches reserve the same 52dp slot with a 32dp icon centred in it, so the
                // title starts at the same height either way. Only the true branch draws a filled
                // circle behind its icon.
                if (isFanX) {
                    // The clip comes before the background, so the bluish_white fill is drawn as a
                    // circle rather than a square behind the shield icon.
                    Box(
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .size(52.dp)
                            .clip(CircleShape)
                            .background(colorResource(id = R.color.bluish_white))
                            .align(Alignment.CenterHorizontally),
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.ic_shield),
                            contentDescription = stringResource(id = R.string.dimmed_overlap_image_description),
                            modifier = Modifier
                                .size(32.dp)
                                .align(Alignment.Center),
                            colorFilter = ColorFilter.tint(
                                colorResource(id = R.color.purple_dark),
                                blendMode = BlendMode.SrcIn
                            )
                        )
                    }
                } else {
                    // With no clip or background, this box draws nothing of its own and only
                    // centres the info icon in the same 52dp space.
                    Box(
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .size(52.dp)
                            .align(Alignment.CenterHorizontally),
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.ic_info_left),
                            contentDescription = stringResource(id = R.string.dimmed_overlap_image_description),
                            modifier = Modifier
                                .size(32.dp)
                                .align(Alignment.Center),
                            colorFilter = ColorFilter.tint(
                                colorResource(id = R.color.purple_dark),
                                blendMode = BlendMode.SrcIn
                            )
                        )
                    }
                }
                Spacer(modifier = Modifier.height(8.dp))
                // fillMaxWidth gives the text the full row to centre within, so a short title
                // still appears in the middle of the card.
                Text(
                    text = title,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium,
                    color = colorResource(id = R.color.black),
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(1f)
                )
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = message,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    color = colorResource(id = R.color.black_20),
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(1f)
                )
                Spacer(modifier = Modifier.height(16.dp))
                // The filled purple button is the only path to onConfirm. Because enabled is
                // passed as true for both buttons, they always accept taps.
                SolidButton(
                    text = confirmButtonText,
                    backgroundColor = colorResource(id = R.color.purple),
                    textColor = colorResource(id = R.color.redish_white),
                    enabled = true,
                    onClick = onConfirm
                )
                Spacer(modifier = Modifier.height(16.dp))
                // This is the second path to onDismiss, alongside the close icon at the top of the
                // card.
                OutlineButton(
                    text = dismissButtonText,
                    borderColor = colorResource(id = R.color.purple),
                    textColor = colorResource(id = R.color.purple),
                    enabled = true,
                    onClick = onDismiss
                )
            }
        }
    }
}
