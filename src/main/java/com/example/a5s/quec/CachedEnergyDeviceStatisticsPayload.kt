/*
 * Energy-delta payload for one device and range key, with its update time.
 */
package com.example.a5s.quec

data class CachedEnergyDeviceStatisticsPayload(
    val productKey: String,
    val deviceKey: String,
    val rangeKey: String,
    val updatedAtMillis: Long,
    val payload: QuecDeviceStatisticsRepository.EnergyDeltaPayload
)
