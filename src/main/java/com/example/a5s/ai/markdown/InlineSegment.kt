/*
 * Models inline markdown text as plain, bold or linked runs carrying their text.
 */
package com.example.a5s.ai.markdown

sealed class InlineSegment {
    data class Plain(val text: String) : InlineSegment()
    data class Bold(val text: String) : InlineSegment()
    data class Link(val text: String, val url: String) : InlineSegment()
}
