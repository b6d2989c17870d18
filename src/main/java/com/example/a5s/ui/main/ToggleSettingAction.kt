/*
 * On a switch change, sends a Toggle item's code and toggleTargetRawValue(item, checked) to
 * onToggleSetting; a null code sends nothing.
 */
package com.example.a5s.ui.main

internal class ToggleSettingAction(
    private val item: SettingsItem,
    private val onToggleSetting: (String, Any?) -> Unit,
) : Function1<Boolean, Unit> {
    override fun invoke(checked: Boolean) {
        val commandCode = (item as SettingsItem.Toggle).code ?: return
        onToggleSetting(commandCode, toggleTargetRawValue(item, checked))
    }
}
