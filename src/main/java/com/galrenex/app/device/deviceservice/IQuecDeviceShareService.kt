/*
 * Internal contract for sharing a single device. The owner shares by account or sets share terms,
 * and both calls answer with a nullable String. The owner then manages share users, expiry and
 * permissions by share code, and the receiving user accepts, renames or drops a share by that same
 * code. All outcomes go through QuecCallback.
 */
package com.galrenex.app.device.deviceservice

import com.galrenex.app.device.bean.QuecSharePermModel
import com.galrenex.app.device.bean.QuecShareUserModel
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecDeviceModel

internal interface IQuecDeviceShareService {

    /**
     * email, phone and shareUid are each nullable, which leaves the choice of identifier to the
     * caller; permCode is optional too.
     */
    fun shareByAccount(
        deviceKey: String,
        productKey: String,
        coverMark: Int,
        email: String?,
        phone: String?,
        shareUid: String?,
        isSharingAlwaysValid: Boolean,
        sharingExpireTime: Long,
        permCode: String?,
        callback: QuecCallback<String?>
    )

    /**
     * This overload lacks permCode; the next one adds it as a nullable String.
     */
    fun setShareInfoByOwner(
        deviceKey: String,
        productKey: String,
        acceptingExpireTime: Long,
        coverMark: Int,
        isSharingAlwaysValid: Boolean,
        sharingExpireTime: Long,
        callback: QuecCallback<String?>
    )

    fun setShareInfoByOwner(
        deviceKey: String,
        productKey: String,
        acceptingExpireTime: Long,
        coverMark: Int,
        isSharingAlwaysValid: Boolean,
        sharingExpireTime: Long,
        permCode: String?,
        callback: QuecCallback<String?>
    )

    fun getDeviceInfoByShareCode(
        shareCode: String,
        callback: QuecCallback<QuecDeviceModel>
    )

    /**
     * Takes several share codes in one call and may answer with a null list.
     */
    fun getSharePermList(
        shareCodeList: List<String>,
        callback: QuecCallback<List<QuecSharePermModel>?>
    )

    fun getDeviceShareUserList(
        deviceKey: String,
        productKey: String,
        callback: QuecCallback<List<QuecShareUserModel>?>
    )

    fun acceptShareByShareUser(
        shareCode: String,
        deviceName: String?,
        callback: QuecCallback<Unit?>
    )

    fun unShareDeviceByShareUser(shareCode: String, callback: QuecCallback<Unit?>)

    fun unShareDeviceByOwner(shareCode: String, callback: QuecCallback<Unit?>)

    fun updateDeviceNameByShareUser(
        deviceName: String,
        shareCode: String,
        callback: QuecCallback<Unit?>
    )

    /**
     * Owner-side edits made after sharing take the share code rather than device keys.
     */
    fun setShareTimByOwner(
        shareCode: String,
        sharingExpireTime: Long,
        callback: QuecCallback<Unit?>
    )

    fun setSharePermByOwner(
        shareCode: String,
        permCode: String,
        callback: QuecCallback<Unit?>
    )

}
