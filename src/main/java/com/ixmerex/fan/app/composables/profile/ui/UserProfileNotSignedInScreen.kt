/*
 * Renders the profile screen shown to someone who is not signed in. A toolbar screen holds a
 * tappable card that invites sign-in, and, when ticketing is enabled, a tickets button at the
 * bottom. The composable keeps no state of its own. It first derives a label color and builds the
 * card's styled text, then lays out the screen. Every user action goes out through the three
 * callbacks.
 */
package com.ixmerex.fan.app.composables.profile.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat

import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.utils.DynamicColorUtil
import com.ixmerex.fan.app.utils.tickets.TicketsUtils
import com.ixmerex.fan.app.widget.composeablewidgets.ScreenWithTopToolbar
import com.ixmerex.fan.app.widget.composeablewidgets.SolidButton

import java.util.Locale

@Composable
@Preview
fun UserProfileNotSignedInScreen(
    onBackClick: () -> Unit = {},
    onSignInClick: () -> Unit = {},
    onTicketsClick: () -> Unit = {},
) {
    // Computed from primary_color because the tickets button is filled with that color, so its
    // label stays readable.
    val footerContrastingColor = DynamicColorUtil.BestContrastingColor(
        ContextCompat.getColor(LocalContext.current, R.color.primary_color)
    )

    // The card text joins two string resources. Only the first is styled as a link; the link span
    // itself has no click handler.
    val cardText = buildAnnotatedString {
        // Apply a color and underline style to the first part of the text
        withStyle(style = SpanStyle(color = colorResource(R.color.link_color), textDecoration = TextDecoration.Underline)) {
            append(stringResource(id = R.string.not_signed_in_card_text_beginning))
        }

        // The separating space is appended outside withStyle, so the underline stops at the end of
        // the first string.
        append(" ")

        append(stringResource(id = R.string.not_signed_in_card_text_end))
    }

    ScreenWithTopToolbar(
        title = stringResource(id = R.string.profile_title),
        goBack = onBackClick,
        content = { padding ->
            Box {
                // Padding comes before background, so the white fill is drawn inside the 16dp
                // inset and the outer margin shows whatever lies behind.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp)
                        .background(
                            colorResource(R.color.white)
                        )
                ) {
                    // The onClick is on the card, so a tap anywhere on it (header row or body
                    // text) calls onSignInClick.
                    Card(
                        onClick = { onSignInClick() },
                        enabled = true,
                        colors = CardDefaults.cardColors(
                            containerColor = colorResource(R.color.snapSystemBlue100),
                        )
                    ) {
                        // The fixed 36dp height plus CenterVertically keeps the round icon and the
                        // title on one centered line.
                        Row(modifier = Modifier
                            .fillMaxWidth()
                            .height(36.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The inner Card gives the icon a rounded backing; all four corners
                            // use the same 25dp radius.
                            Card(
                                modifier = Modifier
                                    .padding(8.dp),
                                shape = RoundedCornerShape(25.dp, 25.dp, 25.dp, 25.dp),
                            ) {
                                // The icon's contentDescription reuses the title string, so
                                // accessibility services read the same words as the visible text.
                                Icon(
                                    modifier = Modifier
                                        .padding(4.dp),
                                    painter = painterResource(id = R.drawable.ic_baseline_arrow_forward_ios_24),
                                    contentDescription = stringResource(id = R.string.be_a_1_fan),
                                    tint = colorResource(id = R.color.primary_color)
                                )
                            }
                            // wrapContentHeight with CenterVertically centers the single text line
                            // within the 36dp row.
                            Text(
                                modifier = Modifier
                                    .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 0.dp)
                                    .fillMaxWidth()
                                    .wrapContentHeight(
                                        align = Alignment.CenterVertically
                                    ),
                                text = stringResource(id = R.string.be_a_1_fan),
                                fontWeight = FontWeight.SemiBold,
                                fontSize = 14.sp,
                                color = colorResource(id = R.color.snapSystemGrey800)
                            )
                        }
                        Text(
                            modifier = Modifier
                                .padding(8.dp),
                            text = cardText,
                            fontSize = 16.sp,
                            color = colorResource(id = R.color.snapSystemGrey800)
                        )
                    }
                    // The weighted Spacer takes all the remaining height in the Column, which
                    // pushes the tickets button to the bottom edge. If ticketing is off, that
                    // space is simply left empty.
                    Spacer(modifier = Modifier.weight(1f))
                    // The button and its trailing spacer are emitted only when isTicketingEnabled
                    // returns true during composition.
                    if (TicketsUtils.isTicketingEnabled()) {
                        // Locale.ROOT makes the uppercase label independent of the device locale,
                        // so rules such as Turkish dotted and dotless i do not change the letters.
                        // The contrasting text color is wrapped in Color because the helper
                        // returns it as a color int.
                        SolidButton(
                            stringResource(id = R.string.access_tickets).uppercase(Locale.ROOT),
                            colorResource(R.color.primary_color),
                            textColor = Color(footerContrastingColor),
                            enabled = true
                        ) {
                            onTicketsClick()
                        }
                        // This 8dp gap keeps the button off the bottom edge and is added only
                        // together with the button.
                        Spacer(modifier = Modifier.size(8.dp))
                    }
                }

            }

        })
}
