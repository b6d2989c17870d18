/*
 * Keeps the cloud endpoints in public static fields, which any code can reassign. Each service
 * getter builds its address from BASE_BASE_URL on every call, so it always reflects the latest
 * value. The user-domain getters instead delegate to the QuecCommonManager singleton.
 */
package com.galrenex.app.common.tools.utils;

/**
 * Cloud addresses the SDK services read. QuecIotSdk.startWithConfig fills them from the config the
 * app passes at start; every service base is BASE_BASE_URL plus "/v2/<service>".
 */
public class GlobalConfig {
    /**
     * Not final and not volatile; readers see whatever was last assigned.
     */
    public static String BASE_BASE_URL = "";
    public static String WEB_SOCKET = "";
    public static String WEB_SOCKET_V2 = "";
    public static String SAAS_URL = "";
    public static String bootstrapUrl = "";
    public static String bootstrapPath = "";
    public static String bootstrapToken = "";

    /**
     * Plain concatenation with no slash handling: a base ending in "/" gives a double slash before
     * "v2".
     */
    private static String service(String name) {
        return BASE_BASE_URL + "/v2/" + name;
    }

    public static String getBaseUserUrl() { return service("enduser"); }

    public static String getBaseSmsUrl() { return service("sms"); }

    public static String getBaseMobilePushUrl() { return service("mobilepush"); }

    public static String getBaseContentAgreementUrl() { return service("contentagreement"); }

    public static String getBaseBindingUrl() { return service("binding"); }

    public static String getBaseDeviceGroupUrl() { return service("devicegroup"); }

    public static String getBaseGroupDeviceUrl() { return service("groupdevice"); }

    public static String getBaseFamilyUrl() { return service("family"); }

    public static String getBaseCepUrl() { return service("cep"); }

    public static String getBaseCategoryUrl() { return service("category"); }

    public static String getBaseI18nUrl() { return service("i18n"); }

    public static String getBaseQuecHubUrl() { return service("quechub"); }

    public static String getBaseQuecDataStorageUrl() { return service("quecdatastorage"); }

    public static String getBaseQuecOtaUrl() { return service("quecota"); }

    public static String getBaseVoiceUrl() { return service("voice"); }

    /**
     * Both WebSocket getters return their fields as stored, with no "/v2/" suffix.
     */
    public static String getWebSocketUrl() { return WEB_SOCKET; }

    public static String getWebSocketV2Url() { return WEB_SOCKET_V2; }

    /**
     * Looked up from the manager instance on each call rather than cached here.
     */
    public static String getUserDomain() { return QuecCommonManager.getInstance().getUserDomain(); }

    public static String getUserDomainSecret() { return QuecCommonManager.getInstance().getDomainSecret(); }
}
