/*
 * Turns AI answer text into a flat list of blocks, one line at a time. Carriage returns are
 * removed, and each non-empty trimmed line becomes a heading, a list item or a paragraph. Its text
 * is then split into plain, bold and link segments. Consecutive lines are never merged, and blank
 * lines produce no block.
 */
package com.example.a5s.ai.markdown

object AiMarkdownParser {

    /** Разбирает ответ AI (подмножество Markdown) в блоки для рендера. */
    fun parse(text: String): List<MarkdownBlock> {
        val blocks = mutableListOf<MarkdownBlock>()
        text.replace("\r", "")
            .split('\n')
            .forEach { raw ->
                val line = raw.trim()
                if (line.isEmpty()) return@forEach

                // "## Setup" gives level 2. Five or more # signs, or no space after them, make the
                // line fall through to the next checks.
                val heading = matchHeading(line)
                if (heading != null) {
                    blocks += MarkdownBlock.Heading(
                        level = heading.first,
                        segments = parseInline(heading.second)
                    )
                    return@forEach
                }

                // "* item" is a list item but "**bold** text" is not, because the marker must be
                // followed by whitespace.
                val listItem = matchListItem(line)
                if (listItem != null) {
                    blocks += MarkdownBlock.ListItem(
                        marker = listItem.first,
                        segments = parseInline(listItem.second)
                    )
                    return@forEach
                }

                blocks += MarkdownBlock.Paragraph(parseInline(line))
            }
        return blocks
    }

    /** Разбирает inline Markdown: **bold** и [label](url). */
    internal fun parseInline(source: String): List<InlineSegment> {
        if (source.isEmpty()) return listOf(InlineSegment.Plain(""))

        val out = mutableListOf<InlineSegment>()
        var cursor = 0

        // Text between links goes through appendStyled, so bold is found only outside link labels.
        // "see [docs](/x) now" gives Plain "see ", Link docs to /x, Plain " now".
        while (cursor < source.length) {
            val linkStart = source.indexOf('[', cursor)
            if (linkStart < 0) {
                appendStyled(source.substring(cursor), out)
                break
            }

            if (linkStart > cursor) {
                appendStyled(source.substring(cursor, linkStart), out)
            }

            val labelEnd = source.indexOf(']', linkStart + 1)
            val urlStart = labelEnd + 1
            val hasUrl = labelEnd >= 0 && urlStart < source.length && source[urlStart] == '('
            val urlEnd = if (hasUrl) source.indexOf(')', urlStart + 1) else -1

            // Not a link if "]" is missing, "(" doesn't follow it directly, or the parentheses are
            // missing or empty. In that case the "[" alone is emitted as plain text and scanning
            // resumes just after it.
            if (labelEnd < 0 || !hasUrl || urlEnd <= urlStart + 1) {
                appendStyled(source.substring(linkStart, linkStart + 1), out)
                cursor = linkStart + 1
                continue
            }

            val label = source.substring(linkStart + 1, labelEnd)
            val url = source.substring(urlStart + 1, urlEnd).trim()
            if (label.isEmpty() || url.isEmpty()) {
                appendStyled(source.substring(linkStart, linkStart + 1), out)
                cursor = linkStart + 1
            } else {
                out += InlineSegment.Link(text = label, url = url)
                cursor = urlEnd + 1
            }
        }

        return out.takeIf { it.isNotEmpty() } ?: listOf(InlineSegment.Plain(source))
    }

    private fun appendStyled(chunk: String, out: MutableList<InlineSegment>) {
        if (chunk.isEmpty()) return

        // [^*]+ forbids asterisks inside, so "**a*b**" stays plain; each match's inner text
        // becomes one Bold segment.
        val boldRegex = Regex("""\*\*([^*]+)\*\*""")
        var cursor = 0
        boldRegex.findAll(chunk).forEach { match ->
            if (match.range.first > cursor) {
                out += InlineSegment.Plain(chunk.substring(cursor, match.range.first))
            }
            out += InlineSegment.Bold(match.groupValues[1])
            cursor = match.range.last + 1
        }
        if (cursor < chunk.length) {
            out += InlineSegment.Plain(chunk.substring(cursor))
        }
    }

    private fun matchHeading(text: String): Pair<Int, String>? =
        Regex("""^(#{1,4})\s+(.*)$""").matchEntire(text)?.let {
            it.groupValues[1].length to it.groupValues[2]
        }

    private fun matchListItem(text: String): Pair<String, String>? {
        val match = Regex("""^([*\-•]|\d+[.)])\s+(.*)$""").matchEntire(text) ?: return null
        val marker = match.groupValues[1]
        // Numbered markers keep their number, so "3) Step" gets marker "3. ". "*", "-" and "•" all
        // become "• ".
        val normalized = if (marker.first().isDigit()) {
            marker.replace(Regex("[.)]"), "") + ". "
        } else {
            "• "
        }
        return normalized to match.groupValues[2]
    }
}
