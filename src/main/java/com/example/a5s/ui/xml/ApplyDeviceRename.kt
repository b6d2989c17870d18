/*
 * Renames a device: local BLE-only devices skip the cloud call, while others go through deviceRepo
 * first. On success the alias is cleared, the new name is stored locally, the in-memory list and
 * display are refreshed, and a toast is shown for either outcome.
 */
package com.example.a5s.ui.xml

import android.widget.Toast
import com.example.a5s.R
import com.example.a5s.iot.model.Device

internal suspend fun DeviceListActivity.applyDeviceRename(
    device: Device,
    renamed: String,
    identityKey: String,
) {
    val result = if (device.isLocalBleOnly) {
        // 本地添加设备没有云端 DK，名称直接保存在本地别名存储。
        Result.success(Unit)
    } else {
        deviceRepo.updateDeviceName(
            productKey = device.productKey.orEmpty(),
            deviceKey = device.deviceKey.orEmpty(),
            deviceName = renamed,
        )
    }
    // This runs before either branch, so a failed rename still releases the in-progress mark for
    // this identity key.
    renamingDeviceKeys.remove(identityKey)
    result
        .onSuccess {
            DeviceCardPrefsStore.clearAlias(this, device)
            persistDeviceNameLocally(device, renamed)
            // Every entry that matches through sameDevice gets the new name, and all other entries
            // are kept unchanged.
            rawDevices = rawDevices.map { item ->
                if (item.sameDevice(device)) item.copy(name = renamed) else item
            }
            refreshDisplayedDevices(promoteLocalBlePlaceholder = true)
            if (!device.isLocalBleOnly) {
                // 云端设备改名后重新拉取列表。
                load(force = true)
            }
            Toast.makeText(
                this,
                getString(R.string.device_model_setting_updated),
                Toast.LENGTH_SHORT,
            ).show()
        }
        .onFailure {
            Toast.makeText(
                this,
                friendlySettingUpdateError(
                    this,
                    it.message,
                    getString(R.string.device_model_setting_update_failed),
                ),
                Toast.LENGTH_SHORT,
            ).show()
        }
}
