/*
 * Holds one tariff rule as editable text and converts it to and from EnergyTariffRule; toRule
 * returns null when either time or the price fails to parse.
 */
package com.example.a5s.ui.xml

import com.example.a5s.ui.main.EnergyTariffRule

internal data class EditableTariffRule(
    val name: String,
    val start: String,
    val end: String,
    val price: String,
) {
    fun toRule(): EnergyTariffRule? {
        val startMinute = parseMinute(start) ?: return null
        val endMinute = parseMinute(end) ?: return null
        val rawPrice = parseTariffFloat(price) ?: return null
        // A blank name falls back to "TOU", and a negative price such as -0.2 is stored as 0.
        return EnergyTariffRule(
            name = name.ifBlank { "TOU" },
            startMinute = startMinute,
            endMinute = endMinute,
            price = rawPrice.coerceAtLeast(0f),
        )
    }

    companion object {
        fun from(rule: EnergyTariffRule): EditableTariffRule =
            EditableTariffRule(
                name = rule.name,
                start = formatMinute(rule.startMinute),
                end = formatMinute(rule.endMinute),
                price = formatTariffNumber(rule.price),
            )
    }
}
