/*
 * Numeric range value whose display text is "min - max" with the unit appended once.
 */
package com.example.a5s.automation

data class RangeValue(val min: Double, val max: Double) : PropertyValue {
    override fun asDisplayText(unit: String?): String {
        // Each bound drops a zero fraction, so 18.0 and 24.5 show as "18 - 24.5".
        val minStr = if (min % 1.0 == 0.0) min.toInt().toString() else min.toString()
        val maxStr = if (max % 1.0 == 0.0) max.toInt().toString() else max.toString()
        val range = "$minStr - $maxStr"
        return if (unit != null) "$range$unit" else range
    }
    /**
     * Raw text keeps both doubles, comma-separated, e.g. "18.0,24.5".
     */
    override fun asRawValue(): String = "$min,$max"
}
