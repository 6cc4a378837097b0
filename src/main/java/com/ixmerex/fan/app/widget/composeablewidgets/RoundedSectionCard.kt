/*
 * A card (white unless backgroundColor is given) with 8dp rounded corners and a 1dp border (grey
 * unless borderColor is given), used to frame a form field or a group of rows.
 */
package com.ixmerex.fan.app.widget.composeablewidgets

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.ixmerex.fan.app.R

/**
 * The card fills the width; content is laid out as a column inside it.
 */
@Composable
fun RoundedSectionCard(
    borderColor: Color = colorResource(R.color.snapSystemGrey500),
    backgroundColor: Color = Color.White,
    content: @Composable ColumnScope.() -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = backgroundColor),
        border = BorderStroke(1.dp, borderColor),
        content = content
    )
}
