/*
 * Internal contract for per-device and per-product requests: product listing, scheduled jobs,
 * several binding routes, unbinding, the device list and device settings, product TSL data, voice
 * support and an encryption helper. Every method returns nothing and hands its outcome to the
 * callback passed last. Most use QuecCallback, while the TSL lookups take the dedicated
 * IDeviceTSLCallBack or IDeviceTSLModelCallback types.
 */
package com.galrenex.app.device.deviceservice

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
import com.galrenex.app.device.callback.IDeviceTSLCallBack
import com.galrenex.app.device.callback.IDeviceTSLModelCallback
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecDeviceModel
import com.galrenex.basic.common.entity.QuecPageResponse

internal interface IQuecDeviceService {
    /**
     * productKey is nullable, so the product list can be requested without narrowing it to one
     * product; results are paged.
     */
    fun getUserProducts(
        productKey: String?,
        pageNumber: Int,
        pageSize: Int,
        callBack: QuecCallback<QuecPageResponse<QuecProductModel>>
    )

    /**
     * Unlike addCornJob below, this reports only success or failure, while the add variant answers
     * with a String.
     */
    fun setCronJob(
        cornJobModel: QuecCornJobModel,
        callback: QuecCallback<Unit>
    )

    fun addCornJob(
        cornJobModel: QuecCornJobModel,
        callback: QuecCallback<String>
    )

    fun getCronJobList(
        deviceKey: String,
        productKey: String,
        type: String?,
        pageNumber: Int,
        pageSize: Int,
        callback: QuecCallback<QuecPageResponse<QuecCornJobModel>>
    )

    fun batchDeleteCornJob(
        ruleIdList: List<String>,
        callback: QuecCallback<QuecCornJobDeleteListModel>
    )

    fun getCronJobInfo(
        ruleId: String,
        callback: QuecCallback<QuecCornJobModel>
    )

    /**
     * There are two serial-number routes: this one needs only the serial number, and the next one
     * also requires a productKey. Both return QuecDeviceBindSNModel and accept a null deviceName.
     */
    fun bindDeviceBySerialNumber(
        serialNumber: String,
        deviceName: String?,
        callback: QuecCallback<QuecDeviceBindSNModel>
    )

    fun bindDeviceWithSerialNumber(
        serialNumber: String,
        productKey: String,
        deviceName: String?,
        callback: QuecCallback<QuecDeviceBindSNModel>
    )


    /**
     * password and deviceName may be null, but random and encryptedBindingSecret are required;
     * capabilitiesBitmask is passed as a raw Int.
     */
    fun bindNearDevice(
        productKey: String,
        deviceKey: String,
        password: String?,
        random: String,
        deviceName: String?,
        capabilitiesBitmask: Int,
        encryptedBindingSecret: String,
        callback: QuecCallback<QuecDeviceBindNearModel>
    )

    /**
     * Among the secrets only encryptedOldBindingSecret is optional, so a call with no previous
     * secret passes null there while the new secret is always required. Unlike bindNearDevice,
     * this method answers with Unit.
     */
    fun bindPureBtDevice(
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
    )

    fun bindWifiDeviceWithAuthCode(
        authCode: String,
        productKey: String,
        deviceKey: String,
        deviceName: String?,
        capabilitiesBitmask: Int,
        callback: QuecCallback<QuecDeviceBindAuthCodeModel>
    )

    fun getDeviceInfoByBinding(
        productKey: String,
        callback: QuecCallback<QuecDeviceBindInfoModel>
    )

    fun bindDeviceByPkDk(
        deviceKey: String,
        productKey: String,
        deviceName: String?,
        callback: QuecCallback<QuecDeviceBindPkDkModel>
    )


    /**
     * Batch unbinding reports a QuecBatchUnbindModel, while the single-device unbindDevice further
     * down reports only Unit.
     */
    fun batchUnbindDevice(
        isInit: Boolean,
        deviceList: List<QuecDeviceModel>,
        callback: QuecCallback<QuecBatchUnbindModel>
    )

    fun getPureBtResetCredentials(
        deviceList: List<QuecPureBtResetEnterModel>,
        callback: QuecCallback<QuecPureBtResetModel>
    )


    /**
     * isInit, random and resetCredentials line up with the isInit, random and
     * pureBtResetCredentials fields of UnbindingDeviceBean; the last two are nullable here.
     */
    fun unbindDevice(
        deviceKey: String,
        productKey: String,
        isInit: Boolean,
        random: String?,
        resetCredentials: String?,
        callback: QuecCallback<Unit>
    )

    fun getDeviceList(
        params: QuecDeviceListParamsModel,
        callback: QuecCallback<QuecPageResponse<QuecDeviceModel>>
    )

    fun updateDeviceName(
        deviceName: String,
        productKey: String,
        deviceKey: String,
        callback: QuecCallback<Unit>
    )

    /**
     * The reminder setting travels as an Int: it is read back as a nullable Int and written as a
     * non-null Int.
     */
    fun getOfflineReminder(
        productKey: String,
        deviceKey: String,
        callback: QuecCallback<Int?>
    )

    fun setOfflineReminder(
        productKey: String,
        deviceKey: String,
        enableOfflineReminder: Int,
        callback: QuecCallback<Unit>
    )

    fun getDeviceTimeZone(
        productKey: String,
        deviceKey: String,
        callback: QuecCallback<QuecDeviceTimeZoneModel>
    )


    fun setDeviceTimeZone(
        productKey: String,
        deviceKey: String,
        timeZone: String,
        timeZoneId: String?,
        callback: QuecCallback<Unit>
    )


    /**
     * This method uses its own IDeviceTSLCallBack rather than QuecCallback, as the two combined
     * TSL-and-attribute overloads below do with IDeviceTSLModelCallback.
     */
    fun getProductTSL(
        productKey: String,
        callback: IDeviceTSLCallBack
    )


    fun getProductTslAndDeviceBusinessAttributes(
        productKey: String,
        deviceKey: String,
        gatewayPk: String?,
        gatewayDk: String?,
        codeList: String?,
        type: String?,
        callback: IDeviceTSLModelCallback
    )

    /**
     * Takes the same arguments as the first combined overload but reports through
     * QuecCallback<QuecProductTSLInfoModel>. The gateway keys, codeList and type are all optional.
     */
    fun getDeviceBusinessAttributes(
        productKey: String,
        deviceKey: String,
        gatewayPk: String?,
        gatewayDk: String?,
        codeList: String?,
        type: String?,
        callback: QuecCallback<QuecProductTSLInfoModel>
    )


    /**
     * Identical to the earlier overload except for the nullable filterType Int.
     */
    fun getProductTslAndDeviceBusinessAttributes(
        productKey: String,
        deviceKey: String,
        gatewayPk: String?,
        gatewayDk: String?,
        codeList: String?,
        type: String?,
        filterType: Int?,
        callback: IDeviceTSLModelCallback
    )


    fun getProductDescription(
        productKey: String,
        callback: QuecCallback<String>
    )


    /**
     * The limit comes back as a nullable Int, so a product may report no value.
     */
    fun getProductCornJobLimit(
        productKey: String,
        callback: QuecCallback<Int?>
    )


    fun getDeviceInfoByDeviceKey(
        deviceKey: String,
        productKey: String,
        callback: QuecCallback<QuecDeviceModel>
    )

    /**
     * The result itself is nullable, so callers must handle a null QuecVoiceSupport.
     */
    fun getVoiceSupport(
        productKey: String,
        uid: String,
        account: String?,
        callback: QuecCallback<QuecVoiceSupport?>
    )


    /**
     * bindingCode is the only optional input; productKey, pwd and random are required.
     */
    fun getRandomDataEncryption(
        bindingCode: String?,
        productKey: String,
        pwd: String,
        random: String,
        callback: QuecCallback<QuecRandomDataEncryptionModel>
    )

}
