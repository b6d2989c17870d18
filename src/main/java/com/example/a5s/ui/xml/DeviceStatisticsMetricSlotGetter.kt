/*
 * Holds a property reference to the slot property of DeviceStatisticsMetricSeriesItem.
 */
package com.example.a5s.ui.xml

private object DeviceStatisticsMetricSlotGetter {
    val slotOf = DeviceStatisticsMetricSeriesItem::slot
}
