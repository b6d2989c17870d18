/*
 * Turns device, binding, timer, time-zone, reminder and product calls into QuecHttp requests and
 * hands each response to the caller's QuecCallback. Most methods follow the same path: build a
 * string map of parameters, choose urlParams, formBody or a plain body, then pass the typed result
 * on or parse the raw string first. Binding calls start from getFidMap, so the current family id
 * travels with them. Successful unbinds are also pushed to QuecIotChannelManager and to the shared
 * remove-listener list, which callers fill and empty through addDeviceRemoveListener and
 * removeDeviceRemoveListener.
 */
package com.galrenex.app.device.deviceservice

import android.text.TextUtils

import com.galrenex.app.common.tools.utils.GlobalConfig
import com.galrenex.app.device.bean.QuecBatchUnbindModel
import com.galrenex.app.device.bean.QuecCornJobDeleteListModel
import com.galrenex.app.device.bean.QuecCornJobModel
import com.galrenex.app.device.bean.QuecDeviceBindAuthCodeModel
import com.galrenex.app.device.bean.QuecDeviceBindInfoModel
import com.galrenex.app.device.bean.QuecDeviceBindNearModel
import com.galrenex.app.device.bean.QuecDeviceBindPkDkModel
import com.galrenex.app.device.bean.QuecDeviceBindSNModel
import com.galrenex.app.device.bean.QuecDeviceListParamsModel
import com.galrenex.app.device.bean.QuecDeviceTimeZoneModel
import com.galrenex.app.device.bean.QuecProductModel
import com.galrenex.app.device.bean.QuecProductTSLInfoModel
import com.galrenex.app.device.bean.QuecPureBtResetEnterModel
import com.galrenex.app.device.bean.QuecPureBtResetModel
import com.galrenex.app.device.bean.QuecRandomDataEncryptionModel
import com.galrenex.app.device.bean.QuecVoiceSupport
import com.galrenex.app.device.bean.UnbindingDeviceBean
import com.galrenex.app.device.callback.IDeviceTSLCallBack
import com.galrenex.app.device.callback.IDeviceTSLModelCallback
import com.galrenex.app.device.constant.HttpUrl
import com.galrenex.app.device.manager.DeviceModelRequestManager
import com.galrenex.app.device.utils.DeviceServiceFactory
import com.galrenex.app.quecnetwork.http.RequestMethod
import com.galrenex.app.quecnetwork.httpservice.IHttpCallBack
import com.galrenex.app.quecnetwork.v2.QuecHttp
import com.galrenex.app.quecnetwork.v2.QuecRequestOption
import com.galrenex.basic.common.entity.QuecBaseModel
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecDeviceModel
import com.galrenex.basic.common.entity.QuecPageResponse
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.basic.common.utils.QuecFamilyUtil
import com.galrenex.basic.common.utils.QuecGsonUtil
import com.galrenex.basic.quecEncypt.SHA256Util
import com.galrenex.basic.queclog.QLog
import com.galrenex.sdk.iot.channel.kit.QuecIotChannelManager

import java.util.concurrent.CopyOnWriteArrayList

import org.json.JSONObject

/**
 * A singleton, so the remove-listener list below is shared by every caller in the process.
 */
object QuecDeviceService : IQuecDeviceService {
    private const val TAG = "QuecDeviceService"

    /**
     * Copy-on-write means each forEach in the unbind callbacks walks a snapshot, so a listener
     * that adds or removes listeners during onRemove does not raise
     * ConcurrentModificationException.
     */
    private val onDeviceRemoveListenerList =
        CopyOnWriteArrayList<QuecDeviceRemoveListener>()

    /**
     * Uses requestWithOriginalResult, so the response arrives as a raw string and is turned into a
     * page here, not by QuecHttp.
     */
    override fun getDeviceList(
        params: QuecDeviceListParamsModel,
        callback: QuecCallback<QuecPageResponse<QuecDeviceModel>>
    ) {
        val map = HashMap<String, String>()
        // TextUtils.isEmpty is true for both null and "", so the !! below only runs on a non-empty
        // value.
        if (!TextUtils.isEmpty(params.deviceName)) {
            map["deviceName"] = params.deviceName!!
        }
        // page and pageSize are always sent, even when zero or negative, unlike getCronJobList and
        // getUserProducts, which leave out values that are not positive.
        map["page"] = params.pageNumber.toString()
        map["pageSize"] = params.pageSize.toString()
        map["isAssociation"] = params.isAssociation.toString()
        if (!TextUtils.isEmpty(params.secondItemCode)) {
            map["secondItemCode"] = params.secondItemCode!!
        }
        if (!TextUtils.isEmpty(params.pkList)) {
            map["pkList"] = params.pkList!!
        }
        QuecHttp.requestWithOriginalResult(
            url = HttpUrl.getQueryUserDeviceList(),
            method = RequestMethod.GET,
            option = QuecRequestOption().apply {
                urlParams = map
            }
        ) {
            if (it.isSuccess) {
                // it.data is cast to String; a successful response whose data is not a String
                // would throw ClassCastException inside the callback.
                val result = QuecGsonUtil.getPageResult(
                    it.data as String,
                    QuecDeviceModel::class.java
                )
                val data = result.data
                data?.list?.forEach { model ->
                    if (model.capabilitiesBitmask == 0) {
                        model.capabilitiesBitmask = 1
                    }
                    model.isShared = model.isShared
                }
                // The same parsed result object is passed on after its list items have been
                // changed in place.
                callback.onResult(result)
            } else {
                // Failures are rebuilt with newErrorInstance, so the callback's generic type can
                // differ from the raw string result.
                callback.onResult(it.newErrorInstance())
            }
        }
    }

    override fun getDeviceInfoByBinding(
        productKey: String,
        callback: QuecCallback<QuecDeviceBindInfoModel>
    ) {
        // Starts from the family-id map, so fid is sent along with pk when a family is selected.
        val params = getFidMap()
        params["pk"] = productKey
        QuecHttp.request(
            url = HttpUrl.getUrlGetDeviceInfoByBinding(),
            method = RequestMethod.GET,
            responseClass = QuecDeviceBindInfoModel::class.java,
            option = QuecRequestOption().apply {
                urlParams = params
            },
            callback = callback
        )
    }

    /**
     * Binds by product key plus serial number and sends both as form fields. deviceName is only
     * sent when it is non-empty.
     */
    override fun bindDeviceWithSerialNumber(
        serialNumber: String,
        productKey: String,
        deviceName: String?,
        callback: QuecCallback<QuecDeviceBindSNModel>
    ) {
        val params = getFidMap()
        params["pk"] = productKey
        params["sn"] = serialNumber
        if (!TextUtils.isEmpty(deviceName)) {
            params["deviceName"] = deviceName!!
        }
        QuecHttp.request(
            url = HttpUrl.getBindDeviceSn(),
            method = RequestMethod.POST,
            responseClass = QuecDeviceBindSNModel::class.java,
            option = QuecRequestOption().apply {
                formBody = params
            },
            callback = callback
        )
    }

    /**
     * Unlike bindDeviceWithSerialNumber, no product key is sent; the serial number goes under the
     * qrCode field instead.
     */
    override fun bindDeviceBySerialNumber(
        serialNumber: String,
        deviceName: String?,
        callback: QuecCallback<QuecDeviceBindSNModel>
    ) {
        val params = getFidMap()
        params["qrCode"] = serialNumber
        if (!TextUtils.isEmpty(deviceName)) {
            params["deviceName"] = deviceName!!
        }
        QuecHttp.request(
            url = HttpUrl.getDeviceBindingByQrCode(),
            method = RequestMethod.POST,
            responseClass = QuecDeviceBindSNModel::class.java,
            option = QuecRequestOption().apply {
                formBody = params
            },
            callback = callback
        )
    }

    /**
     * Same pattern as the serial-number bind, but pk and dk identify the device.
     */
    override fun bindDeviceByPkDk(
        deviceKey: String,
        productKey: String,
        deviceName: String?,
        callback: QuecCallback<QuecDeviceBindPkDkModel>
    ) {
        val params = getFidMap()
        params["pk"] = productKey
        params["dk"] = deviceKey
        if (!TextUtils.isEmpty(deviceName)) {
            params["deviceName"] = deviceName!!
        }
        QuecHttp.request(
            url = HttpUrl.getBindDeviceDk(),
            method = RequestMethod.POST,
            responseClass = QuecDeviceBindPkDkModel::class.java,
            option = QuecRequestOption().apply {
                formBody = params
            },
            callback = callback
        )
    }

    override fun bindWifiDeviceWithAuthCode(
        authCode: String,
        productKey: String,
        deviceKey: String,
        deviceName: String?,
        capabilitiesBitmask: Int,
        callback: QuecCallback<QuecDeviceBindAuthCodeModel>
    ) {
        val params = getFidMap()
        params["pk"] = productKey
        params["dk"] = deviceKey
        params["authCode"] = authCode
        if (!TextUtils.isEmpty(deviceName)) {
            params["deviceName"] = deviceName!!
        }
        // A bitmask of zero or below is left out of the request entirely rather than sent as "0".
        if (capabilitiesBitmask > 0) {
            params["capabilitiesBitmask"] = capabilitiesBitmask.toString()
        }
        QuecHttp.request(
            url = HttpUrl.getBindDeviceWifi(),
            method = RequestMethod.POST,
            responseClass = QuecDeviceBindAuthCodeModel::class.java,
            option = QuecRequestOption().apply {
                formBody = params
            },
            callback = callback
        )
    }

    /**
     * Unlike the form-based binds, this request carries a signed map as its body. The signature
     * covers only some of the fields, so the order of the appends below is part of the contract.
     */
    override fun bindPureBtDevice(
        encryptedBindingCode: String,
        productKey: String,
        deviceKey: String,
        password: String?,
        random: String,
        deviceName: String?,
        capabilitiesBitmask: Int,
        encryptedNewBindingSecret: String,
        encryptedOldBindingSecret: String?,
        callback: QuecCallback<Unit>
    ) {
        val map = getFidMap()
        map["encryptedBindingCode"] = encryptedBindingCode
        map["pk"] = productKey
        map["dk"] = deviceKey
        // A null or empty password becomes "", so the map always has a pwd key, and the signature
        // gets no characters for it.
        val pwd = if (TextUtils.isEmpty(password)) "" else password!!
        map["pwd"] = pwd
        map["random"] = random
        if (!TextUtils.isEmpty(deviceName)) {
            map["deviceName"] = deviceName!!
        }
        if (capabilitiesBitmask > 0) {
            map["capabilitiesBitmask"] = capabilitiesBitmask.toString()
        }
        if (!TextUtils.isEmpty(encryptedNewBindingSecret)) {
            map["encryptedNewBindingSecret"] = encryptedNewBindingSecret
        }
        if (!TextUtils.isEmpty(encryptedOldBindingSecret)) {
            map["encryptedOldBindingSecret"] = encryptedOldBindingSecret!!
        }
        /**
         * pk 产品 pk
         * dk 设备 dk
         * encryptedBindingCode  绑定码加密串
         * domainSecret 域秘钥
         */
        val sb = StringBuilder()
        // The digest input is pk, dk, encryptedBindingCode, pwd and the user domain secret joined
        // with no separators. For example, with pk "P", dk "D", code "C" and pwd "x", the input
        // starts "PDCx" and the secret follows. Reordering these appends or adding a field changes
        // the signature.
        sb.append(productKey)
        sb.append(deviceKey)
        sb.append(encryptedBindingCode)
        sb.append(pwd)
        sb.append(GlobalConfig.getUserDomainSecret())
        val sha =
            SHA256Util.getSHA256StrJava(sb.toString())
        // random, deviceName, capabilitiesBitmask and both binding secrets are sent but are not
        // part of this signature.
        map["signature"] = sha

        QuecHttp.request(
            url = HttpUrl.getDeviceBindingByPureBt(),
            method = RequestMethod.POST,
            responseClass = Unit::class.java,
            body = map,
            callback = callback,
        )
    }

    /**
     * Signed like bindPureBtDevice, but here the digest covers random and encryptedBindingSecret
     * instead of the binding code and password.
     */
    override fun bindNearDevice(
        productKey: String,
        deviceKey: String,
        password: String?,
        random: String,
        deviceName: String?,
        capabilitiesBitmask: Int,
        encryptedBindingSecret: String,
        callback: QuecCallback<QuecDeviceBindNearModel>
    ) {
        val map = getFidMap()
        map["pk"] = productKey
        map["dk"] = deviceKey
        val pwd = if (TextUtils.isEmpty(password)) "" else password!!
        map["pwd"] = pwd
        map["random"] = random
        if (!TextUtils.isEmpty(deviceName)) {
            map["deviceName"] = deviceName!!
        }
        if (capabilitiesBitmask > 0) {
            map["capabilitiesBitmask"] = capabilitiesBitmask.toString()
        }
        if (!TextUtils.isEmpty(encryptedBindingSecret)) {
            map["encryptedBindingSecret"] = encryptedBindingSecret
        }
        /**
         * pk 产品 pk
         * dk 设备 dk
         * random 随机数
         * encryptedBindingSecret 绑定秘钥的加密串
         * domainSecret 域秘钥
         */
        val sb = StringBuilder()
        // The digest input is pk, dk, random, encryptedBindingSecret and the domain secret, joined
        // with no separators. pwd is sent in the map but not signed here.
        sb.append(productKey)
        sb.append(deviceKey)
        sb.append(random)
        // Appended even when empty, although an empty secret is left out of the map above.
        sb.append(encryptedBindingSecret)
        sb.append(GlobalConfig.getUserDomainSecret())
        val sha =
            SHA256Util.getSHA256StrJava(sb.toString())
        map["signature"] = sha
        QuecHttp.request(
            url = HttpUrl.getDeviceBindingByNearField(),
            method = RequestMethod.POST,
            responseClass = QuecDeviceBindNearModel::class.java,
            body = map,
            callback = callback
        )
    }

    /**
     * Sends no fid. The new name, pk and dk go as a PUT form body.
     */
    override fun updateDeviceName(
        deviceName: String,
        productKey: String,
        deviceKey: String,
        callback: QuecCallback<Unit>
    ) {
        val map = HashMap<String, String>()
        map["deviceName"] = deviceName
        map["pk"] = productKey
        map["dk"] = deviceKey
        QuecHttp.request(
            url = HttpUrl.getChangeDeviceInfo(),
            method = RequestMethod.PUT,
            responseClass = Unit::class.java,
            option = QuecRequestOption().apply {
                formBody = map
            },
            callback = callback
        )
    }

    override fun getDeviceInfoByDeviceKey(
        deviceKey: String,
        productKey: String,
        callback: QuecCallback<QuecDeviceModel>
    ) {
        // Empty keys are left out instead of being sent blank, so a call with both keys empty
        // sends no parameters.
        val map = HashMap<String, String>()
        if (!TextUtils.isEmpty(productKey)) {
            map["pk"] = productKey
        }
        if (!TextUtils.isEmpty(deviceKey)) {
            map["dk"] = deviceKey
        }
        QuecHttp.request(
            url = HttpUrl.getQueryDeviceInfo(),
            method = RequestMethod.GET,
            responseClass = QuecDeviceModel::class.java,
            option = QuecRequestOption().apply {
                urlParams = map
            }
        ) {
            // data is null on failure, so the normalisation only runs on a returned model. The
            // original result, success or failure, is then forwarded unchanged in type.
            val model = it.data
            if (model != null) {
                if (model.capabilitiesBitmask == 0) {
                    model.capabilitiesBitmask = 1
                }
                model.isShared = model.isShared
            }
            callback.onResult(it)
        }
    }

    override fun getProductTslAndDeviceBusinessAttributes(
        productKey: String,
        deviceKey: String,
        gatewayPk: String?,
        gatewayDk: String?,
        codeList: String?,
        type: String?,
        callback: IDeviceTSLModelCallback
    ) {
        // Delegates to the full overload with a null filterType, which the builder call below
        // turns into 0.
        getProductTslAndDeviceBusinessAttributes(
            productKey,
            deviceKey,
            gatewayPk,
            gatewayDk,
            codeList,
            type,
            null,
            callback
        )
    }

    override fun getProductTslAndDeviceBusinessAttributes(
        productKey: String,
        deviceKey: String,
        gatewayPk: String?,
        gatewayDk: String?,
        codeList: String?,
        type: String?,
        filterType: Int?,
        callback: IDeviceTSLModelCallback
    ) {
        // Comma-separated codes become a list. Kotlin's split keeps empty pieces, so "a,,b" gives
        // ["a", "", "b"] and "a," gives ["a", ""]. Null or empty input leaves the list empty.
        val tempCodeList = ArrayList<String>()
        if (!TextUtils.isEmpty(codeList) && codeList != null) {
            val codes = codeList.split(",").toTypedArray()
            if (codes != null) {
                tempCodeList.addAll(codes)
            }
        }
        // The type string is split the same way as codeList, with the same handling of empty
        // pieces.
        val typeList: MutableList<String> = ArrayList()
        if (!TextUtils.isEmpty(type) && type != null) {
            val types = type.split(",").toTypedArray()
            if (types != null) {
                typeList.addAll(types)
            }
        }
        // All inputs are handed to DeviceModelRequestManager, which makes the request and reports
        // through the IDeviceTSLModelCallback. This method returns nothing of its own.
        DeviceModelRequestManager.Builder()
            .setDeviceKey(deviceKey)
            .setGatewayDk(gatewayDk)
            .setProductKey(productKey)
            .setGatewayPk(gatewayPk)
            .setCodeList(tempCodeList)
            .setTypeList(typeList)
            .setFilterType(filterType ?: 0)
            .setCallback(callback)
            .build()
            .request()
    }

    override fun getProductTSL(productKey: String, callback: IDeviceTSLCallBack) {
        // The work is delegated to the IDevService instance obtained from DeviceServiceFactory,
        // which reports through the IDeviceTSLCallBack.
        DeviceServiceFactory.getInstance().getService(IDevService::class.java)
            .getProductTSLWithCache(productKey, callback)
    }

    /**
     * Asks IDevService for business attributes only, with no TSL. The codeList and type strings
     * are split exactly as in getProductTslAndDeviceBusinessAttributes.
     */
    override fun getDeviceBusinessAttributes(
        productKey: String,
        deviceKey: String,
        gatewayPk: String?,
        gatewayDk: String?,
        codeList: String?,
        type: String?,
        callback: QuecCallback<QuecProductTSLInfoModel>
    ) {
        val service =
            DeviceServiceFactory.getInstance().getService(IDevService::class.java)
        val tempCodeList = ArrayList<String>()
        if (!TextUtils.isEmpty(codeList) && codeList != null) {
            val codes = codeList.split(",").toTypedArray()
            if (codes != null) {
                tempCodeList.addAll(codes)
            }
        }
        val typeList: MutableList<String> = ArrayList()
        if (!TextUtils.isEmpty(type) && type != null) {
            val types = type.split(",").toTypedArray()
            if (types != null) {
                typeList.addAll(types)
            }
        }
        service.queryBusinessAttributes(
            tempCodeList,
            productKey,
            deviceKey,
            typeList,
            gatewayPk,
            gatewayDk,
            object : IHttpCallBack {
                // The raw response string is parsed into a QuecResult of QuecProductTSLInfoModel,
                // so parse outcomes reach the caller through that result.
                override fun onSuccess(resultStr: String) {
                    val result = QuecGsonUtil.getResult(
                        resultStr,
                        QuecProductTSLInfoModel::class.java
                    )
                    callback.onResult(result)
                }

                override fun onFail(e: Throwable) {
                    // Transport failures are wrapped in a QuecResult built from the throwable, so
                    // the caller gets one callback type for both paths.
                    callback.onResult(QuecResult(e))
                }
            })
    }

    override fun addCornJob(
        cornJobModel: QuecCornJobModel,
        callback: QuecCallback<String>
    ) {
        // Values are Any? because timers and enabled are not strings, and the map is sent as the
        // request body rather than as form fields.
        val params = HashMap<String, Any?>()
        params["pk"] = cornJobModel.productKey
        params["dk"] = cornJobModel.deviceKey
        if (!TextUtils.isEmpty(cornJobModel.type)) {
            // An empty type is left out, and null timers are left out too.
            params["type"] = cornJobModel.type
        }
        if (cornJobModel.timers != null) {
            params["timers"] = cornJobModel.timers
        }
        params["enabled"] = cornJobModel.enabled
        if (!TextUtils.isEmpty(cornJobModel.dayOfWeek)) {
            // dayOfWeek is always sent. A missing or empty value is sent as "" so the key is never
            // absent.
            params["dayOfWeek"] = cornJobModel.dayOfWeek
        } else {
            params["dayOfWeek"] = ""
        }
        QuecHttp.request(
            url = HttpUrl.getUrlAddCornJob(),
            method = RequestMethod.POST,
            responseClass = RuleResp::class.java,
            option = null,
            body = params,
        ) {
            // The server's rule object is reduced to its ruleId, which is what the caller gets on
            // success.
            if (it.isSuccess) {
                callback.onResult(QuecResult(true, it.data.ruleId))
            } else {
                callback.onResult(it.newErrorInstance())
            }
        }
    }

    /**
     * Builds the same body as addCornJob plus ruleId, which picks the timer rule to overwrite, and
     * sends it with PUT.
     */
    override fun setCronJob(
        cornJobModel: QuecCornJobModel,
        callback: QuecCallback<Unit>
    ) {
        val params = HashMap<String, Any?>()
        params["pk"] = cornJobModel.productKey
        params["dk"] = cornJobModel.deviceKey
        if (!TextUtils.isEmpty(cornJobModel.type)) {
            params["type"] = cornJobModel.type
        }
        params["ruleId"] = cornJobModel.ruleId
        if (cornJobModel.timers != null) {
            params["timers"] = cornJobModel.timers
        }
        params["enabled"] = cornJobModel.enabled
        if (!TextUtils.isEmpty(cornJobModel.dayOfWeek)) {
            params["dayOfWeek"] = cornJobModel.dayOfWeek
        } else {
            params["dayOfWeek"] = ""
        }
        QuecHttp.request(
            url = HttpUrl.getUrlSetCornJob(),
            method = RequestMethod.PUT,
            responseClass = Unit::class.java,
            option = null,
            body = params,
            callback = callback,
        )
    }

    override fun getCronJobList(
        deviceKey: String,
        productKey: String,
        type: String?,
        pageNumber: Int,
        pageSize: Int,
        callback: QuecCallback<QuecPageResponse<QuecCornJobModel>>
    ) {
        val map = HashMap<String, String>()
        map["pk"] = productKey
        map["dk"] = deviceKey
        if (!TextUtils.isEmpty(type)) {
            map["type"] = type.toString()
        }
        // Non-positive page numbers and sizes are left out, so for example page 0 with size 20
        // sends only pageSize=20.
        if (pageNumber > 0) {
            map["page"] = pageNumber.toString()
        }
        if (pageSize > 0) {
            map["pageSize"] = pageSize.toString()
        }
        QuecHttp.requestWithOriginalResult(
            url = HttpUrl.getUrlGetCornJobList(),
            method = RequestMethod.GET,
            option = QuecRequestOption().apply {
                urlParams = map
            }
        ) {
            if (it.isSuccess) {
                // Parsed by hand from the raw string like getDeviceList, but with no bitmask
                // normalisation.
                val result = QuecGsonUtil.getPageResult(
                    it.data as String,
                    QuecCornJobModel::class.java
                )
                callback.onResult(result)
            } else {
                callback.onResult(it.newErrorInstance())
            }
        }
    }

    override fun getCronJobInfo(ruleId: String, callback: QuecCallback<QuecCornJobModel>) {
        val map = HashMap<String, String>()
        map["ruleId"] = ruleId
        QuecHttp.request(
            url = HttpUrl.getUrlGetCornJobInfo(),
            method = RequestMethod.GET,
            responseClass = QuecCornJobModel::class.java,
            option = QuecRequestOption().apply {
                urlParams = map
            },
            callback = callback,
        )
    }

    override fun batchDeleteCornJob(
        ruleIdList: List<String>,
        callback: QuecCallback<QuecCornJobDeleteListModel>
    ) {
        // The list goes under ruleIdList in a DELETE body. The response model reports the outcome
        // of the delete.
        val map = HashMap<String, Any>()
        map["ruleIdList"] = ruleIdList
        QuecHttp.request(
            url = HttpUrl.getUrlBatchDeleteCornJob(),
            method = RequestMethod.DELETE,
            responseClass = QuecCornJobDeleteListModel::class.java,
            option = null,
            body = map,
            callback = callback,
        )
    }

    /**
     * The limit is parsed straight into Int, and the callback type lets it be null.
     */
    override fun getProductCornJobLimit(productKey: String, callback: QuecCallback<Int?>) {
        val map = HashMap<String, String>()
        map["pk"] = productKey
        QuecHttp.request(
            url = HttpUrl.getUrlGetProductCornJobLimit(),
            method = RequestMethod.GET,
            responseClass = Int::class.java,
            option = QuecRequestOption().apply {
                urlParams = map
            },
            callback = callback,
        )
    }

    override fun setOfflineReminder(
        productKey: String,
        deviceKey: String,
        enableOfflineReminder: Int,
        callback: QuecCallback<Unit>
    ) {
        // Uses the full key names productKey and deviceKey rather than pk and dk.
        // enableOfflineReminder is sent as a number in the body.
        val map = HashMap<String, Any>()
        map["productKey"] = productKey
        map["deviceKey"] = deviceKey
        map["enableOfflineReminder"] = enableOfflineReminder
        QuecHttp.request(
            url = HttpUrl.setOfflineReminder(),
            method = RequestMethod.POST,
            responseClass = Unit::class.java,
            option = null,
            body = map,
            callback = callback,
        )
    }

    override fun getOfflineReminder(
        productKey: String,
        deviceKey: String,
        callback: QuecCallback<Int?>
    ) {
        val map = HashMap<String, String>()
        map["productKey"] = productKey
        map["deviceKey"] = deviceKey
        QuecHttp.requestWithOriginalResult(
            url = HttpUrl.getOfflineReminderInfo(),
            method = RequestMethod.GET,
            option = QuecRequestOption().apply {
                urlParams = map
            },
        ) {
            if (it.isSuccess) {
                // The response is parsed by hand and not through QuecGsonUtil. A JSON code of 200
                // is success, and any other code, including a missing one read as 0, becomes a
                // failure that carries that code and msg.
                kotlin.runCatching {
                    val jo = JSONObject(it.data as String)
                    val code = jo.optInt("code")
                    if (code == 200) {
                        // With data {"enableOfflineReminder":1} the result is success with 1. If
                        // the data object is present but lacks the key, optInt gives 0. If data is
                        // missing, the value is null.
                        val dataObj = jo.optJSONObject("data")
                        return@runCatching QuecResult(
                            true,
                            dataObj?.optInt("enableOfflineReminder")
                        )
                    }
                    val msg = jo.optString("msg")
                    return@runCatching QuecResult<Int?>(false, null, code, msg)
                }.getOrElse { e ->
                    QLog.e(TAG, e)
                    QuecResult(e)
                }.let(callback::onResult)
            } else {
                callback.onResult(it.newErrorInstance())
            }
        }
    }

    override fun setDeviceTimeZone(
        productKey: String,
        deviceKey: String,
        timeZone: String,
        timeZoneId: String?,
        callback: QuecCallback<Unit>
    ) {
        // timeZone is always sent, and timeZoneId only when non-empty. All go as URL parameters
        // even though the method is PUT.
        val map = HashMap<String, String>()
        map["pk"] = productKey
        map["dk"] = deviceKey
        map["timeZone"] = timeZone
        if (!TextUtils.isEmpty(timeZoneId)) {
            map["timeZoneId"] = timeZoneId!!
        }
        QuecHttp.request(
            url = HttpUrl.setDeviceTimeZoneUrl(),
            method = RequestMethod.PUT,
            responseClass = Unit::class.java,
            option = QuecRequestOption().apply {
                urlParams = map
            },
            callback = callback,
        )
    }

    override fun getDeviceTimeZone(
        productKey: String,
        deviceKey: String,
        callback: QuecCallback<QuecDeviceTimeZoneModel>,
    ) {
        val map = HashMap<String, String>()
        map["pk"] = productKey
        map["dk"] = deviceKey
        QuecHttp.request(
            url = HttpUrl.getDeviceTimeZoneUrl(),
            method = RequestMethod.GET,
            responseClass = QuecDeviceTimeZoneModel::class.java,
            option = QuecRequestOption().apply {
                urlParams = map
            },
            callback = callback,
        )
    }

    override fun getProductDescription(
        productKey: String,
        callback: QuecCallback<String>
    ) {
        val map = HashMap<String, String>()
        map["pk"] = productKey
        QuecHttp.request(
            url = HttpUrl.getProductDescription(),
            method = RequestMethod.GET,
            responseClass = ManualResp::class.java,
            option = QuecRequestOption().apply {
                urlParams = map
            },
        ) {
            // Only the url field of the response is passed on, and a null url becomes "" so a
            // successful callback never gets null.
            if (it.isSuccess) {
                callback.onResult(QuecResult(true, it.data.url ?: ""))
            } else {
                callback.onResult(it.newErrorInstance())
            }
        }
    }

    override fun getRandomDataEncryption(
        bindingCode: String?,
        productKey: String,
        pwd: String,
        random: String,
        callback: QuecCallback<QuecRandomDataEncryptionModel>
    ) {
        val map = HashMap<String, String>()
        // bindingCode is nullable in the signature but must be non-null here, because the !!
        // throws before any request is built.
        map["bindingCode"] = bindingCode!!
        map["pk"] = productKey
        map["pwd"] = pwd
        map["random"] = random
        QuecHttp.request(
            url = HttpUrl.getUrlRandomDataEncryption(),
            method = RequestMethod.GET,
            responseClass = QuecRandomDataEncryptionModel::class.java,
            option = QuecRequestOption().apply {
                urlParams = map
            },
            callback = callback,
        )
    }

    override fun getPureBtResetCredentials(
        deviceList: List<QuecPureBtResetEnterModel>,
        callback: QuecCallback<QuecPureBtResetModel>
    ) {
        // The device list is sent as the request body as it stands, with no fid and no wrapping
        // map.
        QuecHttp.request(
            url = HttpUrl.getBatchGetPureBtResetCredentials(),
            method = RequestMethod.POST,
            responseClass = QuecPureBtResetModel::class.java,
            body = deviceList,
            callback = callback,
        )
    }

    override fun unbindDevice(
        deviceKey: String,
        productKey: String,
        isInit: Boolean,
        random: String?,
        resetCredentials: String?,
        callback: QuecCallback<Unit>,
    ) {
        // Records the call through IDevServiceImpl.trace before the request is made.
        IDevServiceImpl.trace("unbindDevice")
        val map = HashMap<String, String>()
        map["pk"] = productKey
        map["dk"] = deviceKey
        // isInit is sent as "true" or "false". random and reset credentials are only sent when
        // non-empty.
        map["isInit"] = isInit.toString()
        if (!TextUtils.isEmpty(random)) {
            map["random"] = random!!
        }
        if (!TextUtils.isEmpty(resetCredentials)) {
            map["pureBtResetCredentials"] = resetCredentials!!
        }
        QuecHttp.request(
            url = HttpUrl.getUnBindDevice(),
            method = RequestMethod.DELETE,
            responseClass = QuecBatchUnbindModel.QuecBatchUnbindDeviceModel::class.java,
            option = QuecRequestOption().apply {
                formBody = map
            },
        ) {
            if (it.isSuccess) {
                // reClear is true only when the server reports zero remaining bindings and isInit
                // was requested. For example, bindingSum 0 with isInit true gives true, while
                // bindingSum 1 or isInit false gives false.
                val reClear = it.data.bindingSum == 0 && isInit
                // The order is channel manager first, then every registered listener, then the
                // caller's callback. All three see the same reClear value.
                QuecIotChannelManager.getInstance()
                    .unbindDevice(productKey, deviceKey, reClear)
                onDeviceRemoveListenerList.forEach { listener ->
                    listener.onRemove(productKey, deviceKey, reClear)
                }
                // The server's unbind model is not forwarded; the caller only learns success as
                // Unit.
                callback.onResult(QuecResult(true, Unit))
            } else {
                callback.onResult(it.newErrorInstance())
            }

        }
    }

    override fun batchUnbindDevice(
        isInit: Boolean,
        deviceList: List<QuecDeviceModel>,
        callback: QuecCallback<QuecBatchUnbindModel>
    ) {
        IDevServiceImpl.trace("batchUnbindDevice")
        val map = HashMap<String, Any>()
        // Unlike getFidMap, any non-null family id is added here, with no empty check, because
        // this map holds Any values.
        QuecFamilyUtil.getFamilyId()?.let {
            map["fid"] = it
        }
        val bindingDeviceList = ArrayList<UnbindingDeviceBean>()
        // Each input model is copied into an UnbindingDeviceBean. The shared isInit flag is
        // applied to every entry, while random is taken from each device.
        deviceList.forEach {
            val device = UnbindingDeviceBean()
            device.pk = it.productKey
            device.dk = it.deviceKey
            device.shareCode = it.shareCode
            device.gdid = it.gdid
            device.isInit = isInit
            device.random = it.random
            bindingDeviceList.add(device)
        }
        map["pkdkDtoList"] = bindingDeviceList
        QuecHttp.request(
            url = HttpUrl.getBatchUnbindingDevice(),
            method = RequestMethod.DELETE,
            responseClass = QuecBatchUnbindModel::class.java,
            body = map,
        ) {
            if (it.isSuccess) {
                val data = it.data?.successList
                // Only devices in successList are handled. Each one is matched back to the input
                // by pk and dk, and the first match is used.
                data?.forEach { item ->
                    val reClear = item.bindingSum == 0 && isInit
                    val productKey = item.pk
                    val deviceKey = item.dk
                    val device =
                        deviceList.firstOrNull { dev -> productKey == dev.productKey && deviceKey == dev.deviceKey }
                    if (device != null) {
                        QuecIotChannelManager.getInstance()
                            .unbindDevice(device.productKey, device.deviceKey, reClear)
                        onDeviceRemoveListenerList.forEach { listener ->
                            listener.onRemove(
                                device.productKey,
                                device.deviceKey,
                                reClear
                            )
                        }
                    } else {
                        // A success entry with no matching input device is only logged. It gets no
                        // channel unbind and no listener call.
                        QLog.e(TAG, "batchUnbindDevice: device not found")
                    }
                }
            }
            // Called on every outcome with the full server result, so the caller can also see
            // devices that did not appear in successList.
            callback.onResult(it)
        }
    }

    override fun getUserProducts(
        productKey: String?,
        pageNumber: Int,
        pageSize: Int,
        callBack: QuecCallback<QuecPageResponse<QuecProductModel>>
    ) {
        val map = HashMap<String, String>()
        // An empty or null pk is left out. Page and size follow the same rule as getCronJobList
        // and are sent only when positive.
        if (!productKey.isNullOrEmpty()) {
            map["pk"] = productKey
        }
        if (pageNumber > 0) {
            map["page"] = pageNumber.toString()
        }
        if (pageSize > 0) {
            map["pageSize"] = pageSize.toString()
        }
        QuecHttp.requestWithOriginalResult(
            url = HttpUrl.getUserProductList(),
            method = RequestMethod.GET,
            option = QuecRequestOption().apply {
                urlParams = map
            }
        ) {
            if (it.isSuccess) {
                val result = QuecGsonUtil.getPageResult(
                    it.data as String,
                    QuecProductModel::class.java
                )
                callBack.onResult(result)
            } else {
                // The failure result is built by hand and carries code, msg and subCode from the
                // raw response.
                callBack.onResult(
                    QuecResult<QuecPageResponse<QuecProductModel>>(
                        false,
                        null,
                        it.code,
                        it.msg,
                        it.subCode,
                    )
                )
            }
        }
    }

    override fun getVoiceSupport(
        productKey: String,
        uid: String,
        account: String?,
        callback: QuecCallback<QuecVoiceSupport?>
    ) {
        val map = HashMap<String, String>()
        map["productKey"] =productKey
        map["uid"] = uid
        // The user domain from GlobalConfig is always added as userDomain.
        val userDomain = GlobalConfig.getUserDomain().also {
            map["userDomain"] = it
        }
        // isNullOrBlank also rejects whitespace-only accounts, so an account of "  " is not sent.
        if (!account.isNullOrBlank()) {
            map["account"] = account
        }
        QuecHttp.request(
            url = HttpUrl.getSupportVoice(),
            method = RequestMethod.GET,
            responseClass = QuecVoiceSupport::class.java,
            option = QuecRequestOption().apply {
                urlParams = map
            },
            callback = callback,
        )
    }

    /**
     * contains uses equals, so the same listener is registered only once however often it is
     * added.
     */
    fun addDeviceRemoveListener(listener: QuecDeviceRemoveListener) {
        if (!onDeviceRemoveListenerList.contains(listener)) {
            onDeviceRemoveListenerList.add(listener)
        }
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    fun removeDeviceRemoveListener(listener: QuecDeviceRemoveListener) {
        onDeviceRemoveListenerList.remove(listener)
    }

    /**
     * Map pre-filled with the current family id, if one is set.
     */
    private fun getFidMap(): HashMap<String, String> {
        val map = HashMap<String, String>()
        // An empty family id is treated like no family, so the map comes back empty and no fid is
        // sent.
        QuecFamilyUtil.getFamilyId()?.takeIf { it.isNotEmpty() }?.let {
            map["fid"] = it
        }
        return map
    }

    /**
     * Private response shape for addCornJob; only ruleId is read from it.
     */
    private data class RuleResp(
        var ruleId: String
    ) : QuecBaseModel

    /**
     * Private response shape for getProductDescription; a missing url arrives as null and is
     * mapped to "".
     */
    private data class ManualResp(
        var url: String?
    ) : QuecBaseModel
}
