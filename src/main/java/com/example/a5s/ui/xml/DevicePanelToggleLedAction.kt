/*
 * Adapts an LED on/off switch to a (Boolean) -> Unit callback. Besides the fields it shares with
 * the mode selector, it carries the resolved device name and the holders for online status,
 * last-received time and connection text. Each invoke forwards all of them, with the switch value,
 * to toggleLed.
 */
package com.example.a5s.ui.xml

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.a5s.quec.CachedTsl
import com.example.a5s.quec.QuecDeviceCommandRepository
import com.example.a5s.ui.base.BaseActivity
import com.galrenex.basic.common.entity.QuecDeviceModel
import kotlinx.coroutines.CoroutineScope

/**
 * resolvedDeviceName and isECharger1200Panel are fixed for each instance. currentOnline,
 * lastReceivedMillisState and currentConnectionText are shared MutableState holders, so the panel
 * and toggleLed see the same current values rather than copies.
 */
internal class DevicePanelToggleLedAction(
    private val activity: BaseActivity,
    private val mergedParams: Map<String, Any>,
    private val cachedTsl: State<CachedTsl?>,
    private val resolvedDeviceName: String,
    private val currentOnline: MutableState<Boolean>,
    private val lastReceivedMillisState: MutableState<Long>,
    private val currentConnectionText: MutableState<String>,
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
) : (Boolean) -> Unit {
    /**
     * value is passed through unchanged as the last argument. The object adds no checks, so
     * whatever Boolean the caller supplies reaches toggleLed as it is.
     */
    override fun invoke(value: Boolean) {
            toggleLed(
                activity = activity,
                mergedParams = mergedParams,
                cachedTsl = cachedTsl,
                resolvedDeviceName = resolvedDeviceName,
                currentOnline = currentOnline,
                lastReceivedMillisState = lastReceivedMillisState,
                currentConnectionText = currentConnectionText,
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
                value = value
            )
        }

}
