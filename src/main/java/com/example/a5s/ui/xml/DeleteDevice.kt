/*
 * Deletes a device from the list. When only local removal is asked, no server call is made.
 * Otherwise a device with a non-blank share code leaves the share, and any other device is unbound
 * by product and device key. On success it clears the local stores and channel state, then
 * refreshes and reloads the list. On failure it aborts the coordinator's deletion for the channel
 * and resyncs the online channels.
 */
package com.example.a5s.ui.xml

import android.util.Log
import android.widget.Toast
import com.example.a5s.R
import com.example.a5s.iot.model.Device
import java.util.concurrent.CancellationException

internal suspend fun DeviceListActivity.deleteDevice(
        device: Device,
        deleteLocalOnly: Boolean,
        productKey: String,
        deviceKey: String,
        resolvedChannelId: String
    ) {
        // Any thrown error other than cancellation becomes a failed Result, so both branches below
        // work from a single outcome.
        val deleteResult = try {
            if (deleteLocalOnly) {
                Result.success(Unit)
            } else {
                val shareCode = device.shareCode?.takeIf { it.isNotBlank() }
                if (shareCode != null) {
                    shareRepo.leaveShare(shareCode)
                } else {
                    deviceRepo.unbindDevice(productKey, deviceKey)
                }
            }
        } catch (cancelled: CancellationException) {
            // Abort the coordinator's deletion for this channel before rethrowing, so cancellation
            // propagates instead of being reported as a failed delete.
            DeviceDeletionCoordinator.abort(resolvedChannelId)
            throw cancelled
        } catch (t: Throwable) {
            Result.failure(t)
        }

        if (deleteResult.isSuccess) {
            LocalBleDeviceStore.remove(productKey, deviceKey)
            DeviceCardPrefsStore.removeDevice(this, device)
            // A channel cleanup failure is only logged; the device is still removed from the list.
            DeviceDeletionCoordinator.completeLocalCleanup(resolvedChannelId)
                .exceptionOrNull()
                ?.let { cause -> Log.w("DeviceListDiag", "local channel cleanup failed after device delete", cause) }
            // Drop the channel from every per-channel collection so nothing keeps tracking the
            // deleted device.
            subscribedChannelIds -= resolvedChannelId
            onlineDevicesByChannelId -= resolvedChannelId
            channelsEverOnline -= resolvedChannelId
            unboundChannelIds -= resolvedChannelId
            rawDevices = rawDevices.filterNot { it.sameDevice(device) }
            refreshDisplayedDevices(immediate = true)
            Toast.makeText(
                this,
                if (deleteLocalOnly) {
                    getString(R.string.device_delete_local_success)
                } else {
                    getString(R.string.device_delete_success)
                },
                Toast.LENGTH_SHORT
            ).show()
            load(showLoading = true)
        }

        deleteResult.exceptionOrNull()?.let { exception ->
            DeviceDeletionCoordinator.abort(resolvedChannelId)
            syncOnlineDeviceChannels(rawDevices, true)
            Toast.makeText(
                this,
                exception.message ?: getString(R.string.device_delete_failed),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
