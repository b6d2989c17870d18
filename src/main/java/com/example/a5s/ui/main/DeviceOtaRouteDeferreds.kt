/*
 * Thin wrappers that pass the product and device keys to the repository's two version queries,
 * turning null keys into empty strings.
 */
package com.example.a5s.ui.main

import com.example.a5s.quec.QuecOtaRepository

internal suspend fun checkPlanVersion(
    repository: QuecOtaRepository,
    productKey: String?,
    deviceKey: String?,
) = repository.checkVersion(
    productKey = productKey.orEmpty(),
    deviceKey = deviceKey.orEmpty(),
)

/**
 * loadDeviceOta runs this concurrently with checkPlanVersion.
 */
internal suspend fun queryCurrentVersions(
    repository: QuecOtaRepository,
    productKey: String?,
    deviceKey: String?,
) = repository.queryCurrentVersion(
    productKey = productKey.orEmpty(),
    deviceKey = deviceKey.orEmpty(),
)
