package com.example.a5s.ui.main

/**
 * Price is per kWh and must be non-negative to pass validation.
 */
data class EnergyTariffRule(
    val name: String,
    /** Minute of day [0, 1440). */
    val startMinute: Int,
    /** Minute of day end (exclusive), range [0, 1440]. */
    val endMinute: Int,
    val price: Float,
)
