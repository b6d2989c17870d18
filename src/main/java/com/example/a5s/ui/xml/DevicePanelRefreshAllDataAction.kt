/*
 * Packages the arguments of a full data refresh into an object that can be passed anywhere a () ->
 * Unit callback is expected. The constructor captures the state holders, read-only state,
 * coroutine scope and command repository once, and each invoke hands all of them unchanged to
 * refreshAllData.
 */
package com.example.a5s.ui.xml

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.a5s.iot.model.PreferredTransport
import com.example.a5s.quec.CachedTsl
import com.example.a5s.quec.QuecDeviceCommandRepository
import com.galrenex.basic.common.entity.QuecDeviceModel
import kotlinx.coroutines.CoroutineScope

/**
 * Plain values such as connectionType, isOnline and initialDeviceModel are fixed when the object
 * is built. The MutableState and State holders are shared references, so values written through
 * them by either side stay visible to the other.
 */
internal class DevicePanelRefreshAllDataAction(
    private val activeChannelTypes: MutableState<Set<Int>>,
    private val connectionType: String,
    private val isLocalBleOnly: Boolean,
    private val detailModelState: State<QuecDeviceModel?>,
    private val productKey: String,
    private val deviceKey: String,
    private val isOnline: Boolean,
    private val initialDeviceModel: QuecDeviceModel?,
    private val preferredTransportState: MutableState<PreferredTransport?>,
    private val refreshVersion: MutableState<Int>,
    private val channelIdHint: String?,
    private val cachedTsl: State<CachedTsl?>,
    private val scope: CoroutineScope,
    private val lastSnapshotChannelId: MutableState<String?>,
    private val lastSnapshotCommandAt: MutableState<Long>,
    private val commandRepo: QuecDeviceCommandRepository
) : () -> Unit {
    /**
     * Every call forwards the same captured references, so two calls differ only in what the state
     * holders contain at that moment.
     */
    override fun invoke() {
            refreshAllData(
                activeChannelTypes = activeChannelTypes,
                connectionType = connectionType,
                isLocalBleOnly = isLocalBleOnly,
                detailModelState = detailModelState,
                productKey = productKey,
                deviceKey = deviceKey,
                isOnline = isOnline,
                initialDeviceModel = initialDeviceModel,
                preferredTransportState = preferredTransportState,
                refreshVersion = refreshVersion,
                channelIdHint = channelIdHint,
                cachedTsl = cachedTsl,
                scope = scope,
                lastSnapshotChannelId = lastSnapshotChannelId,
                lastSnapshotCommandAt = lastSnapshotCommandAt,
                commandRepo = commandRepo
            )
        }

}
