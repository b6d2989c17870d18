package com.example.a5s.ui.xml

import com.example.a5s.quec.QuecTslRepository

/**
 * Fetches the product TSL from the repository.
 */
internal suspend fun preloadFetchedTsl(activity: DeviceListActivity, pk: String): Result<QuecTslRepository.Tsl> {
    // Failures come back inside the Result rather than being thrown, so callers must check it.
    return activity.tslRepo.getProductTsl(pk)
}
