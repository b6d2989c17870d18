/*
 * Packages everything share-code generation needs into a no-argument function object, so a
 * callback slot typed () -> Unit can trigger it. The constructor captures the availability flag,
 * the two duration option lists, the repository, the product and device keys, and several Compose
 * state holders. invoke passes each captured property, unchanged and by name, to
 * generateShareCode. Because the states are MutableState holders rather than plain values, any
 * write made through them reaches every composable that reads the same holders.
 */
package com.example.a5s.ui.xml

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.a5s.quec.DeviceShareCodeResult
import com.example.a5s.quec.DeviceShareUserRecord
import com.example.a5s.quec.QuecDeviceShareRepository
import com.example.a5s.ui.base.BaseActivity
import com.example.a5s.ui.main.ShareDurationOption
import kotlinx.coroutines.CoroutineScope

/**
 * The selected keys are held as state holders, not strings, so generateShareCode reads the
 * selection current at call time rather than the value at construction.
 */
internal class DevicePanelShareCodeGenerator(
    private val shareAvailable: Boolean,
    private val acceptingOptions: List<ShareDurationOption>,
    private val sharingOptions: List<ShareDurationOption>,
    private val scope: CoroutineScope,
    private val selectedAcceptingKey: MutableState<String>,
    private val selectedSharingKey: MutableState<String>,
    private val shareRepo: QuecDeviceShareRepository,
    private val productKey: String,
    private val deviceKey: String,
    private val shareGenerating: MutableState<Boolean>,
    private val onDeviceChanged: () -> Unit,
    private val context: Context,
    private val shareCodeState: MutableState<DeviceShareCodeResult?>,
    private val refreshVersion: MutableState<Int>,
    private val activity: BaseActivity,
    private val shareUsersLoading: MutableState<Boolean>,
    private val shareUsers: MutableState<List<DeviceShareUserRecord>>
) : () -> Unit {
    /**
     * Each call forwards the same captured references, so repeated invocations share one scope and
     * one set of state holders.
     */
    override fun invoke() {
        generateShareCode(
            shareAvailable = shareAvailable,
            acceptingOptions = acceptingOptions,
            sharingOptions = sharingOptions,
            scope = scope,
            selectedAcceptingKey = selectedAcceptingKey,
            selectedSharingKey = selectedSharingKey,
            shareRepo = shareRepo,
            productKey = productKey,
            deviceKey = deviceKey,
            shareGenerating = shareGenerating,
            onDeviceChanged = onDeviceChanged,
            context = context,
            shareCodeState = shareCodeState,
            refreshVersion = refreshVersion,
            activity = activity,
            shareUsersLoading = shareUsersLoading,
            shareUsers = shareUsers
        )
    }
}
