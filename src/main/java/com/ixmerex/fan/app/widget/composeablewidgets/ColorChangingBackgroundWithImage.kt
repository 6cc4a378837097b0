package com.ixmerex.fan.app.widget.composeablewidgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.palette.graphics.Palette
import coil.compose.AsyncImage
import coil.imageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.fullstory.FS

@Composable
fun ColorChangingBackgroundWithImage(
    url: String?,
    @DrawableRes imageRes: Int,
    context: Context = LocalContext.current
) {
    // Store the extracted color in a state variable, defaulting to semi-transparent black
    val backgroundColor = remember { mutableStateOf(Color.Black.copy(alpha = 0.7f)) }
    // This runs on every recomposition, not only when url changes.
    FS.log_d("<><>", "Url: $url")
    // Keyed on url, so a new url cancels the pending load and starts another. The old color is not
    // reset and stays until the new one is extracted.
    LaunchedEffect(url) {
        if (url != null) {
            loadBitmapFromUrl(context, url)?.let { bitmap ->
                backgroundColor.value = Color(extractDominantColor(bitmap))
            }
        }
    }

    // Box containing the album art
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1f) // Make it square based on the width
            .background(if (url != null) backgroundColor.value else Color.White), // Apply the color only for the image
        contentAlignment = Alignment.TopCenter
    ) {
        if (url != null) {
            // This loads the same url separately from the Palette request, showing imageRes until
            // it arrives.
            AsyncImage(
                model = url,
                contentDescription = "Album Art",
                modifier = Modifier
                    .fillMaxWidth()
                    .align(
                        Alignment.Center
                    ),
                placeholder = painterResource(id = imageRes),
            )
        } else {
            Image(
                painter = painterResource(id = imageRes),
                contentDescription = "Default Album Art",
                modifier = Modifier.fillMaxWidth(),
                colorFilter = ColorFilter.tint(Color.Gray) // Apply a gray tint to make it look disabled
            )
        }
    }
}

// Function to extract the dominant color from the bitmap
private fun extractDominantColor(bitmap: Bitmap): Int {
    val palette = Palette.from(bitmap).generate()
    // The black fallback is opaque, unlike the 0.7-alpha starting color, so an image with no
    // swatches darkens the background fully.
    return palette.getDominantColor(Color.Black.toArgb()) // Default to black if no color is found
}

// Function to load a Bitmap from a URL using Coil's ImageLoader
suspend fun loadBitmapFromUrl(context: Context, url: String): Bitmap? {
    return try {
        val loader = context.imageLoader
        val request = ImageRequest.Builder(context)
            .data(url)
            .allowHardware(false) // Disable hardware bitmaps for Palette API
            .build()
        val result = loader.execute(request)
        (result as? SuccessResult)?.drawable?.let { drawable ->
            if (drawable is BitmapDrawable) {
                // Only a BitmapDrawable yields pixels for Palette. Any other drawable gives null
                // and leaves the color unchanged.
                drawable.bitmap
            } else {
                null
            }
        }
    } catch (e: Exception) {
        // Any load or decode failure gives null, so the background keeps its current color instead
        // of crashing.
        null
    }
}
