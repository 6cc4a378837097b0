/*
 * Draws the verify-account onboarding screen as a full-size, vertically scrollable column on the
 * general background colour. A solid band in the primary colour sits at the top, with a single
 * centred line of placeholder text below it. It takes no parameters and holds no state of its own.
 */
package com.ixmerex.fan.app.composables.onboarding.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.ixmerex.fan.app.R

@Composable
fun OnboardingVerifyAccountScreen(
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .background(colorResource(R.color.general_bg_color)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A Divider serves here as a solid coloured header band rather than as a thin separator.
        Divider(
            color = colorResource(R.color.primary_color),
            thickness = 64.dp // Set height of the divider
        )

        // Horizontal 16dp padding keeps the centred text off the screen edges.
        Box(
            modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "Forgot Password Placeholder",
                textAlign = TextAlign.Center,
            )
        }
    }
}
