/*
 * Captures everything the device-deletion flow needs as read-only fields and, when invoked as a
 * zero-argument function, forwards all thirteen values to devicePanelRouteRunDeleteDevice. The
 * constructor fills every field exactly once, so one instance can be handed to a click handler and
 * invoked any number of times with the same captured state objects and callbacks.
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

/** 携带删除设备所需的状态，调用时执行删除流程。 */
private class DeviceModelDeleteDeviceLambda : () -> Unit {
    override fun invoke() {
        // The argument order differs from the field declaration order (scope second, activity
        // last) because it is positional and must follow devicePanelRouteRunDeleteDevice's
        // parameters, not this class.
        return com.example.a5s.ui.xml.devicePanelRouteRunDeleteDevice(productKey, scope, deleteInProgress, detailModelState, isCloudBacked, shareRepo, deviceRepo, deviceKey, channelIdHint, onDeviceChanged, context, onClose, activity)
    }
    val productKey: String
    val scope: CoroutineScope
    /**
     * The flag is passed by reference, so writes made by the routed deletion function are visible
     * to every other holder of this state.
     */
    val deleteInProgress: MutableState<Boolean>
    /**
     * Holding the State rather than its value means the deletion sees the model current at
     * invocation, not at construction; that model may be null.
     */
    val detailModelState: State<QuecDeviceModel?>
    val isCloudBacked: Boolean
    val shareRepo: QuecDeviceShareRepository
    val deviceRepo: QuecDeviceRepository
    val deviceKey: String
    val channelIdHint: String
    val onDeviceChanged: () -> Unit
    val context: Context
    val onClose: () -> Unit
    val activity: BaseActivity
    constructor(productKey: String, scope: CoroutineScope, deleteInProgress: MutableState<Boolean>, detailModelState: State<QuecDeviceModel?>, isCloudBacked: Boolean, shareRepo: QuecDeviceShareRepository, deviceRepo: QuecDeviceRepository, deviceKey: String, channelIdHint: String, onDeviceChanged: () -> Unit, context: Context, onClose: () -> Unit, activity: BaseActivity) {
        this.productKey = productKey
        this.scope = scope
        this.deleteInProgress = deleteInProgress
        this.detailModelState = detailModelState
        this.isCloudBacked = isCloudBacked
        this.shareRepo = shareRepo
        this.deviceRepo = deviceRepo
        this.deviceKey = deviceKey
        this.channelIdHint = channelIdHint
        this.onDeviceChanged = onDeviceChanged
        this.context = context
        this.onClose = onClose
        this.activity = activity
    }
}
