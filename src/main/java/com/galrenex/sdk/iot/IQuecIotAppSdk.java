package com.galrenex.sdk.iot;

import android.app.Application;

import com.galrenex.sdk.iot.bean.QuecPublicConfigBean;

/**
 * Legacy entry point; QuecIotAppSdk implements it by forwarding to QuecIotSdk.INSTANCE, except for
 * the config-bean start, which throws.
 */
@Deprecated
public interface IQuecIotAppSdk {



    /**
     * 已不支持，请使用 QuecIotSdk.startWithConfig
     * @param application context
     * @param bean QuecPublicConfigBean类型
     */
    void startWithQuecPublicConfigBean(Application application, QuecPublicConfigBean bean);


    /**
     * 启动SDK
     * @param application context
     * @param userDomain 用户域名
     * @param userDomainSecret 用户域名秘钥
     * @param quecServiceType 地址类型
     */
    void startWithUserDomain(Application application, String userDomain, String userDomainSecret, QuecCloudServiceType quecServiceType);

    /**
     * 开启调试模式
     * @param debug true->debug环境，false->release
     */
    void setDebugMode(Boolean debug);


    /**
     * 设置国家码
     * @param countryCode
     */
    void setCountryCode(String countryCode);
}
