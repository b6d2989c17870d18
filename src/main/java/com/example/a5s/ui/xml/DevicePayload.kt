/*
 * Change sets are folded with merge, and isEmpty lets a caller skip work when nothing changed.
 */
package com.example.a5s.ui.xml

/**
 * Flags marking which parts of a device have changed.
 */
data class DevicePayload(
    val nameChanged: Boolean = false,
    val statusChanged: Boolean = false,
    val batteryPercentChanged: Boolean = false,
    val freshnessChanged: Boolean = false,
) {
    /**
     * Holds only when all four flags are false, as in the default instance.
     */
    val isEmpty: Boolean
        get() = !nameChanged && !statusChanged && !batteryPercentChanged && !freshnessChanged

    /**
     * Field-wise OR: a set flag stays set, so merging never clears a change and order is
     * irrelevant.
     */
    fun merge(other: DevicePayload): DevicePayload = DevicePayload(
        nameChanged = nameChanged || other.nameChanged,
        statusChanged = statusChanged || other.statusChanged,
        batteryPercentChanged = batteryPercentChanged || other.batteryPercentChanged,
        freshnessChanged = freshnessChanged || other.freshnessChanged,
    )
}
