/*
 * Wraps the thirteen values needed for device removal in a zero-argument function object that
 * calls devicePanelRouteDeleteDevice each time it is invoked. The fields are private and fixed at
 * construction, so every invocation passes the same state objects and callbacks.
 */
package com.example.a5s.ui.xml

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.a5s.quec.QuecDeviceRepository
import com.example.a5s.quec.QuecDeviceShareRepository
import com.example.a5s.ui.base.BaseActivity
import com.galrenex.basic.common.entity.QuecDeviceModel
import kotlinx.coroutines.CoroutineScope

/** 调用时转交给 deleteDevice 处理设备删除。 */
internal class DevicePanelDeleteDeviceAction(private val productKey: String, private val deviceKey: String, private val context: Context, private val channelIdHint: String, private val isCloudBacked: Boolean, private val activity: BaseActivity, private val deleteInProgress: MutableState<Boolean>, private val scope: CoroutineScope, private val detailModelState: State<QuecDeviceModel?>, private val shareRepo: QuecDeviceShareRepository, private val deviceRepo: QuecDeviceRepository, private val onDeviceChanged: () -> Unit, private val onClose: () -> Unit) : () -> Unit {
    override operator fun invoke() {
        // Arguments are positional, so reordering them silently swaps same-typed values such as
        // productKey, deviceKey and channelIdHint while still compiling.
        com.example.a5s.ui.xml.devicePanelRouteDeleteDevice(productKey, deviceKey, context, channelIdHint, isCloudBacked, activity, deleteInProgress, scope, detailModelState, shareRepo, deviceRepo, onDeviceChanged, onClose)
    }
}
