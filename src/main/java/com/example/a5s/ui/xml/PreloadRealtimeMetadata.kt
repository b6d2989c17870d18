/*
 * Fetches a product's TSL only when the cache has no entry for it, then runs TslProductRemoval for
 * that product on the main thread.
 */
package com.example.a5s.ui.xml

import com.example.a5s.quec.TslCacheStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Preloads realtime metadata for a device.
 */
internal suspend fun preloadRealtimeMetadata(activity: DeviceListActivity, pk: String) {
    try {
        if (TslCacheStore.get(pk) == null) {
            withContext(Dispatchers.IO) {
                preloadFetchedTsl(activity, pk)
            }
        }
    } finally {
        // Being in finally, this runs even if the fetch throws or the coroutine is cancelled.
        withContext(Dispatchers.Main) {
            TslProductRemoval(activity, pk)()
        }
    }
}
