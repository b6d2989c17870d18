package com.example.a5s.ui.main

/**
 * 光伏专区文本包。
 */
data class PvCurveStrings(
    val totalPower: String,
    val portVoltageFmt: String,
    val portPowerFmt: String
)
