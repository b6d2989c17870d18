/*
 * Handles channel-manager callbacks for one device panel and keeps the shared activeChannelTypes
 * set in step with connect, data, disconnect and BLE-close events. Connect, disconnect and
 * BLE-close events are ignored unless the channel is one of channelAliases, while data is filtered
 * by isCurrentDeviceData. A successful connect resolves a preferred send mode from the
 * just-updated channel types and then starts high-frequency reporting. Incoming data points become
 * a params map through the cached TSL and are merged into a buffer under realtimeUpdateLock. Any
 * code that reads or clears that buffer and its timestamp must hold the same lock.
 */
package com.example.a5s.ui.xml

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.a5s.iot.model.PreferredTransport
import com.example.a5s.quec.CachedTsl
import com.example.a5s.quec.QuecDeviceCommandRepository
import com.example.a5s.ui.base.BaseActivity
import com.galrenex.basic.common.entity.QuecDeviceModel
import com.galrenex.sdk.iot.channel.kit.chanel.IQuecChannelManager
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotChannelType
import com.galrenex.sdk.iot.channel.kit.model.QuecIotDataPointsModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class DevicePanelChannelListener(
    private val channelAliases: Set<String>,
    private val isLocalBleOnly: Boolean,
    private val isECharger1200Panel: Boolean,
    private val isV3000Panel: Boolean,
    private val activeChannelTypes: MutableState<Set<Int>>,
    private val preferredTransportState: MutableState<PreferredTransport?>,
    private val connectionType: String?,
    private val detailModelState: State<QuecDeviceModel?>,
    private val productKey: String,
    private val deviceKey: String,
    private val isOnline: Boolean,
    private val initialDeviceModel: QuecDeviceModel?,
    private val channelIdHint: String?,
    private val activity: BaseActivity,
    private val scope: CoroutineScope,
    private val lastHighFrequencyChannelId: MutableState<String?>,
    private val lastHighFrequencyCommandAt: MutableState<Long>,
    private val panelFixedSnapshotRequestJob: MutableState<Job?>,
    private val panelHighFrequencyRequestJob: MutableState<Job?>,
    private val highFrequencyKeepAliveJob: MutableState<Job?>,
    private val cachedTsl: State<CachedTsl?>,
    private val commandRepo: QuecDeviceCommandRepository,
    private val localWriteParams: MutableState<Map<String, Any>>,
    private val localWritePendingUntil: MutableState<Map<String, Long>>,
    private val lastSnapshotChannelId: MutableState<String?>,
    private val lastSnapshotCommandAt: MutableState<Long>,
    private val channelId: String,
) : IQuecChannelManager.IQuecCallBackListener {

    /**
     * Guards bufferedParams, bufferedReceivedAtMillis and lastRealtimeLogAt, which onData updates
     * together inside one synchronized block.
     */
    val realtimeUpdateLock = Any()
    /**
     * Accumulates params across onData calls. A repeated key is overwritten by the newer value but
     * keeps its first insertion position.
     */
    val bufferedParams = LinkedHashMap<String, Any>()
    /**
     * Receive time of the newest buffered data. Within onData it only moves forward.
     */
    var bufferedReceivedAtMillis: Long = 0L
    var lastRealtimeLogAt: Long = 0L

    override fun onConnect(
        channel: String,
        type: QuecIotChannelType,
        isSuccess: Boolean,
        errMsg: String?
    ) {
        // Events from channels outside this panel's aliases leave the state and logs untouched.
        if (channel !in channelAliases) return
        ProvisionDiagnostics.log(
            "detail.channel_connect",
            null,
            "channelPresent" to channel.isNotBlank(),
            "channelType" to type.`val`,
            "success" to isSuccess,
            "errorPresent" to !errMsg.isNullOrBlank(),
        )
        // The set is updated on failure as well as success, with isSuccess telling
        // updateActiveChannelTypes which case applies.
        activeChannelTypes.value = updateActiveChannelTypes(
            activeChannelTypes.value,
            type,
            isSuccess,
            preferredTransportState.value,
            isLocalBleOnly
        )
        if (isSuccess) {
            // Runs after the update above, so the send mode sees the channel type that has just
            // connected.
            val sendMode = resolvePanelPreferredSendModeForChannels(
                connectionType = connectionType,
                isLocalBleOnly = isLocalBleOnly,
                detailModelState = detailModelState,
                productKey = productKey,
                deviceKey = deviceKey,
                isOnline = isOnline,
                initialDeviceModel = initialDeviceModel,
                preferredTransportState = preferredTransportState,
                activeChannelTypes = activeChannelTypes.value
            )
            // The hint is passed as channelId, while the channel that actually connected goes in
            // channel. isInitial and the "panelConnect" trigger mark this as the first request
            // after a connect.
            enableHighFrequencyReporting(
                channelId = channelIdHint,
                productKey = productKey,
                deviceKey = deviceKey,
                activity = activity,
                scope = scope,
                lastHighFrequencyChannelId = lastHighFrequencyChannelId,
                lastHighFrequencyCommandAtMillis = lastHighFrequencyCommandAt,
                panelFixedSnapshotRequestJob = panelFixedSnapshotRequestJob,
                panelHighFrequencyRequestJob = panelHighFrequencyRequestJob,
                highFrequencyKeepAliveJob = highFrequencyKeepAliveJob,
                cachedTsl = cachedTsl,
                commandRepository = commandRepo,
                isLocalBleOnly = isLocalBleOnly,
                activeChannelTypes = activeChannelTypes,
                localWriteParams = localWriteParams,
                localWritePendingUntil = localWritePendingUntil,
                trigger = "panelConnect",
                channel = channel,
                preferredSendMode = sendMode,
                isInitial = true,
                is1200PowerTotalSplitEnabled = isECharger1200Panel,
                isV3000EchargerPanel = isV3000Panel,
            )
        }
        Log.d("DeviceModelActivity", compactLog(channel, type, isSuccess, errMsg))
    }

    override fun onData(
        channel: String,
        type: QuecIotChannelType,
        data: QuecIotDataPointsModel
    ) {
        if (!isCurrentDeviceData(productKey, deviceKey, channelAliases, channel, data)) return
        // Conversion depends on the current cached TSL, which may be null when no TSL has been
        // loaded yet.
        val params = data.toParamsMap(cachedTsl.value)
        // An empty map returns before any channel-type update, buffering or logging.
        if (params.isEmpty()) return
        val receivedAtMillis = System.currentTimeMillis()
        // Receiving data counts as a successful connection for its channel type, so the set can
        // recover a type even without an onConnect.
        activeChannelTypes.value = updateActiveChannelTypes(
            activeChannelTypes.value,
            type,
            true,
            preferredTransportState.value,
            isLocalBleOnly
        )
        synchronized(realtimeUpdateLock) {
            bufferedParams.putAll(params)
            // Keeps the maximum timestamp: if the wall clock steps back, an older receive time
            // does not overwrite a newer one.
            if (receivedAtMillis > bufferedReceivedAtMillis) {
                bufferedReceivedAtMillis = receivedAtMillis
            }
            // Realtime logging is throttled to once every two seconds.
            if (receivedAtMillis - lastRealtimeLogAt >= 2000L) {
                lastRealtimeLogAt = receivedAtMillis
                Log.d(
                    "DeviceModelActivity",
                    compactLog(
                        "realtime",
                        channel,
                        channelId,
                        type,
                        data.action,
                        "dps=${data.dps.orEmpty().size}",
                        "keys=${params.keys.sorted().joinToString(limit = 8, truncated = "...")}",
                    )
                )
            }
        }
    }

    override fun onBleClose(channel: String) {
        if (channel !in channelAliases) return
        ProvisionDiagnostics.log(
            "detail.ble_close",
            null,
            "channelPresent" to channel.isNotBlank(),
        )
        // Drop the BLE channel type.
        activeChannelTypes.value = activeChannelTypes.value - 3
        Log.d("DeviceModelActivity", compactLog(channel))
    }

    override fun onDisConnect(channel: String, type: QuecIotChannelType) {
        if (channel !in channelAliases) return
        ProvisionDiagnostics.log(
            "detail.channel_disconnect",
            null,
            "channelPresent" to channel.isNotBlank(),
            "channelType" to type.`val`,
        )
        // Handled like a failed connect: the type goes through updateActiveChannelTypes with
        // false, but no send mode or reporting request follows.
        activeChannelTypes.value = updateActiveChannelTypes(
            activeChannelTypes.value,
            type,
            false,
            preferredTransportState.value,
            isLocalBleOnly
        )
        Log.d("DeviceModelActivity", compactLog(channel, type))
    }
}
