/*
 * A private function object that turns a (key, value) toggle callback into a positional call to
 * devicePanelRouteHandleToggleSetting. It places fourteen captured values ahead of key and value.
 * commandRepo is nullable here, so the handler can be built without a command repository, and the
 * null is handed on unchanged.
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

/** 将开关类设置的键值转交给 handleToggleSetting 处理。 */
private class DevicePanelToggleSettingHandler(private val activity: BaseActivity, private val productKey: String, private val deviceKey: String, private val context: Context, private val mergedParams: Map<String, Any?>, private val cachedTsl: State<CachedTsl?>, private val scope: CoroutineScope, private val pendingCodes: MutableState<Set<String>>, private val localWriteParams: MutableState<Map<String, Any?>>, private val localWritePendingUntil: MutableState<Map<String, Long>>, private val commandRepo: QuecDeviceCommandRepository?, private val channelIdHint: String, private val detailModelState: State<QuecDeviceModel?>, private val isECharger1200Panel: Boolean) : (String, Any?) -> Unit {
    override operator fun invoke(key: String, value: Any?) {
        // The call is positional, so its order must match devicePanelRouteHandleToggleSetting
        // exactly; productKey, deviceKey and channelIdHint are all Strings, so a swap would still
        // compile.
        com.example.a5s.ui.xml.devicePanelRouteHandleToggleSetting(activity, productKey, deviceKey, context, mergedParams, cachedTsl, scope, pendingCodes, localWriteParams, localWritePendingUntil, commandRepo, channelIdHint, detailModelState, isECharger1200Panel, key, value)
    }
}
