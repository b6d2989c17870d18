/*
 * Bundles the state a device panel needs for value-type settings. When invoked with a setting code
 * and value, it passes all twenty-eight captured values, plus those two, by name to
 * handleValueSetting. The captured set covers rename callbacks, transport and Wi-Fi provisioning
 * state, connection text and the command-write maps, so the routed function can reach all of them
 * through one callback.
 */
package com.example.a5s.ui.xml

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.a5s.iot.model.PreferredTransport
import com.example.a5s.quec.CachedTsl
import com.example.a5s.quec.QuecDeviceCommandRepository
import com.example.a5s.quec.QuecDeviceRepository
import com.example.a5s.ui.base.BaseActivity
import kotlinx.coroutines.CoroutineScope

/**
 * Plain values such as connectionType, bleAddress, deviceModelJson and mergedParams are fixed at
 * construction. The MutableState holders (device name, provisioned flag, preferred transport,
 * refreshVersion, connection text, pending and local-write maps) can be written by the routed
 * function and are seen by the panel that owns them.
 */
internal class DevicePanelValueSettingHandler(
    private val context: Context,
    private val isLocalBleOnly: Boolean,
    private val productKey: String,
    private val deviceKey: String,
    private val scope: CoroutineScope,
    private val activity: BaseActivity,
    private val connectionType: String,
    private val onDeviceChanged: () -> Unit,
    private val currentDeviceName: MutableState<String?>,
    private val pendingCodes: MutableState<Set<String>>,
    private val deviceRepo: QuecDeviceRepository,
    private val onDeviceRenamed: (String?) -> Unit,
    private val bleAddress: String?,
    private val detailModelState: State<com.galrenex.basic.common.entity.QuecDeviceModel?>,
    private val deviceModelJson: String,
    private val supportsWifiProvisioning: Boolean,
    private val pairDeviceJson: String,
    private val wifiProvisionedState: MutableState<Boolean>,
    private val preferredTransportState: MutableState<PreferredTransport?>,
    private val refreshVersion: MutableState<Int>,
    private val currentConnectionText: MutableState<String>,
    private val mergedParams: Map<String, Any?>,
    private val cachedTsl: State<CachedTsl?>,
    private val localWriteParams: MutableState<Map<String, Any?>>,
    private val localWritePendingUntil: MutableState<Map<String, Long>>,
    private val commandRepo: QuecDeviceCommandRepository,
    private val channelIdHint: String,
    private val isECharger1200Panel: Boolean
) : (String, Any?) -> Unit {
    /**
     * Neither code nor value is checked here; value may be null and its runtime type is left for
     * handleValueSetting to interpret.
     */
    override fun invoke(code: String, value: Any?) {
        // Named arguments matter here because many adjacent parameters share a type, such as the
        // String keys and JSON strings or the several MutableStates, and a positional slip would
        // still compile.
        handleValueSetting(
            context = context,
            isLocalBleOnly = isLocalBleOnly,
            productKey = productKey,
            deviceKey = deviceKey,
            scope = scope,
            activity = activity,
            connectionType = connectionType,
            onDeviceChanged = onDeviceChanged,
            currentDeviceName = currentDeviceName,
            pendingCodes = pendingCodes,
            deviceRepo = deviceRepo,
            onDeviceRenamed = onDeviceRenamed,
            bleAddress = bleAddress,
            detailModelState = detailModelState,
            deviceModelJson = deviceModelJson,
            supportsWifiProvisioning = supportsWifiProvisioning,
            pairDeviceJson = pairDeviceJson,
            wifiProvisionedState = wifiProvisionedState,
            preferredTransportState = preferredTransportState,
            refreshVersion = refreshVersion,
            currentConnectionText = currentConnectionText,
            mergedParams = mergedParams,
            cachedTsl = cachedTsl,
            localWriteParams = localWriteParams,
            localWritePendingUntil = localWritePendingUntil,
            commandRepo = commandRepo,
            channelIdHint = channelIdHint,
            isECharger1200Panel = isECharger1200Panel,
            code = code,
            value = value
        )
    }
}
