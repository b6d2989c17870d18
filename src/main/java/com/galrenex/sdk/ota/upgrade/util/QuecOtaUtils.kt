/*
 * Decides from a device's JSON string and cached state whether it is online, taking part in a
 * cloud upgrade, or usable by the current account. The JSON checks parse with org.json, read
 * fields through optInt with -1 as the default, and log a JSONException rather than throw, so they
 * return their default result. isCloudUpdating also reads the channel device cache and the stored
 * BLE OTA status, and checkMemberRolePermission reads the family settings kept in MMKV.
 */
package com.galrenex.sdk.ota.upgrade.util

import android.text.TextUtils
import com.galrenex.basic.queclog.QLog
import com.galrenex.basic.quecmmkv.MmkvManager
import com.galrenex.sdk.iot.channel.kit.QuecIotChannelManager
import com.galrenex.sdk.ota.upgrade.entry.QuecOtaInfo
import com.galrenex.sdk.ota.upgrade.v2.QuecCloudOtaStateManager
import org.json.JSONException
import org.json.JSONObject

object QuecOtaUtils {
    private val TAG = "QuecOtaUtils"

    const val UPGRADE_STATUS = "upgradeStatus" //当前升级状态
    const val CONFIRM_STATUS = "userConfirmStatus" //当前用户确认状态
    const val ONLINE_STATUS = "onlineStatus" //设备在线状态，1：在线，0：离线
    const val DEVICE_KEY = "deviceKey"
    const val PRODUCT_KEY = "productKey"
    const val DEVICE_OFFLINE = 0 //离线

    /**
     * Returns true when the device is not offline and either an upgrade is running (upgradeStatus
     * 1) or the user confirmed (1) while upgradeStatus is 0, for example
     * {"onlineStatus":1,"userConfirmStatus":1,"upgradeStatus":0}.
     */
    fun getOtaUpdateOnline(deviceModel: String?): Boolean {
        if (TextUtils.isEmpty(deviceModel)){
            return false
        }
        try {
            val jsonObj = JSONObject(deviceModel)
            val upStatus = jsonObj.optInt(UPGRADE_STATUS, -1)
            val confirmStatus = jsonObj.optInt(CONFIRM_STATUS, -1)
            val onlineStatus = jsonObj.optInt(ONLINE_STATUS, -1)
            // A missing onlineStatus reads as -1, which is not DEVICE_OFFLINE, so the device then
            // counts as online.
            if (onlineStatus != DEVICE_OFFLINE && (upStatus == 1 || (confirmStatus == 1 && upStatus == 0))) {
                return true
            }
        } catch (e: JSONException) {
            QLog.e(TAG, e.message)
        }
        return false
    }

    /**
     * 检测设备是否正在通过云端升级
     *
     * @param deviceStatus
     * @param userConfirmStatus 用户确认状态
     */
    fun isCloudUpdating(pk: String, dk: String, deviceStatus: Int?, userConfirmStatus: Int?): Boolean {
        var upgrading = false
        val deviceKey = "${pk}_${dk}"
        val model = QuecIotChannelManager.getInstance().getCacheDevice(deviceKey)
        QLog.i(TAG, "[$deviceKey] check isCloudUpdating, device capabilitiesBitmask: ${model?.capabilitiesBitmask}")
        // 蓝牙模块无法校验固件升级状态
        if (model?.capabilitiesBitmask == 4) {
            return false
        }

        // 设备在线并且状态不是空闲
        if (null != deviceStatus && deviceStatus == 1) {
            upgrading = true
        } // 离线并且升级状态检测过
        else if (null != userConfirmStatus && 1 == userConfirmStatus && null != deviceStatus && deviceStatus == 0) {
            // 针对BLE-OTA
            val status = QuecCloudOtaStateManager.getBleOtaStatus(pk, dk)
            if (status == null || status.isEmpty()) {
                upgrading = true
            }
        }
        return upgrading
    }

    /**
     * Runs the same check using this info's productKey, deviceKey, deviceStatus and
     * userConfirmStatus.
     */
    fun QuecOtaInfo.isCloudUpdating(): Boolean {
        return isCloudUpdating(productKey, deviceKey, deviceStatus, userConfirmStatus)
    }

    /**
     * 检查设备是否在线
     *
     * @param deviceModel
     */
    fun getDeviceOnlineStatus(deviceModel: String?): Boolean {
        var isOnline = false
        if (TextUtils.isEmpty(deviceModel)) {
            return isOnline
        }
        val onlineStatus: Int
        try {
            val jsonObj = JSONObject(deviceModel)
            onlineStatus = jsonObj.optInt("onlineStatus", -1)
            // Any value except 0 counts as online, including -1 for a missing key, while malformed
            // JSON leaves the result false.
            if (onlineStatus != 0) {
                isOnline = true
            }
        } catch (e: JSONException) {
            QLog.e(TAG, e.message)
        }
        return isOnline
    }

    /**
     * 检查当前账号绑定设备模式是否正确（分享设备不支持）
     */
    fun checkMemberRolePermission(deviceModel: String): Boolean {
        // Only a non-blank familyId with familyRole 3 and bindMode 2 yields false; an empty model,
        // malformed JSON or a missing bindMode keep it true.
        var permission = true

        if (TextUtils.isEmpty(deviceModel)){
            return permission
        }

        // 是否开启了家庭功能
        val familyId = MmkvManager.getInstance().get("familyId", "")
        if (!familyId!!.isBlank()) {
            val familyRole = MmkvManager.getInstance().get("familyRole", -1)
            if (null != familyRole && familyRole == 3) {
                var bindMode = -1
                try {
                    bindMode = JSONObject(deviceModel).optInt("bindMode", -1)
                } catch (e: JSONException) {
                    QLog.e(TAG, e.message)
                }
                permission = if (bindMode == 2) false else true
            }
        }
        return permission
    }
}
