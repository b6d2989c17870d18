/*
 * Receives device client callbacks and routes them into the activity. Each handled callback
 * resolves a channel id from the model's non-blank channelId, falling back to an identity key
 * built from pk and dk, and drops the event if neither resolves. Online and connecting updates are
 * skipped while the coordinator reports that channel as deleting. Online updates maintain the BLE
 * online set, the recovery tracker and the ever-online set, and preload panel data. Connecting
 * updates can schedule a delayed BLE recovery, and data point updates go straight to
 * handleChannelData.
 */
package com.example.a5s.ui.xml

import androidx.lifecycle.Lifecycle
import com.galrenex.basic.common.entity.QuecDeviceModel
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotChannelType
import com.galrenex.sdk.iot.channel.kit.model.QuecIotDataPointsModel
import com.galrenex.sdk.iot.channel.kit.v2.QuecDeviceClientApi

internal class DeviceClientListener(private val activity: DeviceListActivity) : QuecDeviceClientApi.Listener {
        override fun onlineUpdate(device: QuecDeviceModel, onlineState: Int) {
            BleAuthDiagnostics.log("list.online_state", device, "state=$onlineState")
            val channelId =
                device.channelId?.takeIf { it.isNotBlank() } ?: activity.deviceIdentityKey(device.pk, device.dk)
                    ?: return
            if (DeviceDeletionCoordinator.isDeleting(channelId)) return
            // Only the view model update is posted to the UI thread; the bookkeeping below runs on
            // the callback's thread.
            activity.runOnUiThread { activity.vm.onChannelStateChanged(channelId, onlineState) }
            val onlineBle = isBleOnlineState(onlineState)
            if (onlineBle) {
                activity.bleOnlineChannelIds += channelId
                activity.bleRecoveryTracker.onOnline(channelId)
                // Coming online cancels and removes any pending recovery job for this channel.
                activity.bleRecoveryJobs.remove(channelId)?.cancel()
            } else {
                activity.bleOnlineChannelIds -= channelId
            }
            // Remember channels that have been online at least once
            if (onlineState > 0) {
                activity.channelsEverOnline += channelId
                activity.unboundChannelIds -= channelId
                // Resolve the device by channelId, falling back to matching pk/dk, and preload its panel core data.
                val target = activity.onlineDevicesByChannelId[channelId]
                    ?: activity.rawDevices.firstOrNull { it.channelId == channelId }
                    ?: activity.rawDevices.firstOrNull { activity.deviceIdentityKey(it.productKey, it.deviceKey) == channelId }
                target?.let { activity.preloadPanelCoreDataForDevices(listOf(it), false) }
            }
        }

        override fun dpsUpdate(device: QuecDeviceModel, dps: QuecIotDataPointsModel) {
            // Unlike the other callbacks, this also tries the data point model's own pk and dk
            // before giving up.
            val channelId = device.channelId?.takeIf { it.isNotBlank() }
                ?: activity.deviceIdentityKey(device.pk, device.dk)
                ?: activity.deviceIdentityKey(dps.pk, dps.dk)
                ?: return
            // A missing channel type is treated as WS.
            val channelType = dps.channelType ?: QuecIotChannelType.QuecIotChannelTypeWS
            activity.handleChannelData(channelId, channelType, dps)
        }

        override fun connectingStateUpdate(device: QuecDeviceModel, connectingState: Int) {
            BleAuthDiagnostics.log("list.connect_state", device, "state=$connectingState")
            // Ignore connecting state updates while the activity is not started.
            if (!activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return
            val channelId = device.channelId?.takeIf { it.isNotBlank() }
                ?: activity.deviceIdentityKey(device.pk, device.dk)
                ?: return
            if (DeviceDeletionCoordinator.isDeleting(channelId)) return
            // Only bit 4 clears the BLE online mark; for example state 6 has it set, while state 3
            // does not.
            if (connectingState and 4 != 0) {
                activity.bleOnlineChannelIds -= channelId
            }
            // The tracker returns a delay in milliseconds when a recovery should be scheduled, and
            // null when nothing should happen.
            activity.bleRecoveryTracker.onConnectingState(channelId, connectingState)
                ?.let { delayMs -> activity.scheduleBleConnectionRecovery(channelId, device, delayMs) }
        }

        override fun deviceRemoved(device: QuecDeviceModel) {
            // No-op.
        }

        override fun deviceInfoUpdate(device: QuecDeviceModel) {
            // No-op.
        }
    }
