/*
 * Waits 200 ms, then snapshots and removes the pending connects and processes them as one batch.
 */
package com.example.a5s.ui.xml

import kotlinx.coroutines.delay

internal suspend fun DeviceListActivity.flushPendingConnects() {
        delay(200)
        val batch = HashMap(pendingConnects)
        pendingConnects.keys.removeAll(batch.keys)
        if (batch.isNotEmpty()) processConnectBatch(batch)
    }
