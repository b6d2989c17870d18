/*
 * Keeps the statistics screen's scroll offset and per-card visible series keys in one process-wide
 * object.
 */
package com.example.a5s.ui.xml

internal object DeviceStatisticsScrollSession {
    var scrollOffset: Int = 0
        private set

    var visibleSeriesByCard: Map<String, Set<String>> = emptyMap()
        private set

    fun save(offset: Int) {
        // Negative offsets are stored as zero.
        scrollOffset = offset.coerceAtLeast(0)
    }

    fun saveVisibleSeries(value: Map<String, Set<String>>) {
        visibleSeriesByCard = value.mapValues { (_, keys) -> keys.toSet() }
    }

}
