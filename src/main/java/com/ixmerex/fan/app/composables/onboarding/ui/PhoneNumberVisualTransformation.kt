/*
 * Shows the digits of a mobile number as (123) 456-7890 while the field keeps only what was typed;
 * digits past the tenth follow the last group.
 */
package com.ixmerex.fan.app.composables.onboarding.ui

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

class PhoneNumberVisualTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val shown = StringBuilder()
        // Where each typed character (and the end) lands in the shown text.
        val positions = IntArray(text.length + 1)
        text.text.forEachIndexed { index, char ->
            when (index) {
                0 -> shown.append('(')
                3 -> shown.append(") ")
                6 -> shown.append('-')
            }
            positions[index] = shown.length
            shown.append(char)
        }
        positions[text.length] = shown.length
        return TransformedText(AnnotatedString(shown.toString()), object : OffsetMapping {
            override fun originalToTransformed(offset: Int) = positions[offset]
            override fun transformedToOriginal(offset: Int) =
                positions.indexOfFirst { it >= offset }.takeIf { it >= 0 } ?: text.length
        })
    }
}
