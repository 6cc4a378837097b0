/*
 * Progress through the onboarding steps: "step / steps" over a bar filled to that share, placed at
 * alignment; tapping it calls onClick.
 */
package com.ixmerex.fan.app.composables.onboarding.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun OnBoardingProgressWidget(step: Double, steps: Double, onClick: () -> Unit, alignment: Alignment) {
    // The whole padded, full-width box is the tap target, not just the label and bar.
    Box(
        modifier = Modifier.fillMaxWidth().padding(12.dp).clickable(onClick = onClick),
        contentAlignment = alignment
    ) {
        // Alignment.End aligns the label to the end of the column, above the bar. The alignment
        // parameter only places this column within the box.
        Column(horizontalAlignment = Alignment.End) {
            // toInt truncates the values, so step 2.0 and steps 5.0 show "2 / 5".
            Text(text = "${step.toInt()} / ${steps.toInt()}")
            // The fill is step divided by steps. For example, 2 of 5 gives 0.4, which fills 48 dp
            // of the 120 dp bar.
            LinearProgressIndicator(progress = { (step / steps).toFloat() }, modifier = Modifier.width(120.dp))
        }
    }
}
