/*
 * Runs one delayed reconnect attempt for a single BLE channel after a failure. It stops early if
 * the channel is being deleted. It also stops if the activity is below STARTED, in which case the
 * recovery tracker is reset, or if the channel is already online, in which case the tracker is
 * told so. Otherwise it rebuilds the device model off the main thread and refreshes the model's
 * MAC and capabilities from a matching scan result. It then closes the channel, waits, runs the
 * same checks again, and reconnects with the rebuilt model.
 */
package com.example.a5s.ui.xml

import androidx.lifecycle.Lifecycle
import com.galrenex.basic.common.entity.QuecDeviceModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class BleConnectionRecoveryJob(
    private val channelId: String,
    private val activity: DeviceListActivity,
    private val retryNumber: Int,
    private val failedModel: QuecDeviceModel
) {
    suspend fun run() {
        delay(800)
        if (DeviceDeletionCoordinator.isDeleting(channelId)) return

        if (!activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            activity.bleRecoveryTracker.reset(channelId)
            return
        }
        if (activity.bleOnlineChannelIds.contains(channelId)) {
            activity.bleRecoveryTracker.onOnline(channelId)
            return
        }

        // The device is looked up by channel id first, then by the identity key built from product
        // and device key. A null result is still passed on to the model resolver.
        val snapshotDevice = activity.rawDevices.firstOrNull { it.channelId == channelId }
            ?: activity.rawDevices.firstOrNull {
                activity.deviceIdentityKey(it.productKey, it.deviceKey) == channelId
            }

        val refreshedModel = withContext(Dispatchers.IO) {
            activity.resolveRefreshedModel(snapshotDevice, failedModel)
        }
            ?: run {
                ProvisionDiagnostics.log(
                    "ble.list.recovery_skipped",
                    null,
                    "reason" to "model_unavailable",
                    "retry" to retryNumber
                )
                return
            }

        // Gives the model the channel id it is tracked under when it has none of its own.
        if (refreshedModel.channelId.isNullOrBlank()) {
            activity.setChannelIdCompat(refreshedModel, channelId)
        }

        val scanDevice = withContext(Dispatchers.IO) { findLatestScanDevice(channelId) }
        // The scan result only counts when it belongs to the same product and device.
        val scanFresh = scanDevice != null &&
            scanDevice.productKey == refreshedModel.productKey &&
            scanDevice.deviceKey == refreshedModel.deviceKey
        val recoveryModel = when {
            scanFresh -> {
                activity.setMacCompat(refreshedModel, scanDevice?.mac)
                // A bitmask of zero or less leaves the model's existing capabilities in place.
                scanDevice?.capabilitiesBitmask?.takeIf { it > 0 }?.let {
                    refreshedModel.capabilitiesBitmask = it
                }
                refreshedModel
            }
            else -> refreshedModel
        }

        BleAuthDiagnostics.log(
            "list.recovery_model",
            recoveryModel,
            "retry=$retryNumber scanFresh=$scanFresh"
        )

        // The checks are repeated after the close and the pause, because deletion, lifecycle or
        // online state can change in that time.
        withContext(Dispatchers.IO) { activity.closeBleChannelForRecovery(channelId) }
        delay(500)
        if (DeviceDeletionCoordinator.isDeleting(channelId)) return
        if (!activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            activity.bleRecoveryTracker.reset(channelId)
            return
        }
        if (activity.bleOnlineChannelIds.contains(channelId)) {
            activity.bleRecoveryTracker.onOnline(channelId)
            return
        }

        withContext(Dispatchers.IO) {
            activity.reconnectDeviceClient(recoveryModel, retryNumber, channelId)
        }
    }
}
