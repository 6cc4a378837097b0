/*
 * Renders a Glance widget that shows one game's live score. The home crest and score sit on the
 * left, an icon with the period and clock sits in the middle, and the away score and crest sit on
 * the right, with a last-update line underneath. Every value is read from the optional
 * EventsWrapper, and each null along a field's path falls back to a fixed value, so the layout
 * still renders when no game is passed. The timestamp is taken when the widget composes, not when
 * the game data changes.
 */
package com.ixmerex.fan.app.composables.mediaplayer.widget.livescores

import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.composables.mediaplayer.data.model.EventsWrapper
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

@Composable
fun LiveScoreWidgetContent(
    game: EventsWrapper?,
) {
    // No Locale is passed, so month names and AM/PM follow the device's default locale, giving for
    // example "Mar 5, 7:04 PM".
    val formatter = DateTimeFormatter.ofPattern("MMM d, h:mm a")
    val modifier = GlanceModifier
        .fillMaxSize()
        .padding(8.dp)
        .background(Color.White.copy(alpha = 0.8f))
    
    Column(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            modifier = GlanceModifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally, // Center "X - X"
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Left Team
            Row {
                // When game or its homeBitmap is null, a new 1x1 ARGB_8888 bitmap is created on
                // each composition; its pixels start fully transparent, and the 32dp image slot
                // keeps the row's spacing.
                val homeBitmap = game?.homeBitmap ?: Bitmap.createBitmap(
                    1,
                    1,
                    Bitmap.Config.ARGB_8888
                )
                Image(
                    provider = ImageProvider(homeBitmap),
                    contentDescription = null,
                    modifier = GlanceModifier.size(32.dp)
                )
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The text shows 3 if game, its nested game or homeScore is null, so a null
                    // anywhere in the chain gives the same result.
                    Text(
                        text = "${game?.game?.homeScore ?: 3}",
                        style = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    )
                    Text(
                        text = "Home", style = TextStyle(fontSize = 12.sp)
                    )
                }
            }


            Spacer(modifier = GlanceModifier.width(16.dp))

            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Image(
                    provider = ImageProvider(R.drawable.ph_audio),
                    contentDescription = null,
                    modifier = GlanceModifier.size(32.dp)
                )
                // Period and clock fall back separately: a null period with clock "2:10" renders
                // "Q3  - 2:10", with two spaces because the fallback ends in a space.
                Text(
                    text = "${game?.game?.gameState?.period ?: "Q3 "} - ${game?.game?.clock ?: "4:36"}",
                    style = TextStyle(fontSize = 12.sp)
                )
            }

            Spacer(modifier = GlanceModifier.width(16.dp))

            Row {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Falls back to 14 under the same null chain as the home score.
                    Text(
                        text = "${game?.game?.awayScore ?: 14}",
                        style = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    )
                    Text(
                        text = "Away",
                        style = TextStyle(fontSize = 12.sp)
                    )
                }
                // Mirrors the home-side fallback, so both crests always take up the same 32dp
                // square.
                val awayBitmap = game?.awayBitmap ?: Bitmap.createBitmap(
                    1,
                    1,
                    Bitmap.Config.ARGB_8888
                )
                Image(
                    provider = ImageProvider(awayBitmap),
                    contentDescription = null,
                    modifier = GlanceModifier.size(32.dp)
                )
            }
        }

        // Read on each composition, so the text changes only when the widget is recomposed.
        val time = ZonedDateTime.now()
        Spacer(modifier = GlanceModifier.height(16.dp))
        Text(
            text = "Last update: ${time.format(formatter)}",
            style = TextStyle(fontSize = 12.sp)
        )

    }
}
