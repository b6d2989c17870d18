/*
 * Adapts the activity's overlay dismissal into a plain () -> Unit callback.
 */
package com.example.a5s.ui.xml

/** 面板覆盖层关闭。 */
internal class DismissPanelOverlayCallback(private val activity: DeviceListActivity) : () -> Unit {
    override fun invoke() {
        activity.dismissPanelOverlay()
    }
}
