/*
 * Adapts copyShareCode to a no-argument callback by capturing the context, the share-code state
 * holder and the activity, then forwarding them by name on each call.
 */
package com.example.a5s.ui.xml

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.a5s.quec.DeviceShareCodeResult
import com.example.a5s.ui.base.BaseActivity

internal class DevicePanelShareCopier(
    private val context: Context,
    private val shareCodeState: MutableState<DeviceShareCodeResult?>,
    private val activity: BaseActivity
) : () -> Unit {
    override fun invoke() {
        copyShareCode(
            context = context,
            shareCodeState = shareCodeState,
            activity = activity
        )
    }
}
