/*
 * Row types for a flattened condition list: device header rows and property rows that carry their
 * device's keys, metadata and draft.
 */
package com.example.a5s.ui.xml

import com.example.a5s.automation.DevicePropertyMeta

sealed class ConditionRow {
    data class DeviceHeader(
        val productKey: String,
        val deviceKey: String,
        val deviceName: String,
    ) : ConditionRow()

    data class Property(
        val productKey: String,
        val deviceKey: String,
        val property: DevicePropertyMeta,
        val draft: PropertyConditionDraft,
    ) : ConditionRow()
}
