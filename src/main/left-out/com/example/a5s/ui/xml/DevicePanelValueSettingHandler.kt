/*
 * A private function object for value-type settings: invoking it with a key and value calls
 * devicePanelRouteHandleValueSetting positionally. It passes twenty-eight captured values followed
 * by key and value. Both deviceRepo and commandRepo are nullable here and are passed on as they
 * are. The wifiProvisioned and preferredTransport holders are shared MutableStates, so changes
 * made through them reach whoever else holds them.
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

/** 将数值类设置的键值转交给 handleValueSetting 处理。 */
private class DevicePanelValueSettingHandler(private val context: Context, private val isLocalBleOnly: Boolean, private val productKey: String, private val deviceKey: String, private val scope: CoroutineScope, private val activity: BaseActivity, private val connectionType: String, private val onDeviceChanged: () -> Unit, private val currentDeviceName: MutableState<String?>, private val pendingCodes: MutableState<Set<String>>, private val deviceRepo: QuecDeviceRepository?, private val onDeviceRenamed: (String?) -> Unit, private val bleAddress: String?, private val detailModelState: State<QuecDeviceModel?>, private val deviceModelJson: String, private val supportsWifiProvisioning: Boolean, private val pairDeviceJson: String, private val wifiProvisioned: MutableState<Boolean>, private val preferredTransport: MutableState<PreferredTransport?>, private val refreshVersion: MutableState<Int>, private val currentConnectionText: MutableState<String>, private val mergedParams: Map<String, Any?>, private val cachedTsl: State<CachedTsl?>, private val localWriteParams: MutableState<Map<String, Any?>>, private val localWritePendingUntil: MutableState<Map<String, Long>>, private val commandRepo: QuecDeviceCommandRepository?, private val channelIdHint: String, private val isECharger1200Panel: Boolean) : (String, Any?) -> Unit {
    /**
     * Neither key nor value is validated; a null value is forwarded unchanged.
     */
    override operator fun invoke(key: String, value: Any?) {
        // The positional order must match devicePanelRouteHandleValueSetting's parameters. Several
        // parameters share a type (Strings such as productKey, deviceKey and pairDeviceJson, or
        // the MutableState holders), so a misordered edit can compile yet send data to the wrong
        // parameter.
        com.example.a5s.ui.xml.devicePanelRouteHandleValueSetting(context, isLocalBleOnly, productKey, deviceKey, scope, activity, connectionType, onDeviceChanged, currentDeviceName, pendingCodes, deviceRepo, onDeviceRenamed, bleAddress, detailModelState, deviceModelJson, supportsWifiProvisioning, pairDeviceJson, wifiProvisioned, preferredTransport, refreshVersion, currentConnectionText, mergedParams, cachedTsl, localWriteParams, localWritePendingUntil, commandRepo, channelIdHint, isECharger1200Panel, key, value)
    }
}
