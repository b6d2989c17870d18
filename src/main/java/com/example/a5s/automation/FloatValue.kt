/*
 * Double property value whose raw text always keeps the decimal form.
 */
package com.example.a5s.automation

data class FloatValue(val value: Double) : PropertyValue {
    override fun asDisplayText(unit: String?): String {
        // Whole numbers drop the fraction: 21.0 shows as 21, while 21.5 stays 21.5.
        val displayValue = if (value % 1.0 == 0.0) value.toInt().toString() else value.toString()
        return if (unit != null) "$displayValue$unit" else displayValue
    }
    override fun asRawValue(): String = value.toString()
}
