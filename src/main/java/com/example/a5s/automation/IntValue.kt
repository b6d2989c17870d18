/*
 * Integer property value whose display text appends the unit without a space, so 5 with "%" gives
 * "5%".
 */
package com.example.a5s.automation

data class IntValue(val value: Int) : PropertyValue {
    override fun asDisplayText(unit: String?): String {
        return if (unit != null) "$value$unit" else value.toString()
    }
    override fun asRawValue(): String = value.toString()
}
