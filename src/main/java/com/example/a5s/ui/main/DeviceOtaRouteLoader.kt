/*
 * Fills the OTA screen's Compose states in one pass: it runs the plan and current-version queries
 * concurrently and gives each a fallback, then applies the stored OTA state and picks a display
 * name, keeping at most one localized error.
 */
package com.example.a5s.ui.main

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.a5s.i18n.localizeBackendError
import com.example.a5s.quec.QuecOtaRepository
import com.galrenex.sdk.ota.upgrade.entry.QuecOTAStateModel
import com.galrenex.sdk.ota.upgrade.entry.QuecOtaInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun loadDeviceOta(
    scope: CoroutineScope,
    repository: QuecOtaRepository,
    productKey: String?,
    deviceKey: String?,
    deviceNameHint: String,
    planInfo: MutableState<QuecOtaInfo?>,
    currentVersions: MutableState<List<QuecOtaInfo.ComVer>>,
    otaState: MutableState<QuecOTAStateModel?>,
    displayName: MutableState<String>,
    context: Context,
    errorMessage: MutableState<String?>,
) {
    // Both requests start before either is awaited, so awaiting the plan first does not hold back
    // the version query.
    val planDeferred = scope.async { checkPlanVersion(repository, productKey, deviceKey) }
    val currentDeferred = scope.async { queryCurrentVersions(repository, productKey, deviceKey) }
    val planResult = planDeferred.await()
    val currentResult = currentDeferred.await()

    // The cache is only consulted when the remote plan is unavailable.
    planInfo.value = planResult.getOrNull()
        ?: repository.getCachedInfo(productKey.orEmpty(), deviceKey.orEmpty())

    val remoteVersions = currentResult.getOrNull().orEmpty()
    // A failed or empty remote list falls back to the plan's comVerList, which may itself come
    // from the cache.
    currentVersions.value = remoteVersions.ifEmpty { planInfo.value?.comVerList.orEmpty() }

    val state = repository.getOtaState(productKey.orEmpty(), deviceKey.orEmpty())
    otaState.value = state
    // planInfo is replaced with the result of syncing it against the stored state, and the name
    // below reads that replaced value.
    planInfo.value = planInfo.value.syncDeviceStatusFrom(state)
    // Prefer the reported device name, then the hint, then the product key.
    displayName.value = planInfo.value?.deviceName?.takeIf { !it.isBlank() }
        ?: deviceNameHint.ifBlank { productKey.orEmpty() }

    // If both calls fail, the plan error wins; success on both writes null, clearing any earlier
    // message.
    errorMessage.value = listOfNotNull(
        planResult.exceptionOrNull()?.message?.let { localizeBackendError(context, it) },
        currentResult.exceptionOrNull()?.message?.let { localizeBackendError(context, it) },
    ).firstOrNull()
}
