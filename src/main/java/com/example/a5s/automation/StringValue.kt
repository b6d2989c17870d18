package com.example.a5s.automation

data class StringValue(val value: String) : PropertyValue {
    /** The unit is appended with no space, as for the numeric values. */
    override fun asDisplayText(unit: String?): String = if (unit != null) "$value$unit" else value
    override fun asRawValue(): String = value
}
