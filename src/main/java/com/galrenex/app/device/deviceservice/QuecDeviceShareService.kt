/*
 * Wraps the device-sharing HTTP endpoints. Each method builds a string map of parameters, sends it
 * through QuecHttp to a URL taken from HttpUrl, and passes the resulting QuecResult to the
 * caller's callback. The map normally travels as urlParams or formBody inside a QuecRequestOption;
 * setSharePermByOwner instead passes it as the fourth argument. The two list queries use
 * requestWithOriginalResult and parse the raw JSON string themselves with Gson and the TypeToken
 * subclasses, because a generic List cannot be given as a Class. The object holds no state, so its
 * calls have no required order.
 */
package com.galrenex.app.device.deviceservice

import com.galrenex.app.device.bean.QuecSharePermModel
import com.galrenex.app.device.bean.QuecShareUserModel
import com.galrenex.app.device.constant.HttpUrl
import com.galrenex.app.quecnetwork.http.RequestMethod
import com.galrenex.app.quecnetwork.v2.QuecHttp
import com.galrenex.app.quecnetwork.v2.QuecRequestOption
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecDeviceModel
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.basic.common.utils.QuecGsonUtil

object QuecDeviceShareService : IQuecDeviceShareService {

    /**
     * The share code goes out as a query parameter. The callback gets the same result object,
     * after the returned device has been adjusted in place.
     */
    override fun getDeviceInfoByShareCode(shareCode: String, callback: QuecCallback<QuecDeviceModel>) {
        val map = HashMap<String, String?>().apply {
            put("shareCode", shareCode)
        }

        QuecHttp.request(
            HttpUrl.getQueryDeviceInfo(),
            RequestMethod.GET,
            QuecDeviceModel::class.java,
            null,
            QuecRequestOption().apply { urlParams = map }
        ) { resultData ->
            resultData.data?.let {
                // A missing capability bitmask falls back to 1
                if (it.capabilitiesBitmask == 0) {
                    it.capabilitiesBitmask = 1
                }
                // Every device fetched through a share code is flagged as shared, whatever the
                // server sent. If data is null, the result is forwarded untouched.
                it.isShared = true
            }
            // Runs on both success and failure, so the caller always gets exactly one callback.
            callback.onResult(resultData)
        }
    }

    /**
     * Both fields go in the form body of a PUT. QuecHttp passes its Unit-typed result straight to
     * the callback.
     */
    override fun updateDeviceNameByShareUser(deviceName: String, shareCode: String, callback: QuecCallback<Unit?>) {
        val map = HashMap<String, String?>().apply {
            put("deviceName", deviceName)
            put("shareCode", shareCode)
        }

        QuecHttp.request(
            HttpUrl.getChangeShareDeviceName(),
            RequestMethod.PUT,
            Unit::class.java,
            null,
            QuecRequestOption().apply { formBody = map },
            callback
        )
    }

    override fun getDeviceShareUserList(deviceKey: String, productKey: String, callback: QuecCallback<List<QuecShareUserModel>?>) {
        val map = HashMap<String, String?>().apply {
            put("pk", productKey)
            put("dk", deviceKey)
        }

        // The untyped variant is used so the body can be parsed here with the full generic type.
        QuecHttp.requestWithOriginalResult(
            HttpUrl.getDeviceShareUserList(),
            RequestMethod.GET,
            null,
            QuecRequestOption().apply { urlParams = map }
        ) { resultData ->
            if (resultData.isSuccess) {
                // The TypeToken subclass keeps the List element type, which a plain Class token
                // would lose to erasure.
                val type = DeviceShareUserListType().type
                // On success the data holds the unparsed JSON body as a string.
                val jsonString = resultData.data as String
                val data = QuecGsonUtil.getGson().fromJson<QuecResult<List<QuecShareUserModel>?>>(jsonString, type)
                // isSuccess is recomputed from the parsed result's own code, rather than trusted
                // from the JSON.
                data.isSuccess = data.successCode()
                callback.onResult(data)
            } else {
                // On transport or server failure, a new result with null data is built, copying
                // code, msg and subCode so the caller still sees why it failed.
                callback.onResult(QuecResult(false, null, resultData.code, resultData.msg, resultData.subCode))
            }
        }
    }

    /**
     * Same single shareCode form field as unShareDeviceByShareUser; only the endpoint differs, for
     * the owner's side.
     */
    override fun unShareDeviceByOwner(shareCode: String, callback: QuecCallback<Unit?>) {
        val map = HashMap<String, String?>().apply {
            put("shareCode", shareCode)
        }

        QuecHttp.request(
            HttpUrl.getCancelShareByOwner(),
            RequestMethod.DELETE,
            Unit::class.java,
            null,
            QuecRequestOption().apply { formBody = map },
            callback
        )
    }

    /**
     * Removal from the receiving user's side, using the receiver-specific endpoint.
     */
    override fun unShareDeviceByShareUser(shareCode: String, callback: QuecCallback<Unit?>) {
        val map = HashMap<String, String?>().apply {
            put("shareCode", shareCode)
        }

        QuecHttp.request(
            HttpUrl.getCancelShareByReceiver(),
            RequestMethod.DELETE,
            Unit::class.java,
            null,
            QuecRequestOption().apply { formBody = map },
            callback
        )
    }

    override fun acceptShareByShareUser(shareCode: String, deviceName: String?, callback: QuecCallback<Unit?>) {
        val map = HashMap<String, String?>()
        // An empty or null name is left out entirely, so a request made with "" carries only
        // shareCode.
        if (!deviceName.isNullOrEmpty()) {
            map.put("deviceName", deviceName)
        }
        map.put("shareCode", shareCode)
        QuecHttp.request(
            HttpUrl.getAcceptShareDevice(),
            RequestMethod.POST,
            Unit::class.java,
            null,
            QuecRequestOption().apply { formBody = map },
            callback
        )
    }

    /**
     * Overload without permCode. acceptingExpireAt, pk and dk are always sent; the optional fields
     * depend on the checks below. The callback receives the String data that QuecHttp parses from
     * the response.
     */
    override fun setShareInfoByOwner(
        deviceKey: String,
        productKey: String,
        acceptingExpireTime: Long,
        coverMark: Int,
        isSharingAlwaysValid: Boolean,
        sharingExpireTime: Long,
        callback: QuecCallback<String?>
    ) {
        val map = HashMap<String, String?>().apply {
            put("acceptingExpireAt", acceptingExpireTime.toString())
            put("pk", productKey)
            put("dk", deviceKey)
            // A coverMark of 0 or below is omitted, for example 0 sends no coverMark field.
            if (coverMark > 0) {
                put("coverMark", coverMark.toString())
            }
            // The expiry is sent only for time-limited shares with a positive time. For example,
            // isSharingAlwaysValid=false with sharingExpireTime=0 sends the same fields as an
            // always-valid share.
            if (!isSharingAlwaysValid && sharingExpireTime > 0) {
                put("sharingExpireAt", sharingExpireTime.toString())
            }
        }
        QuecHttp.request(
            HttpUrl.getShareDeviceInfo(),
            RequestMethod.POST,
            String::class.java,
            null,
            QuecRequestOption().apply { formBody = map },
            callback
        )
    }

    override fun setShareInfoByOwner(
        deviceKey: String,
        productKey: String,
        acceptingExpireTime: Long,
        coverMark: Int,
        isSharingAlwaysValid: Boolean,
        sharingExpireTime: Long,
        permCode: String?,
        callback: QuecCallback<String?>
    ) {
        val map = HashMap<String, String?>().apply {
            put("acceptingExpireAt", acceptingExpireTime.toString())
            put("pk", productKey)
            put("dk", deviceKey)
            if (coverMark > 0) {
                put("coverMark", coverMark.toString())
            }
            if (!isSharingAlwaysValid && sharingExpireTime > 0) {
                put("sharingExpireAt", sharingExpireTime.toString())
            }
            // Only null is skipped here; an empty permCode is still sent, unlike the emptiness
            // checks used for names and accounts.
            permCode?.let { put("permCode", it) }
        }
        QuecHttp.request(
            HttpUrl.getShareDeviceInfo(),
            RequestMethod.POST,
            String::class.java,
            null,
            QuecRequestOption().apply { formBody = map },
            callback
        )
    }

    override fun setShareTimByOwner(
        shareCode: String,
        sharingExpireTime: Long,
        callback: QuecCallback<Unit?>
    ) {
        val map = HashMap<String, String?>().apply {
            // Unlike setShareInfoByOwner, the expiry is sent unconditionally, including 0 or
            // negative values.
            put("sharingExpireAt", sharingExpireTime.toString())
            put("shareCode", shareCode)
        }
        QuecHttp.request(
            HttpUrl.getSetShareTimeUrl(),
            RequestMethod.PUT,
            Unit::class.java,
            null,
            QuecRequestOption().apply { formBody = map },
            callback
        )
    }

    /**
     * At least one of email, phone or shareUid is meant to identify the recipient, but each is
     * added only when non-empty. Any combination may be sent, and none if all are empty.
     */
    override fun shareByAccount(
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
    ) {
        val map = HashMap<String, String?>().apply {
            put("dk", deviceKey)
            put("pk", productKey)
            if (coverMark > 0) {
                put("coverMark", coverMark.toString())
            }
            if (!email.isNullOrEmpty()) {
                put("email", email)
            }
            if (!phone.isNullOrEmpty()) {
                put("phone", phone)
            }
            if (!shareUid.isNullOrEmpty()) {
                put("shareUid", shareUid)
            }
            if (!isSharingAlwaysValid && sharingExpireTime > 0) {
                put("sharingExpireAt", sharingExpireTime.toString())
            }
            // As in the permCode overload of setShareInfoByOwner, only null is filtered.
            permCode?.let {
                put("permCode", it)
            }
        }
        QuecHttp.request(
            HttpUrl.getShareByUidUrl(),
            RequestMethod.POST,
            String::class.java,
            null,
            QuecRequestOption().apply { formBody = map },
            callback
        )
    }

    override fun setSharePermByOwner(
        shareCode: String,
        permCode: String,
        callback: QuecCallback<Unit?>
    ) {
        val map = HashMap<String, String?>().apply {
            put("shareCode", shareCode)
            put("permCode", permCode)
        }
        // The map goes in the fourth argument with a null option, the same slot getSharePermList
        // uses for its list. It therefore does not travel as formBody like the other PUT calls
        // here.
        QuecHttp.request(
            HttpUrl.getSetSharePermCodeUrl(),
            RequestMethod.PUT,
            Unit::class.java,
            map,
            null,
            callback
        )
    }

    override fun getSharePermList(
        shareCodeList: List<String>,
        callback: QuecCallback<List<QuecSharePermModel>?>
    ) {
        // The list of share codes itself is the request payload, sent with no options. Parsing
        // below mirrors getDeviceShareUserList.
        QuecHttp.requestWithOriginalResult(
            HttpUrl.getGetSharePermCodeUrl(),
            RequestMethod.POST,
            shareCodeList,
            null
        ) { resultData ->
            if (resultData.isSuccess) {
                val type = SharePermListType().type
                val jsonString = resultData.data as String
                val data = QuecGsonUtil.getGson().fromJson<QuecResult<List<QuecSharePermModel>?>>(jsonString, type)
                // The success flag is derived from the parsed code, as in the share-user list.
                data.isSuccess = data.successCode()
                callback.onResult(data)
            } else {
                callback.onResult(QuecResult(false, null, resultData.code, resultData.msg, resultData.subCode))
            }
        }
    }
}
