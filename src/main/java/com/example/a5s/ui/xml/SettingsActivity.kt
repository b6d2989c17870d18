package com.example.a5s.ui.xml

import java.util.Locale
import kotlin.math.roundToInt

private fun formatLocalPvFactor(value: Float, suffix: String, maxFractionDigits: Int = 2): String =
    "${formatLocalPvRaw(value, maxFractionDigits)} $suffix"

/**
 * Whole values print with no decimals; others are rounded, then trailing zeros are trimmed: 2.50
 * becomes "2.5", 3.0 becomes "3".
 */
private fun formatLocalPvRaw(value: Float, maxFractionDigits: Int = 2): String =
    if (value % 1f == 0f) {
        value.roundToInt().toString()
    } else {
        "%.${maxFractionDigits}f".format(Locale.US, value).trimEnd('0').trimEnd('.')
    }
