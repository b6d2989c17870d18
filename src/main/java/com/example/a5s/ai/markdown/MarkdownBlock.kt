/*
 * Models block-level markdown as headings with a level, paragraphs, and list items with a marker,
 * each holding inline segments.
 */
package com.example.a5s.ai.markdown

sealed class MarkdownBlock {
    data class Heading(val level: Int, val segments: List<InlineSegment>) : MarkdownBlock()
    data class Paragraph(val segments: List<InlineSegment>) : MarkdownBlock()
    data class ListItem(val marker: String, val segments: List<InlineSegment>) : MarkdownBlock()
}
