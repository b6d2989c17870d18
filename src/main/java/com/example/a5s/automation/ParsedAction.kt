/*
 * Pairs an action code with its value kept as a raw string.
 */
package com.example.a5s.automation

data class ParsedAction(
    val code: String,
    val rawValue: String
)
