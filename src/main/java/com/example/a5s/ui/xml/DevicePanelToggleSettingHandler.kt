/*
 * Adapts a two-argument (code, value) callback for toggle-type settings into a call to
 * handleToggleSetting, supplying the panel context captured at construction. Callers provide only
 * the setting code and the new value. Everything else, including the shared pending, local-write
 * and expiry maps, comes from the constructor. mergedParams is a plain map, so a handler built
 * earlier keeps passing the map it was given.
 */
package com.example.a5s.ui.xml

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.a5s.quec.CachedTsl
import com.example.a5s.quec.QuecDeviceCommandRepository
import com.example.a5s.ui.base.BaseActivity
import kotlinx.coroutines.CoroutineScope

/**
 * MutableState parameters are shared with the panel, so writes that handleToggleSetting makes to
 * pendingCodes, localWriteParams or localWritePendingUntil are seen by every other holder.
 */
internal class DevicePanelToggleSettingHandler(
    private val activity: BaseActivity,
    private val productKey: String,
    private val deviceKey: String,
    private val context: Context,
    private val mergedParams: Map<String, Any?>,
    private val cachedTsl: State<CachedTsl?>,
    private val scope: CoroutineScope,
    private val pendingCodes: MutableState<Set<String>>,
    private val localWriteParams: MutableState<Map<String, Any?>>,
    private val localWritePendingUntil: MutableState<Map<String, Long>>,
    private val commandRepo: QuecDeviceCommandRepository,
    private val channelIdHint: String,
    private val detailModelState: State<com.galrenex.basic.common.entity.QuecDeviceModel?>,
    private val isECharger1200Panel: Boolean
) : (String, Any?) -> Unit {
    override fun invoke(code: String, value: Any?) {
        // Named arguments bind each captured field to the parameter with the same name, so many
        // same-typed Strings and MutableStates cannot be swapped by position.
        handleToggleSetting(
            activity = activity,
            productKey = productKey,
            deviceKey = deviceKey,
            context = context,
            mergedParams = mergedParams,
            cachedTsl = cachedTsl,
            scope = scope,
            pendingCodes = pendingCodes,
            localWriteParams = localWriteParams,
            localWritePendingUntil = localWritePendingUntil,
            commandRepo = commandRepo,
            channelIdHint = channelIdHint,
            detailModelState = detailModelState,
            isECharger1200Panel = isECharger1200Panel,
            code = code,
            value = value
        )
    }
}
