/*
 * Runs one device deletion as a suspend step. It picks between no remote call, leaving a share,
 * and unbinding, and wraps the outcome in a Result. It then applies local cleanup and UI effects
 * on success, or rolls back the in-progress state on failure. Every path closes the coordinator's
 * entry for resolvedChannelId: completeLocalCleanup on success, and abort on failure or
 * cancellation.
 */
package com.example.a5s.ui.xml

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.a5s.R
import com.example.a5s.quec.QuecDeviceRepository
import com.example.a5s.quec.QuecDeviceShareRepository
import com.example.a5s.ui.base.BaseActivity
import com.galrenex.basic.common.entity.QuecDeviceModel
import java.util.concurrent.CancellationException

/**
 * Removes a device locally, by leaving its share, or by unbinding it, then cleans up local state;
 * on failure the coordinator is aborted and the in-progress flag is cleared.
 */
internal suspend fun deleteDevice(
    detailModelState: State<QuecDeviceModel?>,
    deleteLocalOnly: Boolean,
    shareRepo: QuecDeviceShareRepository,
    deviceRepo: QuecDeviceRepository,
    productKey: String,
    deviceKey: String,
    resolvedChannelId: String,
    deleteInProgress: MutableState<Boolean>,
    onDeviceChanged: () -> Unit,
    context: Context,
    onClose: () -> Unit,
    activity: BaseActivity,
) {
    // A blank share code counts as none, so the device is unbound instead of leaving a share.
    val shareCode = detailModelState.value?.shareCode?.takeIf { it.isNotBlank() }
    // Each branch yields a Result, so success and failure both flow into the handlers below.
    val result = try {
        when {
            // Local-only deletion makes no remote call and always goes straight to cleanup.
            deleteLocalOnly -> Result.success(Unit)
            shareCode != null -> shareRepo.leaveShare(shareCode)
            else -> deviceRepo.unbindDevice(productKey, deviceKey)
        }
    } catch (e: CancellationException) {
        // Cancellation aborts the coordinator and clears the flag, then is rethrown rather than
        // turned into a failure result.
        DeviceDeletionCoordinator.abort(resolvedChannelId)
        deleteInProgress.value = false
        throw e
    } catch (e: Throwable) {
        // Any other error from the repositories becomes a failure Result instead of escaping to
        // the caller's coroutine.
        Result.failure(e)
    }
    result.onSuccess {
        // Local records are removed only after the remote step succeeds.
        LocalBleDeviceStore.remove(productKey, deviceKey)
        DeviceDeletionCoordinator.completeLocalCleanup(resolvedChannelId).onFailure { channelError ->
            // A cleanup failure is only logged; the deletion itself has already succeeded.
            Log.w("DeviceModelActivity", "local channel cleanup failed after device delete", channelError)
        }
        // Tells the caller to reload before the toast and the close, so the removed device drops
        // out of the list.
        onDeviceChanged()
        Toast.makeText(
            context,
            if (deleteLocalOnly) {
                activity.text(R.string.device_delete_local_success)
            } else {
                activity.text(R.string.device_delete_success)
            },
            Toast.LENGTH_SHORT
        ).show()
        // The screen closes only on success; on failure it stays open with the flag cleared so
        // deletion can be retried.
        onClose()
    }.onFailure { error ->
        DeviceDeletionCoordinator.abort(resolvedChannelId)
        // The in-progress flag is cleared only on failure; on success the screen closes instead.
        deleteInProgress.value = false
        // The error's own message is shown when it has one, else the generic failure text.
        Toast.makeText(
            context,
            error.message ?: activity.text(R.string.device_delete_failed),
            Toast.LENGTH_SHORT
        ).show()
    }
}
