/*
 * Turns device-binding and pairing HTTP calls into callbacks and suspend functions. addWifiDevice
 * suspends on addDevice, which picks one of four bind requests from whether the pairing fid is
 * empty and whether the capability bitmask is positive. Each bind request parses the raw JSON
 * reply into a QuecResult and hands it back through a QuecCallback. On a code-200 success,
 * addWifiDevice starts a time-zone update and writes the logo, name and binding mode onto the
 * caller's pairing bean. The pure Bluetooth, near-device and reset-credential calls each wrap one
 * QuecDeviceService call in a cancellable coroutine that resumes with data or throws QuecError.
 */
package com.galrenex.sdk.smart.config.repository

import android.text.TextUtils
import com.galrenex.app.common.tools.utils.GlobalConfig
import com.galrenex.app.device.bean.QuecPureBtResetEnterModel
import com.galrenex.app.device.bean.QuecPureBtResetModel
import com.galrenex.app.device.deviceservice.IDevService
import com.galrenex.app.device.deviceservice.QuecDeviceService
import com.galrenex.app.device.bean.QuecDeviceBindNearModel
import com.galrenex.app.device.utils.DeviceServiceFactory
import com.galrenex.app.quecnetwork.http.RequestMethod
import com.galrenex.app.quecnetwork.httpservice.IHttpCallBack
import com.galrenex.app.quecnetwork.v2.QuecHttp
import com.galrenex.app.quecnetwork.v2.QuecRequestOption
import com.galrenex.app.smart_home_sdk.devicebean.BindWifi
import com.galrenex.app.smart_home_sdk.devicebean.BindWifiBitmask
import com.galrenex.app.smart_home_sdk.service.ISmartHomeService
import com.galrenex.app.smart_home_sdk.utils.SmartHomeServiceFactory
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecError
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.basic.common.utils.QuecGsonUtil
import com.galrenex.basic.common.utils.QuecTimeZoneUtil
import com.galrenex.basic.queclog.QLog
import com.galrenex.sdk.smart.config.api.bean.QuecPairDeviceBean
import com.galrenex.sdk.smart.config.api.bean.QuecPairErrorCode
import com.galrenex.sdk.smart.config.bean.DeviceBindingResult
import com.galrenex.sdk.smart.config.bean.QuecDeviceBindingInfoModel
import com.galrenex.sdk.smart.config.bean.ResetBleDeviceBean
import com.galrenex.sdk.smart.config.manager.QuecDevicePairingConfig
import com.galrenex.sdk.smart.config.utils.QuecPairDeviceUtils
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.suspendCancellableCoroutine

object QuecDevicePairingHttpRepository {
    /**
     * Log tag passed to the QLog.e failure logs, the time-zone log and the log helper; the bind
     * success logs call QLog.i without it.
     */
    const val TAG = "QuecSmartConfigRepository"

    // 用户绑定设备
    suspend fun addWifiDevice(
        pairDevice: QuecPairDeviceBean, authCode: String
    ): QuecPairErrorCode? =
        suspendCoroutine { continuation ->
            var errorCode: QuecPairErrorCode? = null
            // Name, product key, device key and bitmask come from the pairing bean and fid from
            // QuecDevicePairingConfig, so the fid decides which bind request is sent.
            addDevice(
                pairDevice.deviceName,
                pairDevice.bleDevice.productKey,
                pairDevice.bleDevice.deviceKey,
                authCode,
                pairDevice.bleDevice.capabilitiesBitmask,
                QuecDevicePairingConfig.fid,
                object : QuecCallback<DeviceBindingResult> {
                    // errorCode stays null when isSuccess is false, which happens only when a
                    // request's onFail runs, so the caller gets null for a transport failure. It
                    // gets a BLE binding-fail code with the server msg and code when the reply
                    // arrived with a code other than 200.
                    override fun onResult(result: QuecResult<DeviceBindingResult>) {
                        if (result.isSuccess) {
                            // Every onSuccess wrapper below sets isSuccess to true whatever the
                            // server said, so only this 200 check separates a real bind from a
                            // rejected one.
                            if (result.code == 200) {
                                // 绑定成功
                                // 设置时区
                                setDeviceTimeZone(
                                    pairDevice.bleDevice.productKey,
                                    pairDevice.bleDevice.deviceKey
                                )

                                // An empty logo in the reply keeps the bean's existing logo
                                // instead of clearing it.
                                if (!TextUtils.isEmpty(result.data.productLogo)) {
                                    pairDevice.productLogo = result.data.productLogo
                                }
                                // Only for devices not flagged old, and only when the reply
                                // carries a product name: the name becomes that product name
                                // followed by whatever QuecPairDeviceUtils.getLastFourDK returns
                                // for the device key. Old devices keep the name they were paired
                                // with.
                                if (!pairDevice.bleDevice.isOldDevice && !TextUtils.isEmpty(result.data.productName)) {
                                    pairDevice.deviceName =
                                        result.data.productName + QuecPairDeviceUtils.getLastFourDK(
                                            pairDevice.bleDevice.deviceKey
                                        )
                                }
                                // bindingMode is copied even when the reply leaves it at its
                                // default, overwriting any earlier value on the bean.
                                pairDevice.bindingMode = result.data.bindingMode
                                errorCode = QuecPairErrorCode(
                                    QuecPairErrorCode.Type.QUEC_PAIRING_WIFI_BINDING_SUCCESS
                                )
                            } else {
                                // 绑定失败
                                errorCode = QuecPairErrorCode(
                                    QuecPairErrorCode.Type.QUEC_PAIRING_BLE_BINDING_FAIL,
                                    QuecPairErrorCode.Type.QUEC_PAIRING_BLE_BINDING_FAIL.code,
                                    result.msg,
                                    result.code
                                )
                            }
                        }
                        // Runs once per onResult. suspendCoroutine throws if resumed twice and
                        // stays suspended, without responding to cancellation, if the callback
                        // never fires, so every request path below must call back exactly once.
                        continuation.resume(errorCode)
                    }
                })
        }

    // 绑定设备
    /**
     * 用户把设备添加到该用户的帐号中
     * <p>
     * 根据指定PK、DK以及设备端返回的AuthCode和fid，绑定设备信息。
     *
     * @param deviceName 用户给设备命名
     * @param pk 设备的产品PK
     * @param dk 设备的设备DK
     * @param authCod 设备端返回的AuthCode
     * @param capabilitiesBitmask 设备能力集
     * @param fid 设备的fid；为空时走普通绑定接口
     * @param quecCallback 设置输出参数回调函数
     */
    fun addDevice(
        deviceName: String?,
        pk: String?,
        dk: String?,
        authCod: String?,
        capabilitiesBitmask: Int,
        fid: String?,
        quecCallback: QuecCallback<DeviceBindingResult>
    ) {
        // Routing rule: a non-empty fid sends a BindWifi or BindWifiBitmask object through the
        // smart-home service. A null or empty fid sends the separate fields through the device
        // service instead.
        if (!TextUtils.isEmpty(fid)) {
            // Only a positive bitmask is sent. Zero or a negative value picks the request type
            // that carries no bitmask field.
            if (capabilitiesBitmask > 0) {
                val bindWifi = BindWifiBitmask()
                bindWifi.authCode = authCod
                bindWifi.dk = dk
                bindWifi.pk = pk
                bindWifi.deviceName = deviceName
                bindWifi.fid = fid
                bindWifi.capabilitiesBitmask = capabilitiesBitmask
                bindDeviceByWifiWithBitMask(bindWifi, quecCallback)
            } else {
                // Same fields as the bitmask branch minus capabilitiesBitmask.
                val bindWifi = BindWifi()
                bindWifi.authCode = authCod
                bindWifi.dk = dk
                bindWifi.pk = pk
                bindWifi.deviceName = deviceName
                bindWifi.fid = fid
                bindDeviceByWifi(bindWifi, quecCallback)
            }
        } else {
            // Each bare !! throws NullPointerException before any request if that argument is
            // null, and otherwise smart-casts it to non-null so binDevice's non-null parameters
            // accept it.
            deviceName!!
            pk!!
            dk!!
            authCod!!
            binDevice(deviceName, pk, dk, authCod, capabilitiesBitmask, quecCallback)
        }
    }

    /**
     * 用户把设备添加到该用户的帐号中
     * <p>
     * 根据指定PK、DK以及设备端返回的AuthCode，绑定设备信息。
     *
     * @param bindWifi       绑定Wifi请求对象
     * @param quecCallback   设置输出参数回调函数
     */
    private fun bindDeviceByWifiWithBitMask(
        bindWifi: BindWifiBitmask?,
        quecCallback: QuecCallback<DeviceBindingResult>
    ) {
        // Same reply handling as the other three bind requests: the JSON string is parsed by
        // QuecGsonUtil into data, code and msg, and re-wrapped with isSuccess forced to true.
        SmartHomeServiceFactory.getInstance().getService(ISmartHomeService::class.java)
            .bindDeviceByWifiWithBitMask(
                bindWifi,
                object : IHttpCallBack {
                    override fun onSuccess(result: String) {
                        val res: QuecResult<DeviceBindingResult> =
                            QuecGsonUtil.getResult(result, DeviceBindingResult::class.java)
                        quecCallback.onResult(
                            QuecResult(
                                true,
                                res.data,
                                res.code,
                                res.msg
                            )
                        )
                        // Logged after the callback returns, so the caller's handling, including
                        // resuming addWifiDevice, happens before this line.
                        QLog.i("bindDeviceByWifiWithBitMask--:$result")
                    }

                    // The throwable is only logged. The caller sees isSuccess false, an empty
                    // DeviceBindingResult, code 0 and an empty message, so the cause is not passed
                    // on.
                    override fun onFail(e: Throwable) {
                        QLog.e(TAG, e)
                        quecCallback.onResult(
                            QuecResult<DeviceBindingResult>(
                                false,
                                DeviceBindingResult(), 0, ""
                            )
                        )
                    }
                })
    }

    /**
     * 用户把设备添加到该用户的帐号中
     * <p>
     * 根据指定PK、DK以及设备端返回的AuthCode，绑定设备信息。
     *
     * @param bindWifi       绑定Wifi请求对象
     * @param quecCallback   设置输出参数回调函数
     */
    private fun bindDeviceByWifi(
        bindWifi: BindWifi?,
        quecCallback: QuecCallback<DeviceBindingResult>
    ) {
        // Plain BindWifi request without a bitmask; reply handling matches
        // bindDeviceByWifiWithBitMask.
        SmartHomeServiceFactory.getInstance().getService(ISmartHomeService::class.java)
            .bindDeviceByWifi(
                bindWifi,
                object : IHttpCallBack {
                    // Parses the reply and reports it as a success; the caller must still check
                    // the code.
                    override fun onSuccess(result: String) {
                        val res: QuecResult<DeviceBindingResult> =
                            QuecGsonUtil.getResult(result, DeviceBindingResult::class.java)
                        quecCallback.onResult(
                            QuecResult(
                                true,
                                res.data,
                                res.code,
                                res.msg
                            )
                        )
                        QLog.i("bindDeviceByWifi--:$result")
                    }

                    // Transport failure becomes isSuccess false with code 0 and an empty message;
                    // the throwable is only logged.
                    override fun onFail(e: Throwable) {
                        QLog.e(TAG, e)
                        quecCallback.onResult(
                            QuecResult<DeviceBindingResult>(
                                false,
                                DeviceBindingResult(), 0, ""
                            )
                        )
                    }
                })
    }

    /**
     * 用户把设备添加到该用户的帐号中
     * <p>
     * 根据指定PK、DK以及设备端返回的AuthCode，绑定设备信息。
     *
     * @param deviceName 用户给设备命名
     * @param pk 设备的产品PK
     * @param dk 设备的设备DK
     * @param authCod 设备端返回的AuthCode
     * @param capabilitiesBitmask 设备能力集
     * @param quecCallback   设置输出参数回调函数
     */
    private fun binDevice(
        deviceName: String,
        pk: String,
        dk: String,
        authCod: String,
        capabilitiesBitmask: Int,
        quecCallback: QuecCallback<DeviceBindingResult>
    ) {
        // The device service has two bindDeviceByWifi overloads. A positive bitmask uses the one
        // that takes it, and zero or below uses the one without.
        if (capabilitiesBitmask > 0) {
            DeviceServiceFactory.getInstance().getService(IDevService::class.java)
                .bindDeviceByWifi(
                    deviceName,
                    pk,
                    dk,
                    authCod,
                    capabilitiesBitmask,
                    object : IHttpCallBack {
                        // Reply parsed into data, code and msg and reported with isSuccess true
                        // regardless of code.
                        override fun onSuccess(result: String) {
                            val res: QuecResult<DeviceBindingResult> =
                                QuecGsonUtil.getResult(result, DeviceBindingResult::class.java)
                            quecCallback.onResult(
                                QuecResult(
                                    true,
                                    res.data,
                                    res.code,
                                    res.msg
                                )
                            )
                            QLog.i("bindDeviceByWifi--:$result")
                        }

                        // Failure reported as isSuccess false, code 0, empty message; only the log
                        // keeps the throwable.
                        override fun onFail(e: Throwable) {
                            QLog.e(TAG, e)
                            quecCallback.onResult(
                                QuecResult<DeviceBindingResult>(
                                    false,
                                    DeviceBindingResult(), 0, ""
                                )
                            )
                        }
                    })
        } else {
            // Overload without the bitmask. The call, the reply parsing and the failure handling
            // are otherwise the same as the branch above.
            DeviceServiceFactory.getInstance().getService(IDevService::class.java)
                .bindDeviceByWifi(
                    deviceName,
                    pk,
                    dk,
                    authCod,
                    object : IHttpCallBack {
                        override fun onSuccess(result: String) {
                            val res: QuecResult<DeviceBindingResult> =
                                QuecGsonUtil.getResult(result, DeviceBindingResult::class.java)
                            quecCallback.onResult(
                                QuecResult(
                                    true,
                                    res.data,
                                    res.code,
                                    res.msg
                                )
                            )
                            QLog.i("bindDeviceByWifi--:$result")
                        }

                        override fun onFail(e: Throwable) {
                            QLog.e(TAG, e)
                            quecCallback.onResult(
                                QuecResult<DeviceBindingResult>(
                                    false,
                                    DeviceBindingResult(), 0, ""
                                )
                            )
                        }
                    })
        }
    }

    /**
     * 根据PK、DK查询绑定信息
     *
     * @param pk       设备PK
     * @param dk       设备DK
     * @param callback 回调方法
     */
    fun getDeviceInfo(
        pk: String,
        dk: String,
        callback: QuecCallback<QuecDeviceBindingInfoModel>
    ) {
        // GET with no body. The URL is the configured binding base URL plus the endpoint path, pk
        // and dk go as query parameters, and QuecHttp parses the reply straight into
        // QuecDeviceBindingInfoModel for the callback.
        QuecHttp.request(
            GlobalConfig.getBaseBindingUrl() + "/enduserapi/getDeviceBindingInfo",
            RequestMethod.GET,
            QuecDeviceBindingInfoModel::class.java,
            null,
            QuecRequestOption().apply {
                urlParams = hashMapOf(
                    "pk" to pk,
                    "dk" to dk,
                )
            },
            callback
        )
    }

    /**
     * 设置时区
     *
     * @param pk       设备product key
     * @param dk       设备device key
     */
    fun setDeviceTimeZone(
        pk: String, dk: String
    ) {
        // Both values are read from the phone's current settings at call time, not from the
        // device.
        val timeZone = QuecTimeZoneUtil.getCurrentTimeZone()
        val timeZoneId = QuecTimeZoneUtil.getCurrentTimeZoneId()
        // The !! throws NullPointerException if no current time zone is returned. The request is
        // fire-and-forget: its result is only logged, and addWifiDevice reports success without
        // waiting for it.
        QuecDeviceService.setDeviceTimeZone(pk, dk, timeZone!!, timeZoneId) {
            QLog.i(TAG, "set time zone ret: $it")
        }
    }

    /**
     * 纯蓝牙设备绑定
     */
    suspend fun bindDeviceByPureBt(
        pk: String,
        dk: String,
        deviceName: String?,
        capabilitiesBitmask: Int,
        encryptedBindingCode: String,
        random: String,
        encryptedNewBindingSecret: String,
        encryptedOldBindingSecret: String?
    ) {
        // Returns Unit once the service reports success and throws QuecError with the service's
        // code and message otherwise. The password is always sent as null.
        suspendCancellableCoroutine { cons ->
            QuecDeviceService.bindPureBtDevice(
                encryptedBindingCode = encryptedBindingCode,
                productKey = pk,
                deviceKey = dk,
                password = null,
                random = random,
                deviceName = deviceName,
                capabilitiesBitmask = capabilitiesBitmask,
                encryptedNewBindingSecret = encryptedNewBindingSecret,
                encryptedOldBindingSecret = encryptedOldBindingSecret,
                callback = object : QuecCallback<Unit> {
                    override fun onResult(ret: QuecResult<Unit>) {
                        // Skips resuming when the coroutine was already cancelled, so a late
                        // callback does not resume a finished continuation.
                        if (cons.isActive) {
                            if (ret.isSuccess) {
                                cons.resume(Unit)
                            } else {
                                cons.resumeWithException(QuecError(ret.code, ret.msg))
                            }
                        }
                    }
                })
        }
    }

    /**
     * Near net bind devices
     */
    suspend fun bindNearDevice(
        pk: String,
        dk: String,
        deviceName: String?,
        capabilitiesBitmask: Int,
        random: String,
        encryptedBindingSecret: String
    ): String {
        // Resolves to the authKey from the service reply, or throws QuecError on failure. The
        // password is always sent as null.
        return suspendCancellableCoroutine { cons ->
            QuecDeviceService.bindNearDevice(
                productKey = pk,
                deviceKey = dk,
                password = null,
                random = random,
                deviceName = deviceName,
                capabilitiesBitmask = capabilitiesBitmask,
                encryptedBindingSecret = encryptedBindingSecret,
                callback = object : QuecCallback<QuecDeviceBindNearModel> {
                    override fun onResult(ret: QuecResult<QuecDeviceBindNearModel>) {
                        if (cons.isActive) {
                            if (ret.isSuccess) {
                                // A missing reply body or a null authKey both resolve to an empty
                                // string, so callers cannot tell those cases from a real key by
                                // null alone.
                                cons.resume(ret.data?.authKey ?: "")
                            } else {
                                cons.resumeWithException(QuecError(ret.code, ret.msg))
                            }
                        }
                    }
                })
        }
    }

    /**
     * Asks for reset credentials for a batch of Bluetooth devices in one request. It suspends
     * until the service replies and throws QuecError with its code and message on failure.
     */
    suspend fun getPureBtResetCredentials(
        list: List<ResetBleDeviceBean>
    ): QuecPureBtResetModel {
        // One product-key and device-key pair per input bean, in the input order; an empty list
        // sends an empty device list.
        val enterModelList = list.map {
            QuecPureBtResetEnterModel(
                pk = it.bleDevice.productKey, dk = it.bleDevice.deviceKey
            )
        }
        // Cancellable suspend: if the caller is cancelled first, the isActive check drops the late
        // reply.
        return suspendCancellableCoroutine { cons ->
            QuecDeviceService.getPureBtResetCredentials(
                deviceList = enterModelList.toMutableList(), callback = object : QuecCallback<QuecPureBtResetModel> {
                    override fun onResult(ret: QuecResult<QuecPureBtResetModel>) {
                        if (cons.isActive) {
                            if (ret.isSuccess) {
                                // The reply data is returned exactly as the service delivered it.
                                cons.resume(ret.data)
                            } else {
                                cons.resumeWithException(QuecError(ret.code, ret.msg))
                            }
                        }
                    }
                })
        }
    }

    /**
     * Writes "name::message" under TAG; for example, log("bind", "ok") logs "bind::ok".
     */
    private fun log(funName: String, msg: String) {
        QLog.i(TAG, "$funName::$msg")
    }
}
