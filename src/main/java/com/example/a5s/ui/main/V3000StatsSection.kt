/*
 * A titled group of statistics rows that share one accent tag.
 */
package com.example.a5s.ui.main

data class V3000StatsSection(
    val title: String,
    val accent: V3000StatsAccent,
    val rows: List<V3000StatsRow>
)
