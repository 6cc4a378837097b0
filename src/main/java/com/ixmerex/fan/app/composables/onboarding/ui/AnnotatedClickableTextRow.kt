/*
 * One line of text with a linked part: leading, or-text, the clickable text and trailing text;
 * tapping the clickable text opens clickableLink.
 */
package com.ixmerex.fan.app.composables.onboarding.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.ixmerex.fan.app.R

@Composable
fun AnnotatedClickableTextRow(
    leadingText: String,
    orText: String,
    clickableText: String,
    trailingText: String,
    clickableLink: String
) {
    // The handler is read during composition and captured by the click lambda below.
    val uriHandler = LocalUriHandler.current
    val text = buildAnnotatedString {
        // Spaces are added after leadingText, around orText and before trailingText. With "New
        // here?", "Or", "sign up" and "today", the line reads "New here? Or sign up today".
        append("$leadingText $orText ")
        // Only the characters of clickableText carry the LINK annotation and the link colour.
        // withStyle ends the colour, and pop ends the annotation, so the trailing text is not a
        // link.
        pushStringAnnotation(tag = "LINK", annotation = clickableLink)
        withStyle(SpanStyle(color = colorResource(id = R.color.link_color))) { append(clickableText) }
        pop()
        append(" $trailingText")
    }
    ClickableText(
        text = text,
        modifier = Modifier.padding(12.dp),
        style = MaterialTheme.typography.bodyMedium,
        onClick = { offset ->
            text.getStringAnnotations("LINK", offset, offset).firstOrNull()?.let { uriHandler.openUri(it.item) }
        }
    )
}
