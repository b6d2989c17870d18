/*
 * Flags a property as noisy diagnostic data when its lowercased name or code contains any phrase
 * from a fixed list.
 */
package com.example.a5s.automation

fun DevicePropertyMeta.isNoisyDiagnosticProperty(): Boolean {
    val normalizedName = name.lowercase()
    val normalizedCode = code.lowercase()
    return NOISY_DIAGNOSTIC_NEEDLES.any { needle ->
        normalizedName.contains(needle) || normalizedCode.contains(needle)
    }
}

/**
 * Entries need to be lowercase to match, since only the searched text is lowercased.
 */
private val NOISY_DIAGNOSTIC_NEEDLES = listOf(
    "fault alarm",
    "fault alert",
    "alarm enum",
    "fault_alarm",
    "fault_alert",
    "alarm_enum",
    "故障告警",
    "告警枚举"
)
