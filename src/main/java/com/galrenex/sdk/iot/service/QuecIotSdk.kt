/*
 * Holds process-wide SDK setup in a singleton. Both startWithConfig entry points first run the
 * one-time initSdk. They then pass service URLs, bootstrap settings, user-domain credentials and a
 * fixed set of id codes to setConfigInfo, which writes them into GlobalConfig, QuecCommonManager
 * and QuecSdkConfig. The config-object path can store connection addresses in MMKV under
 * QUEC_MQ_RE_STR and blank out bootstrap, and for any null URL it falls back to the values the
 * China branch uses. setCountryCode resolves an mcc from the country list and serviceType, saves
 * it, and asks the bootstrap service to refresh the stored addresses.
 */
package com.galrenex.sdk.iot.service

import android.app.Application
import android.content.Context
import com.galrenex.app.blesdk.utils.QuecBleServiceManager
import com.galrenex.app.common.tools.utils.GlobalConfig
import com.galrenex.app.common.tools.utils.QuecCommonManager
import com.galrenex.app.common.tools.utils.UserModulePreferences
import com.galrenex.app.device.utils.QuecDeviceServiceManager
import com.galrenex.app.quecnetwork.QuecNetWorkManager
import com.galrenex.app.quecnetwork.httpservice.IHttpCallBack
import com.galrenex.app.usersdk.service.QuecUserService
import com.galrenex.app.usersdk.userservice.IUserService
import com.galrenex.app.usersdk.utils.UserServiceFactory
import com.galrenex.app.websocket.utils.DeviceModulePreferences
import com.galrenex.basic.common.base.QuecBaseApp
import com.galrenex.basic.common.utils.QuecGsonUtil
import com.galrenex.basic.common.utils.QuecNetworkUtil
import com.galrenex.basic.common.utils.QuecThreadUtil
import com.galrenex.basic.queclog.QLog
import com.galrenex.basic.queclog.QLogManager
import com.galrenex.basic.quecmmkv.MmkvManager
import com.galrenex.sdk.QuecSdkConfig.QuecSdkConfig
import com.galrenex.sdk.iot.QuecCloudServiceType
import com.galrenex.sdk.iot.bean.BootstrapInfoBean
import com.galrenex.sdk.iot.bean.QuecCountryModel
import com.galrenex.sdk.iot.bean.QuecPublicConfig
import com.galrenex.sdk.iot.utils.CountryListManager

object QuecIotSdk: IQuecIotSdk{

    /**
     * MMKV key for the address JSON, written both by startWithConfig(config) and by the success
     * path of getBootStrapInfoWithMcc, so whichever writes last wins.
     */
    private const val QUEC_MQ_RE_STR = "QUEC_MQ_RE_STR"

    private const val TAG = "QuecIotSdk"

    /**
     * Starts as China and is changed only by the region overload of startWithConfig.
     * setCountryCode reads it to pick its fallback mcc.
     */
    private var serviceType: QuecCloudServiceType = QuecCloudServiceType.QuecCloudServiceTypeChina

    /**
     * Set on the first initSdk call, so later calls skip module initialisation.
     */
    private var isInit: Boolean = false

    /**
     * Initialises modules, then applies the config, using a default for each field that is null.
     */
    override fun startWithConfig(application: Application, config: QuecPublicConfig) {
        initSdk(application)
        // The bootstrap values are copied into locals because they get blanked when all direct
        // addresses are given.
        var bootstrapPath: String? = config.bootstrapPath
        var bootstrapToken: String? = config.bootstrapToken
        var bootstrapUrl: String? = config.bootstrapUrl
        // 配置中已给出全部接入地址时，直接保存并不再走 bootstrap 查询
        if (!config.tcpAddr.isNullOrEmpty() &&
            !config.tlsAddr.isNullOrEmpty() &&
            !config.pskAddr.isNullOrEmpty() &&
            !config.cerAddr.isNullOrEmpty() &&
            !config.reportAddr.isNullOrEmpty()) {
            // Example: with all five addresses non-empty, they are saved as JSON and the three
            // bootstrap locals become "". The ?: defaults below then do not apply, since only null
            // triggers them.
            val bootstrapInfo = BootstrapInfoBean()
            bootstrapInfo.tcpAddr = config.tcpAddr
            bootstrapInfo.tlsAddr = config.tlsAddr
            bootstrapInfo.pskAddr = config.pskAddr
            bootstrapInfo.cerAddr = config.cerAddr
            bootstrapInfo.reportAddr = config.reportAddr
            val mqReStr: String = QuecGsonUtil.gsonString(bootstrapInfo)
            MmkvManager.getInstance().put(QUEC_MQ_RE_STR, mqReStr)
            QLog.i(TAG, "set bootstrap info: $mqReStr")
            bootstrapPath = ""
            bootstrapToken = ""
            bootstrapUrl = ""
        }
        // A null mcc is saved as an empty string. Unlike setCountryCode, no bootstrap lookup is
        // made here.
        setMcc(config.mcc ?: "")
        // Null URLs and bootstrap values fall back to the same values the China branch of the
        // region overload passes. The credentials come straight from the config, and the trailing
        // id codes are fixed for this path.
        setConfigInfo(
            config.baseUrl ?: "https://api-cn.cloud.example",
            config.webSocketUrl ?: "wss://ws-cn.cloud.example/ws/v1",
            config.webSocketV2Url ?: "wss://south-cn.cloud.example:8443/ws/v2",
            config.sassUrl ?: "https://saas-cn.cloud.example/",
            bootstrapPath ?: "/v1/bootstrap/mcc/addr",
            bootstrapToken ?: "BOOTSTRAP_TOKEN_PLACEHOLDER",
            bootstrapUrl ?: "https://bootstrap.cloud.example",
            config.userDomain,
            config.userDomainSecret,
            "C1",
            "C1",
            "C2",
            "C3",
            "C7",
            "C1",
            "C2",
            "C1",
            "C5"
        )
    }

    /**
     * Initialises modules, records the region for setCountryCode, and picks that region's URL set
     * and id codes. No mcc is stored here.
     */
    override fun startWithConfig(
        application: Application,
        userDomain: String,
        userDomainSecret: String,
        cloudServiceType: QuecCloudServiceType
    ) {
        initSdk(application)
        serviceType = cloudServiceType
        // The region's value is handed to QuecCommonManager before any URLs are configured.
        QuecCommonManager.getInstance().configServiceType(cloudServiceType.value)
        // The branches match the three values that setCountryCode's exhaustive when also lists, so
        // a new region needs a branch in both places.
        when (cloudServiceType) {
            QuecCloudServiceType.QuecCloudServiceTypeChina -> {
                setConfigInfo(
                    "https://api-cn.cloud.example",
                    "wss://ws-cn.cloud.example/ws/v1",
                    "wss://south-cn.cloud.example:8443/ws/v2",
                    "https://saas-cn.cloud.example/",
                    "/v1/bootstrap/mcc/addr",
                    "BOOTSTRAP_TOKEN_PLACEHOLDER",
                    "https://bootstrap.cloud.example",
                    userDomain,
                    userDomainSecret,
                    "C1",
                    "C1",
                    "C2",
                    "C3",
                    "C7",
                    "C1",
                    "C2",
                    "C1",
                    "C5"
                )
            }

            QuecCloudServiceType.QuecCloudServiceTypeEurope -> {
                setConfigInfo(
                    "https://api-eu.cloud.example",
                    "wss://ws-eu.cloud.example/ws/v1",
                    "wss://south-eu.cloud.example:8443/ws/v2",
                    "https://saas-eu.cloud.example/",
                    "/v1/bootstrap/mcc/addr",
                    "BOOTSTRAP_TOKEN_PLACEHOLDER",
                    "https://bootstrap.cloud.example",
                    userDomain,
                    userDomainSecret,
                    "C1",
                    "C4",
                    "C5",
                    "C6",
                    "C8",
                    "E1",
                    "E1",
                    "E2",
                    "E5"
                )
            }

            // North America differs from the other two regions in its bootstrap host as well as in
            // its URLs.
            QuecCloudServiceType.QuecCloudServiceTypeNorthAmerica -> {
                setConfigInfo(
                    "https://api-na.cloud.example",
                    "wss://ws-na.cloud.example/ws/v1",
                    "wss://south-na.cloud.example:8443/ws/v2",
                    "https://saas-na.cloud.example/",
                    "/v1/bootstrap/mcc/addr",
                    "BOOTSTRAP_TOKEN_PLACEHOLDER",
                    "https://bootstrap-na.cloud.example",
                    userDomain,
                    userDomainSecret,
                    "C1",
                    "U6",
                    "U5",
                    "U4",
                    "U8",
                    "U1",
                    "U1",
                    "U2",
                    "U5"
                )
            }
        }
    }

    /**
     * Only console logging is toggled; nothing else changes with debug mode.
     */
    override fun setDebugMode(debugMode: Boolean) {
        QLogManager.setConsoleOpen(debugMode)
    }

    /**
     * Normalises the code, finds its mcc, stores it and starts an address lookup. The method
     * returns without waiting for the lookup result.
     */
    override fun setCountryCode(countryCode: String) {
        // Example: "86" and "+86" both become "+86" before matching against internationalCode.
        val internationalCode = if (countryCode.startsWith("+")) countryCode else "+".plus(countryCode)
        // The first matching row wins. If no row matches, the region default below is used.
        val countryRow = getCountryData().firstOrNull { it.internationalCode == internationalCode }
        // serviceType is still China here unless the region overload of startWithConfig ran
        // earlier.
        val defaultMcc = when (serviceType) {
            QuecCloudServiceType.QuecCloudServiceTypeChina -> "460"
            QuecCloudServiceType.QuecCloudServiceTypeEurope -> "262"
            QuecCloudServiceType.QuecCloudServiceTypeNorthAmerica -> "310"
        }
        var mcc: String = defaultMcc
        if (countryRow != null) {
            mcc = countryRow.mcc
        }
        setMcc(mcc)
        // The stored addresses change only if the service answers with a success code.
        getBootStrapInfoWithMcc(mcc)
    }

    /**
     * Returns CountryListManager's list as it stands.
     */
    override fun getCountryData(): List<QuecCountryModel> {
        return CountryListManager.countryList
    }

    // 初始化sdk
    private fun initSdk(context: Application) {
        // Module initialisation happens only on the first call from either startWithConfig
        // overload. The application passed on later calls is ignored.
        if (isInit) {
            return
        }
        isInit = true
        // 全局配置初始化
        QuecBaseApp.setContext(context)
        // mmkv 初始化
        MmkvManager.getInstance().init(context)
        // ble 初始化
        QuecBleServiceManager.getInstance().init(context)
        // 用户模块初始化
        UserModulePreferences.init(context)
        // network 初始化
        QuecNetWorkManager.getInstance().init(context)
        // 设备模块初始化
        DeviceModulePreferences.init(context)
        // 设备服务初始化
        QuecDeviceServiceManager.getInstance().init(context)
        // The network check goes through QuecThreadUtil.Wait with 2000, and its result is cached
        // in MMKV under "isOnline". MMKV was initialised above before this call.
        QuecThreadUtil.Wait(2000) {
            QuecNetworkUtil.getCurrentNetworkStatus(object :
                QuecNetworkUtil.OnNetWorkCallback {
                override fun onResult(isOnline: Boolean) {
                    MmkvManager.getInstance().put("isOnline", isOnline)
                }
            }, context)
        }
    }

    /**
     * Writes the URLs and domain settings into both GlobalConfig and QuecSdkConfig so that both
     * hold the same values. QuecUserService.initData runs only after every value is set.
     */
    private fun setConfigInfo(baseUrl: String,
        webSocketUrl: String,
        webSocketV2Url: String,
        saasUrl: String,
        bootstrapPath: String,
        bootstrapToken: String,
        bootstrapUrl: String,
        userDomain: String,
        userDomainSecret: String,
        ssid: String,
        resetPswStid: String,
        loginStid: String,
        registerStid: String,
        cancelStid: String,
        eaid: String,
        resetPswEtid: String,
        registerEtid: String,
        cancelEtid: String
    ) {
        // bootstrapToken and userDomainSecret are passed in but left out of this log line.
        QLog.i(TAG, "setConfigInfo " +
                        "baseUrl:" + baseUrl + " , " +
                        "webSocketUrl:" + webSocketUrl + " , " +
                        "webSocketV2Url:" + webSocketV2Url + " , " +
                        "saasUrl:" + saasUrl + " , " +
                        "bootstrapPath:" + bootstrapPath + " , " +
                        "bootstrapUrl:" + bootstrapUrl + " , " +
                        "userDomain:" + userDomain
        )
        GlobalConfig.BASE_BASE_URL = baseUrl
        GlobalConfig.WEB_SOCKET = webSocketUrl
        GlobalConfig.WEB_SOCKET_V2 = webSocketV2Url
        GlobalConfig.SAAS_URL = saasUrl

        GlobalConfig.bootstrapPath = bootstrapPath
        GlobalConfig.bootstrapToken = bootstrapToken
        GlobalConfig.bootstrapUrl = bootstrapUrl

        QuecCommonManager.getInstance().configDomainSecret(userDomainSecret)
        QuecCommonManager.getInstance().configUserDomain(userDomain)

        QuecSdkConfig.getInstance().setQuecBaseUrl(baseUrl)
        QuecSdkConfig.getInstance().setQuecWebSocketUrl(webSocketUrl)
        QuecSdkConfig.getInstance().setQuecWebSocketV2Url(webSocketV2Url)
        QuecSdkConfig.getInstance().setQuecSaasUrl(saasUrl)
        QuecSdkConfig.getInstance().setUserDomain(userDomain)
        QuecSdkConfig.getInstance().setUserDomainSecret(userDomainSecret)
        QuecSdkConfig.getInstance().setQuecSsid(ssid)
        QuecSdkConfig.getInstance().setQuecStidResetPassword(resetPswStid)
        QuecSdkConfig.getInstance().setQuecStidLogin(loginStid)
        QuecSdkConfig.getInstance().setQuecStidRegister(registerStid)
        QuecSdkConfig.getInstance().setQuecAccountCancellation(cancelStid)
        QuecSdkConfig.getInstance().setQuecEaid(eaid)
        QuecSdkConfig.getInstance().setQuecEtidResetPassword(resetPswEtid)
        QuecSdkConfig.getInstance().setQuecEtidRegister(registerEtid)
        QuecSdkConfig.getInstance().setQuecEtidDeleteAccouont(cancelEtid)
        QuecUserService.initData()
    }

    /**
     * On a success code, the data part is saved as JSON under QUEC_MQ_RE_STR, replacing any
     * earlier value. A failed request or a parse exception is only logged, so the previous stored
     * value stays.
     */
    private fun getBootStrapInfoWithMcc(mcc: String) {
        UserServiceFactory.getInstance().getService(IUserService::class.java)
            .getDeviceMQUrlByMcc(mcc, object : IHttpCallBack {
                override fun onSuccess(result: String) {
                    try {
                        val bootstrapInfo = QuecGsonUtil.getResult(result, BootstrapInfoBean::class.java)
                        if (bootstrapInfo.successCode()) {
                            val mqReStr: String = QuecGsonUtil.gsonString(bootstrapInfo.data)
                            MmkvManager.getInstance().put(QUEC_MQ_RE_STR, mqReStr)
                        }
                    } catch (e: Exception) {
                        QLog.e("Quec_Login_getMqttUrlByMac", e.message)
                    }
                }

                override fun onFail(error: Throwable) {
                    QLog.e("Quec_Login_getMqttUrlByMac", error.toString())
                }

            })
    }

    /**
     * Saved under QUEC_LOGIN_COUNTRY_MCC as given, including an empty string.
     */
    private fun setMcc(mcc: String) {
        QLog.i(TAG, "setMcc: $mcc")
        MmkvManager.getInstance().put("QUEC_LOGIN_COUNTRY_MCC", mcc)
    }
}
