/*
 * Bundles everything needed to apply a single setting change into a (String, Any?) -> Unit
 * callback. Its fields cover device identity, transport and Wi-Fi provisioning state, rename and
 * change listeners, and the local-write bookkeeping. Each invoke passes all of them, plus the key
 * and value, to handleValueSetting. The key is forwarded under the name code, so the caller's
 * setting key and the callee's code parameter are the same string.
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
import com.galrenex.basic.common.entity.QuecDeviceModel
import kotlinx.coroutines.CoroutineScope

/**
 * Unlike the LED actions, localWriteParams here holds Map<String, Any?>, so a null value can be
 * stored for a code, matching the nullable value this callback accepts. onDeviceChanged and
 * onDeviceRenamed are private and are used only as arguments of the forwarded call.
 */
internal class DevicePanelValueSettingAction(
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
    private val detailModelState: State<QuecDeviceModel?>,
    private val deviceModelJson: String?,
    private val supportsWifiProvisioning: Boolean,
    private val pairDeviceJson: String?,
    private val wifiProvisionedState: MutableState<Boolean>,
    private val preferredTransportState: MutableState<PreferredTransport?>,
    private val refreshVersion: MutableState<Int>,
    private val currentConnectionText: MutableState<String>,
    private val mergedParams: Map<String, Any>,
    private val cachedTsl: State<CachedTsl?>,
    private val localWriteParams: MutableState<Map<String, Any?>>,
    private val localWritePendingUntil: MutableState<Map<String, Long>>,
    private val commandRepo: QuecDeviceCommandRepository,
    private val channelIdHint: String?,
    private val isECharger1200Panel: Boolean
) : (String, Any?) -> Unit {
    /**
     * value may be null and is forwarded without conversion, so any interpretation of key and
     * value is left to handleValueSetting.
     */
    override fun invoke(key: String, value: Any?) {
            // The arguments are named, so their order here does not have to match the parameter
            // order of handleValueSetting. Only key is renamed, to code.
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
                code = key,
                value = value
            )
        }

}
