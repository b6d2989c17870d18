package com.example.a5s.ui.main

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.roundToInt

// Helpers that build a smoothed chart path and parse and format numeric metric text.

private fun smoothPath(points: List<Offset>): Path {
    if (points.isEmpty()) return Path()
    return Path().apply {
        moveTo(points.first().x, points.first().y)
        for (i in 1 until points.size) {
            val previous = points[i - 1]
            val current = points[i]
            // Both control points sit at the horizontal midpoint between the two points.
            val controlX = (previous.x + current.x) / 2f
            cubicTo(
                controlX,
                previous.y,
                controlX,
                current.y,
                current.x,
                current.y
            )
        }
    }
}

private fun parseMetricValue(raw: String): ParsedMetricValue {
    val normalized = raw.trim()
    // Text that does not start with a number yields a null value with no suffix.
    val numericToken = extractLeadingNumberToken(normalized) ?: return ParsedMetricValue(null, "", 0, false)
    val suffix = normalized.removePrefix(numericToken).trim()
    // Anything after the number other than letters and '%' (e.g. "12 / 5") makes the whole value
    // unparseable.
    if (suffix.isNotEmpty() && suffix.any { !it.isLetter() && it != '%' }) {
        return ParsedMetricValue(null, "", 0, false)
    }
    val decimals = if (numericToken.contains('.')) {
        numericToken.substringAfter('.', "").length
    } else {
        0
    }
    return ParsedMetricValue(
        numericToken.toFloatOrNull(),
        suffix,
        decimals,
        decimals > 0
    )
}

private fun parseLeadingFloat(raw: String): Float =
    extractLeadingNumberToken(raw.dropWhile { !it.isDigit() && it != '-' && it != '+' })
        ?.toFloatOrNull()
        ?: 0f

private fun formatMetricNumber(
    number: Float,
    decimals: Int,
    preserveTrailingZero: Boolean
): String {
    return when {
        // With no decimals the value is rounded, so 2.6 becomes "3".
        decimals <= 0 -> number.roundToInt().toString()
        preserveTrailingZero -> fixedMetricFormatter(decimals).format(number)
        else -> number.toString()
    }
}

private fun extractLeadingNumberToken(value: String): String? {
    if (value.isBlank()) return null

    var index = 0
    if (value[index] == '+' || value[index] == '-') index++

    val integerStart = index
    while (index < value.length && value[index].isDigit()) index++
    if (index == integerStart) return null

    // A dot with no digits after it ("5." ) is left out of the token, so "5." yields "5".
    if (index < value.length && value[index] == '.') {
        val fractionalStart = index + 1
        var fractionalEnd = fractionalStart
        while (fractionalEnd < value.length && value[fractionalEnd].isDigit()) {
            fractionalEnd++
        }
        if (fractionalEnd > fractionalStart) {
            return value.substring(0, fractionalEnd)
        }
    }

    return value.substring(0, index)
}

private fun fixedMetricFormatter(decimals: Int): DecimalFormat = DecimalFormat().apply {
    // US symbols keep '.' as the separator whatever the device locale, and no grouping keeps
    // "1234.50" free of commas.
    decimalFormatSymbols = DecimalFormatSymbols(Locale.US)
    minimumFractionDigits = decimals
    maximumFractionDigits = decimals
    isGroupingUsed = false
}
