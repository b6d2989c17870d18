/*
 * One label and its preformatted value text within a statistics section.
 */
package com.example.a5s.ui.main

data class V3000StatsRow(
    val label: String,
    val valueText: String
)
