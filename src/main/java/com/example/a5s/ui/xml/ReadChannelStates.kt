package com.example.a5s.ui.xml

/**
 * Reads the online state of each channel, falling back to 0 when the lookup fails.
 */
internal fun readChannelStates(activity: DeviceListActivity, ids: List<String>): Map<String, Int> = sequence {
    ids.forEach { id ->
        val state = runCatching { activity.channelController.getOnlineState(id) }.getOrDefault(0)
        // Duplicate ids collapse in toMap, the last one read wins.
        yield(id to state)
    }
}.toMap()
