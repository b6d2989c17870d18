/*
 * Pairs the lower and upper codes of one charge/discharge limit.
 */
package com.example.a5s.ui.main

data class ChargeDischargeLimitCodePair(
    val lowerCode: String,
    val upperCode: String
)
