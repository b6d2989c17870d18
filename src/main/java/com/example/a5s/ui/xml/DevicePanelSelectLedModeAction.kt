/*
 * Turns an LED mode choice into a one-argument callback of type (DashboardLedMode) -> Unit. The
 * object stores the activity, context, scope, repository and state holders, and on each call
 * passes them by name to selectLedMode, together with the chosen mode.
 */
package com.example.a5s.ui.xml

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.a5s.quec.CachedTsl
import com.example.a5s.quec.QuecDeviceCommandRepository
import com.example.a5s.ui.base.BaseActivity
import com.example.a5s.ui.main.DashboardLedMode
import com.galrenex.basic.common.entity.QuecDeviceModel
import kotlinx.coroutines.CoroutineScope

/**
 * mergedParams is a plain map captured at construction, so it reflects the parameters as they were
 * at that moment. pendingCodes, localWriteParams and localWritePendingUntil are MutableState
 * holders that the callee can update in place.
 */
internal class DevicePanelSelectLedModeAction(
    private val activity: BaseActivity,
    private val mergedParams: Map<String, Any>,
    private val cachedTsl: State<CachedTsl?>,
    private val productKey: String,
    private val deviceKey: String,
    private val context: Context,
    private val scope: CoroutineScope,
    private val pendingCodes: MutableState<Set<String>>,
    private val localWriteParams: MutableState<Map<String, Any>>,
    private val localWritePendingUntil: MutableState<Map<String, Long>>,
    private val commandRepo: QuecDeviceCommandRepository,
    private val channelIdHint: String?,
    private val detailModelState: State<QuecDeviceModel?>,
    private val isECharger1200Panel: Boolean
) : (DashboardLedMode) -> Unit {
    /**
     * The mode argument is the only input not held by the object, and it goes last in the
     * forwarded call.
     */
    override fun invoke(mode: DashboardLedMode) {
            selectLedMode(
                activity = activity,
                mergedParams = mergedParams,
                cachedTsl = cachedTsl,
                productKey = productKey,
                deviceKey = deviceKey,
                context = context,
                scope = scope,
                pendingCodes = pendingCodes,
                localWriteParams = localWriteParams,
                localWritePendingUntil = localWritePendingUntil,
                commandRepo = commandRepo,
                channelIdHint = channelIdHint,
                detailModelState = detailModelState,
                isECharger1200Panel = isECharger1200Panel,
                mode = mode
            )
        }

}
