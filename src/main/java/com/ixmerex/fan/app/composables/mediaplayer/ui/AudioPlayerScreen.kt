/*
 * Builds a full-screen audio player in Jetpack Compose, driven entirely by AudioPlayerViewModel.
 * AudioPlayerScreen collects the view model's state flows (current resource, playing, streaming,
 * buffering, error) and recomposes when any of them emits. Button taps go back to the view model
 * (playPause, stop, setErrorMessage) or to the caller's callback, so the view model owns playback
 * state and this screen only renders it. Buffering and error states are drawn as layers above the
 * main column inside one Box. AnimatedLiveIndicator supplies a pulsing "live" label shown while
 * playback is active.
 */
package com.ixmerex.fan.app.composables.mediaplayer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.AlertDialog
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.composables.mediaplayer.viewmodel.AudioPlayerViewModel
import com.ixmerex.fan.app.widget.composeablewidgets.ColorChangingBackgroundWithImage
import kotlinx.coroutines.delay

/**
 * Shows nothing when isLive is false; otherwise cycles a bracket count 0, 1, 2, 3, 0 every 400 ms
 * around the localized live text.
 */
@Composable
fun AnimatedLiveIndicator(isLive: Boolean) {
    if (isLive) {
        // The state is remembered inside the if branch, so when isLive turns false it leaves
        // composition and the count starts again from 0 the next time isLive is true.
        val state = remember { mutableStateOf(0) }

        // Keyed on Unit, the loop starts once when this branch enters composition and is cancelled
        // when it leaves, so the endless while(true) stops with it.
        LaunchedEffect(Unit) {
            while (true) {
                // Modulo 4 keeps the count in 0..3: after 3 it wraps, for example 3 + 1 = 4, and 4
                // % 4 = 0.
                state.value = (state.value + 1) % 4
                delay(400)
            }
        }

        // With a count of 2 this builds "((" + " " + live text + " " + "))", so the label widens
        // and shrinks symmetrically.
        val indicator = "(".repeat(state.value) + " " + stringResource(R.string.live) + " " + ")".repeat(state.value)

        Text(
            text = indicator,
            modifier = Modifier.padding(bottom = 8.dp),
            color = Color.Black,
        )
    }
}

/**
 * The callback is invoked whenever the screen should be closed, by either close button or by the
 * error dialog's OK button; only some of those paths also stop playback.
 */
@Composable
fun AudioPlayerScreen(
    viewModel: AudioPlayerViewModel,
    callback: () -> Unit,
) {

    // collectAsState without an initial value reads each StateFlow's current value, and every
    // emission recomposes the parts of this function that read it.
    val audioResource by viewModel.currentAudioResource.collectAsState()
    val isPlaying by viewModel.isPlaying.collectAsState()
    val isStreaming by viewModel.isStreaming.collectAsState()
    val isBuffering by viewModel.isBuffering.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()

    // A remembered interaction source is kept across recompositions for the click-blocking
    // modifier below.
    val interactionSource = remember { MutableInteractionSource() }

    Box {
        // The no-op clickable with indication = null consumes taps on empty areas without showing
        // a ripple, so they are not passed to whatever lies behind this full-screen column.
        Column(
            modifier =
                Modifier.fillMaxSize()
                    .clickable(indication = null, interactionSource = interactionSource) {
                        // Block clicks
                    }
                    .background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Top Bar
            Row(
                modifier =
                    Modifier.fillMaxWidth().background(colorResource(R.color.colorPrimary)),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // This close button only runs the callback and leaves playback running, unlike the
                // button further right, which also calls stop.
                IconButton(onClick = { callback() }) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "Close",
                        tint = Color.White,
                    )
                }
                // Falls back to the listen_to string while no audio resource is loaded.
                Text(
                    text = audioResource?.title ?: stringResource(R.string.listen_to),
                    modifier = Modifier,
                    color = Color.White,
                    style = MaterialTheme.typography.h6,
                )
                // The weighted spacer takes all leftover row width, pushing the second close
                // button to the right edge.
                Spacer(Modifier.weight(1f))
                // Runs the callback first and then asks the view model to stop playback.
                IconButton(
                    onClick = {
                        callback()
                        viewModel.stop()
                    },
                ) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "Close",
                        tint = Color.White,
                    )
                }
            }
            // show color changing background
            ColorChangingBackgroundWithImage(audioResource?.resolvedBannerImageUrl(), R.drawable.ph_audio)
            // ColorChangingBackgroundWithImage above receives null for the banner URL when no
            // resource is loaded, together with the ph_audio drawable.
            Spacer(Modifier.height(16.dp))

            Text(
                text = audioResource?.eventName ?: "",
                modifier = Modifier.padding(bottom = 8.dp).align(Alignment.CenterHorizontally),
                color = Color.Black,
                fontSize = 14.sp,
            )
            Text(
                text = audioResource?.subtitle ?: "",
                modifier = Modifier.padding(bottom = 8.dp).align(Alignment.CenterHorizontally),
                color = Color.Black,
                fontSize = 12.sp,
            )

            // Takes the remaining vertical space, so the title block and playback controls sit at
            // the bottom of the screen.
            Spacer(Modifier.weight(1f))
            Column(
                modifier = Modifier,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box(modifier = Modifier.align(Alignment.CenterHorizontally)) {
                    // The live label follows isPlaying, not isStreaming, so it pulses whenever
                    // playback is active.
                    AnimatedLiveIndicator(isPlaying)
                }
                Text(
                    text = audioResource?.title ?: "",
                    modifier = Modifier.padding(bottom = 8.dp).align(Alignment.CenterHorizontally),
                    color = Color.Black,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
                // This value is read directly during composition rather than collected as state,
                // so it is re-read each time this function recomposes.
                Text(
                    text = viewModel.getAudioSubtitleText(),
                    modifier = Modifier.padding(bottom = 8.dp).align(Alignment.CenterHorizontally),
                    color = Color.Black,
                    fontSize = 12.sp,
                )

                // Playback Controls
                Row(
                    modifier =
                        Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.SpaceAround,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Skip to previous
                    IconButton(
                        onClick = {},
                        enabled = !isStreaming,
                    ) {
                        // The 40 % alpha tint matches enabled = !isStreaming, so these four side
                        // buttons look dimmed exactly when they are disabled.
                        Icon(
                            painter = painterResource(R.drawable.skipbackwards),
                            contentDescription = "Skip Backward",
                            tint = if (isStreaming) Color.Black.copy(alpha = 0.4f) else Color.Black,
                        )
                    }

                    // Rewind 15 seconds
                    IconButton(
                        onClick = {},
                        enabled = !isStreaming,
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.back),
                            contentDescription = "Rewind 15 seconds",
                            tint = if (isStreaming) Color.Black.copy(alpha = 0.4f) else Color.Black,
                        )
                    }

                    // Play/Pause
                    IconButton(
                        onClick = { viewModel.playPause() },
                    ) {
                        // The icon swaps only when the isPlaying flow emits a new value after
                        // playPause, not from the tap itself; true shows the pause icon, false
                        // shows the play icon.
                        Icon(
                            // we need to read isPlaying() from the viewModel
                            painter =
                                painterResource(
                                    if (isPlaying) {
                                        R.drawable.baseline_pause_circle_outline_24
                                    } else {
                                        R.drawable.ic_play
                                    },
                                ),
                            contentDescription = "Play/Pause",
                            modifier = Modifier.size(48.dp),
                            tint = Color.Black,
                        )
                    }

                    // Fast forward 15 seconds
                    IconButton(
                        onClick = {},
                        enabled = !isStreaming,
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.fastforward),
                            contentDescription = "Fast Forward 15 seconds",
                            tint = if (isStreaming) Color.Black.copy(alpha = 0.4f) else Color.Black,
                        )
                    }

                    // Skip to next
                    IconButton(
                        onClick = {},
                        enabled = !isStreaming,
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.skipforward),
                            contentDescription = "Skip Forward",
                            tint = if (isStreaming) Color.Black.copy(alpha = 0.4f) else Color.Black,
                        )
                    }
                }

                Spacer(Modifier.height(32.dp))
            }
        }

        // Drawn after the column inside the same Box, so the half-transparent black layer and
        // spinner are painted on top of the player while buffering.
        if (isBuffering) {
            Box(
                modifier =
                    Modifier.fillMaxSize().background(
                        Color.Black.copy(alpha = 0.5f),
                    ),
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = colorResource(R.color.primary_color),
                )
            }
        }

        // show AlertDialog when error occres
        if (errorMessage != null) {
            // Dismissing the dialog only clears the error and keeps the player open, whereas OK
            // closes the screen and stops playback.
            AlertDialog(
                onDismissRequest = { viewModel.setErrorMessage(null) },
                confirmButton = {
                    TextButton(
                        colors =
                            ButtonDefaults.textButtonColors(
                                contentColor = Color.Black,
                            ),
                        onClick = {
                            callback()
                            viewModel.stop()
                        },
                    ) {
                        // The ?: fallback in the dialog text is needed because a
                        // property-delegated value cannot be smart-cast to non-null, even inside
                        // the null check.
                        Text("OK")
                    }
                },
                title = { Text("Error") },
                text = {
                    Text(
                        text = errorMessage ?: stringResource(R.string.audio_playback_error),
                    )
                },
            )
        }
    }
}
