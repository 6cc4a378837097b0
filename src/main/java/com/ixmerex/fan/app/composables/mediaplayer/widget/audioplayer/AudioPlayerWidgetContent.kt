package com.ixmerex.fan.app.composables.mediaplayer.widget.audioplayer

import android.content.Context
import android.content.Intent
import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.action.Action
import androidx.glance.action.actionParametersOf
import androidx.glance.action.clickable
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.action.actionSendBroadcast
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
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
import androidx.glance.unit.ColorProvider
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.composables.mediaplayer.data.model.AudioResource
import com.ixmerex.fan.app.composables.mediaplayer.data.model.AudioResourceWrapper
import com.ixmerex.fan.app.composables.mediaplayer.widget.audioplayer.actions.AudioStopAction
import com.ixmerex.fan.app.composables.mediaplayer.widget.audioplayer.actions.AudioToggleAction
import com.ixmerex.fan.app.composables.mediaplayer.widget.utils.toParameters

@Composable
fun AudioControlIconButton(
    @DrawableRes icon: Int,
    onClick: Action,
    enabled: Boolean = true,
    label: String? = null
) {
    // The click handler is attached only when enabled, so a disabled button is drawn light gray
    // and its onClick action never runs.
    Box(
        modifier = GlanceModifier
            .background(ColorProvider(if (enabled) Color.DarkGray else Color.LightGray))
            .padding(horizontal = 12.dp, vertical = 6.dp)
            .then(if (enabled) GlanceModifier.clickable(onClick) else GlanceModifier),
        contentAlignment = Alignment.Center
    ) {
        Image(
            provider = ImageProvider(icon),
            contentDescription = label,
            modifier = GlanceModifier.size(18.dp)
        )
    }
}

@Composable
fun AudioPlayerWidgetContent(
    hasLiveStream: Boolean,
    wrapper: AudioResourceWrapper?,
    hasMultiple:Boolean =false,
    onNext: Action,
    onPrev: Action
) {
    val label = if (hasLiveStream) "Live Stream Available" else "No Live Stream Available Today"

    Column(
        modifier = GlanceModifier
            .fillMaxSize()
            .padding(8.dp)
            .background(Color.White.copy(alpha = .8f))
    ) {
        Text(
            text = label,
            style = TextStyle(
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        )

        Spacer(modifier = GlanceModifier.height(1.dp))

        Row(verticalAlignment = Alignment.CenterVertically) {
            // Falls back to the placeholder drawable when either the wrapper or its bitmap is
            // null.
            val imageProvider = wrapper?.bitmap?.let {
                ImageProvider(it)
            } ?: ImageProvider(R.drawable.ph_audio)


            Image(
                provider = imageProvider,
                contentDescription = "Banner",
                modifier = GlanceModifier.size(64.dp)
            )

            Spacer(modifier = GlanceModifier.width(8.dp))

            // Without a live stream only the label and the image are drawn. Titles and controls
            // appear only when hasLiveStream is true.
            if (hasLiveStream) {
                // defaultWeight gives the text column the width left over after the 64dp image and
                // the 8dp spacer.
                Column(modifier = GlanceModifier.defaultWeight().fillMaxWidth()) {
                    Text(
                        text = wrapper?.audioResource?.title ?: "No event",
                        style = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Medium),
                        maxLines = 1
                    )
                    Text(
                        text = wrapper?.audioResource?.subtitle ?: "",
                        style = TextStyle(fontSize = 12.sp),
                        maxLines = 1
                    )

                    Spacer(modifier = GlanceModifier.height(2.dp))

                    Row(horizontalAlignment = Alignment.End, modifier = GlanceModifier.fillMaxWidth()) {
                        if(hasMultiple) {
                            // Previous and next show only when hasMultiple is set.
                            AudioControlIconButton(
                                icon = R.drawable.skipbackwards,
                                onClick = onPrev,
                                label = "Previous"
                            )
                            Spacer(modifier = GlanceModifier.width(4.dp))
                        }

                        // With no wrapper there is no resource to send, so play falls back to the
                        // stop action. Inside this branch hasLiveStream is always true, so play
                        // and stop are always enabled.
                        AudioControlIconButton(
                            icon = R.drawable.ic_play,
                            onClick = wrapper?.let { actionTogglePlay(it.audioResource) } ?: actionStop(),
                            enabled = hasLiveStream,
                            label = "Play/Pause"
                        )
                        Spacer(modifier = GlanceModifier.width(4.dp))
                        AudioControlIconButton(
                            icon = R.drawable.ic_stop,
                            onClick = actionStop(),
                            enabled = hasLiveStream,
                            label = "Stop"
                        )
                        if(hasMultiple) {
                            Spacer(modifier = GlanceModifier.width(4.dp))
                            AudioControlIconButton(
                                icon = R.drawable.skipforward,
                                onClick = onNext,
                                label = "Next"
                            )
                        }
                    }
                }
            }
        }
    }
}


fun actionStop(): Action {
    // Stop needs no resource, so it sends an empty parameter set.
    return actionRunCallback<AudioStopAction>(actionParametersOf())
}

fun actionTogglePlay(data: AudioResource): Action {
    // Glance callbacks receive only ActionParameters, so the resource is carried as parameters,
    // not as an object.
    return actionRunCallback<AudioToggleAction>(data.toParameters())
}

fun actionNext(context: Context): Action {
    val intent = Intent().apply {
        // Setting the class name makes this an explicit broadcast to this package's receiver. Next
        // and previous differ only by their action string.
        setClassName(context.packageName, AudioPlayerWidgetReceiver::class.java.name)
        action = "com.ixmerex.fan.WIDGET_NEXT"
    }
    return actionSendBroadcast(intent)
}

fun actionPrev(context: Context): Action {
    val intent = Intent().apply {
        setClassName(context.packageName, AudioPlayerWidgetReceiver::class.java.name)
        action = "com.ixmerex.fan.WIDGET_PREV"
    }
    return actionSendBroadcast(intent)
}
