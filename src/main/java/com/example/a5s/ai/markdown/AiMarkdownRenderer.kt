/*
 * Renders AI reply text as Compose UI: the parser splits the text into heading, paragraph and
 * list-item blocks, and each block becomes one clickable styled text. Inline segments are
 * flattened into an AnnotatedString in which each link carries its URL as an annotation under a
 * shared tag. A tap looks up that annotation by character offset and passes the URL, with the
 * optional language, to AiLinkHandler. If parsing throws or yields no blocks, the raw text is
 * shown unstyled.
 */
package com.example.a5s.ai.markdown

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp

@Composable
fun AiMarkdownContent(
    text: String,
    modifier: Modifier = Modifier,
    textColor: Color,
    linkColor: Color,
    linkLang: String? = null,
    baseStyle: TextStyle = MaterialTheme.typography.bodyMedium,
) {
    // The parsed blocks are cached per text value, so recomposing with the same string reuses
    // them. Any exception from the parser becomes an empty list.
    val blocks = remember(text) {
        runCatching { AiMarkdownParser.parse(text) }.getOrDefault(emptyList())
    }
    // An empty list covers both a parse failure and text that produced no blocks. In either case
    // the original string is still shown as plain text rather than nothing.
    if (blocks.isEmpty()) {
        Text(text = text, modifier = modifier, color = textColor, style = baseStyle)
        return
    }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        blocks.forEach { block ->
            when (block) {
                is MarkdownBlock.Heading -> {
                    // Levels 1, 2 and 3 map to 18, 17 and 16 sp. Any other level, such as 4 or 0,
                    // falls back to 15 sp.
                    val headingSize = when (block.level) {
                        1 -> 18.sp
                        2 -> 17.sp
                        3 -> 16.sp
                        else -> 15.sp
                    }
                    InlineMarkdownText(
                        segments = block.segments,
                        style = baseStyle.copy(fontSize = headingSize, fontWeight = FontWeight.Bold, lineHeight = 22.sp),
                        textColor = textColor,
                        linkColor = linkColor,
                        linkLang = linkLang,
                    )
                }
                is MarkdownBlock.Paragraph -> {
                    InlineMarkdownText(
                        segments = block.segments,
                        style = baseStyle.copy(lineHeight = 22.sp),
                        textColor = textColor,
                        linkColor = linkColor,
                        linkLang = linkLang,
                    )
                }
                is MarkdownBlock.ListItem -> {
                    // The block's marker is prepended as a plain segment, so it sits on the item's
                    // first line with the same style and is not part of any link.
                    InlineMarkdownText(
                        segments = listOf(InlineSegment.Plain(block.marker)) + block.segments,
                        style = baseStyle.copy(lineHeight = 22.sp),
                        textColor = textColor,
                        linkColor = linkColor,
                        linkLang = linkLang,
                    )
                }
            }
        }
    }
}

@Composable
private fun InlineMarkdownText(
    segments: List<InlineSegment>,
    style: TextStyle,
    textColor: Color,
    linkColor: Color,
    linkLang: String?,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // The string is rebuilt only when the segment list changes.
    val annotated = remember(segments) {
        buildInlineAnnotatedString(segments, linkColor)
    }
    val textStyle = style.copy(color = textColor)
    // A tap at offset n returns the annotations whose range covers n, and only the first one is
    // opened. Taps outside any link do nothing.
    val onTextClick: (Int) -> Unit = remember(annotated, context, linkLang) {
        { offset: Int ->
            annotated.getStringAnnotations(tag = LINK_TAG, start = offset, end = offset)
                .firstOrNull()
                ?.let { link ->
                    AiLinkHandler.open(
                        context,
                        link.item,
                        linkLang,
                    )
                }
        }
    }
    ClickableText(
        text = annotated,
        modifier = modifier,
        style = textStyle,
        onClick = onTextClick,
    )
}

private fun buildInlineAnnotatedString(
    segments: List<InlineSegment>,
    linkColor: Color,
): AnnotatedString {
    return buildAnnotatedString {
        segments.forEach { segment ->
            when (segment) {
                is InlineSegment.Plain -> append(segment.text)
                is InlineSegment.Bold -> {
                    withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                        append(segment.text)
                    }
                }
                is InlineSegment.Link -> {
                    // The annotation is pushed before the styled text and popped after it, so its
                    // range covers exactly the link's characters. The click handler matches taps
                    // against that range.
                    pushStringAnnotation(tag = LINK_TAG, annotation = segment.url)
                    withStyle(
                        SpanStyle(
                            color = linkColor,
                            textDecoration = TextDecoration.Underline,
                            fontWeight = FontWeight.Medium,
                        ),
                    ) {
                        append(segment.text)
                    }
                    pop()
                }
            }
        }
    }
}

/**
 * The builder and the click lookup must use this same tag, or taps will not find link URLs.
 */
private const val LINK_TAG = "URL"
