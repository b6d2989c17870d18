package com.example.a5s.ui.main

/** kWh de PV asignados a una hora. */
data class HourlyPvEnergy(
    val timestampMillis: Long,
    val kwh: Double,
)
