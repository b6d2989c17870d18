/*
 * Runs the blocking per-channel online-state read on the IO dispatcher, returning each id's state.
 */
package com.example.a5s.ui.xml

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadChannelStates(activity: DeviceListActivity, ids: List<String>): Map<String, Int> =
    withContext(Dispatchers.IO) {
        readChannelStates(activity, ids)
    }
