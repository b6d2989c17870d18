package com.galrenex.sdk.iot.service

import android.app.Application
import com.galrenex.sdk.iot.QuecCloudServiceType
import com.galrenex.sdk.iot.bean.QuecCountryModel
import com.galrenex.sdk.iot.bean.QuecPublicConfig

/**
 * SDK entry point. One of the startWithConfig overloads must run before the country or MCC calls,
 * since those rely on the configuration it stores.
 */
interface IQuecIotSdk {

    /**
     * 写入基础属性参数
     *
     * @param application
     * @param config
     */
    fun startWithConfig(application: Application, config: QuecPublicConfig)

    /**
     * 根据云平台自动配置所有参数
     *
     * @param application
     * @param userDomain        用户域名
     * @param userDomainSecret  用户域名密钥
     * @param cloudServiceType  平台服务
     */
    fun startWithConfig(application: Application,
                        userDomain: String,
                        userDomainSecret: String,
                        cloudServiceType: QuecCloudServiceType)

    /**
     * 设置调试模式
     * @param debugMode        开启/关闭Debug模式
     */
    fun setDebugMode(debugMode: Boolean)

    /**
     * 设置国家码
     *
     * @param countryCode     国家码
     */
    fun setCountryCode(countryCode: String)

    /**
     * 获取当前已完整的国家列表
     */
    fun getCountryData(): List<QuecCountryModel>

}
