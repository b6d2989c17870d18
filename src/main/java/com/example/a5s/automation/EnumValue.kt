/*
 * Enum property value whose display text ignores any unit and shows displayName.
 */
package com.example.a5s.automation

data class EnumValue(val value: String, val displayName: String) : PropertyValue {
    override fun asDisplayText(unit: String?): String = displayName
    override fun asRawValue(): String = value
}
