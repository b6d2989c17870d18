/*
 * Turns share revocation into a callback that takes only the share code string and binds the other
 * inputs at construction. On each call it forwards the captured availability flag, scope,
 * repository, product and device keys and state holders, together with the given code, to
 * revokeShare by name.
 */
package com.example.a5s.ui.xml

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.a5s.quec.DeviceShareCodeResult
import com.example.a5s.quec.DeviceShareUserRecord
import com.example.a5s.quec.QuecDeviceShareRepository
import com.example.a5s.ui.base.BaseActivity
import kotlinx.coroutines.CoroutineScope

/**
 * Besides the holders it shares with the generator, this adapter captures shareRevokingCode, a
 * nullable string state, and takes the code per call instead of capturing it.
 */
internal class DevicePanelShareRevoker(
    private val shareAvailable: Boolean,
    private val scope: CoroutineScope,
    private val shareRepo: QuecDeviceShareRepository,
    private val shareRevokingCode: MutableState<String?>,
    private val context: Context,
    private val onDeviceChanged: () -> Unit,
    private val activity: BaseActivity,
    private val shareUsers: MutableState<List<DeviceShareUserRecord>>,
    private val shareCodeState: MutableState<DeviceShareCodeResult?>,
    private val refreshVersion: MutableState<Int>,
    private val productKey: String,
    private val deviceKey: String,
    private val shareUsersLoading: MutableState<Boolean>
) : (String) -> Unit {
    /**
     * code is the only value that changes between calls; every other argument is a reference fixed
     * when the instance was built.
     */
    override fun invoke(code: String) {
        revokeShare(
            shareAvailable = shareAvailable,
            scope = scope,
            shareRepo = shareRepo,
            shareRevokingCode = shareRevokingCode,
            context = context,
            onDeviceChanged = onDeviceChanged,
            activity = activity,
            shareUsers = shareUsers,
            shareCodeState = shareCodeState,
            refreshVersion = refreshVersion,
            productKey = productKey,
            deviceKey = deviceKey,
            shareUsersLoading = shareUsersLoading,
            code = code
        )
    }
}
