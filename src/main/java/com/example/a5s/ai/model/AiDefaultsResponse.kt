/*
 * Carries the default tier, effort and mode plus a wiki flag, and each field has its own preset
 * value.
 */
package com.example.a5s.ai.model

data class AiDefaultsResponse(
    val tier: String = "flash",
    val effort: String = "medium",
    val mode: String = "docs",
    val wiki: Boolean = false
)
