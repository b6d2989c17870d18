/*
 * Per-region endpoint and template-id constants for China, Europe and North America: a bootstrap
 * URL, token and path, a SaaS URL, two websocket endpoints, a cloud API URL, email template ids
 * and message template ids. QuecBootstrapUrl selects the China bootstrap URL as the default.
 */
package com.galrenex.sdk.iot.utils;

public class QuecIotAppSdkConstants {

    /**
     * All three regions share the same bootstrap path, and the China and Europe bootstrap URLs are
     * identical strings.
     */
    public static final String QuecBootstrapUrlChina = "https://bootstrap.vendor.example";
    public static final String QuecBootstrapTokenChina = "YOUR_BOOTSTRAP_TOKEN";
    public static final String QuecBootstrapPathChina = "/v1/bootstrap/mcc/addr";

    public static final String QuecBootstrapUrlEurope = "https://bootstrap.vendor.example";
    public static final String QuecBootstrapTokenEurope = "YOUR_BOOTSTRAP_TOKEN";
    public static final String QuecBootstrapPathEurope = "/v1/bootstrap/mcc/addr";

    public static final String QuecBootstrapUrlNorthAmerica = "https://bootstrap.na-cloud.example";
    public static final String QuecBootstrapTokenNorthAmerica = "YOUR_BOOTSTRAP_TOKEN";
    public static final String QuecBootstrapPathNorthAmerica = "/v1/bootstrap/mcc/addr";

    /**
     * CHINA
     */
    public static final String QuecSaasUrlChina = "https://saas.platform.example/";

    /**
     * The v2 websocket endpoints name port 8443 explicitly, while the v1 endpoints use the default
     * wss port.
     */
    public static final String QuecWebsocketServiceV2China = "wss://south.cn-cloud.example:8443/ws/v2";

    public static final String QuecWebsocketServiceChina = "wss://ws.vendor.example/ws/v1";

    public static final String QuecCloudServiceChina = "https://api.cn-cloud.example";

    // Email Message or Call Service
    public static final String QuecEmailChinaRegisterEtid = "C1";
    /**
     * Register and this id share the value C1, and Europe and North America repeat the pattern
     * with E1 and U1; the constants stay independent, so changing one leaves the other as it is.
     */
    public static final String QuecEmailChinaEaid = "C1";
    public static final String QuecEmailChinaResetPswEtid = "C2";
    public static final String QuecEmailChinaCancelEtid = "C5";

    // message
    public static final String QuecMessageCommonSsid = "C1";
    public static final String QuecMessageChinaResetPswStid = "C1";
    public static final String QuecMessageChinaLoginStid = "C2";
    public static final String QuecMessageChinaRegisterStid = "C3";
    public static final String QuecMessageChinaCancelStid = "C7";


    /**
     * EUROPE
     */
    public static final String QuecSaasUrlEurope = "https://saas-eu.platform.example/";

    public static final String QuecWebsocketServiceV2Europe = "wss://south.eu-cloud.example:8443/ws/v2";

    public static final String QuecWebsocketServiceEurope = "wss://ws.eu-cloud.example/ws/v1";

    public static final String QuecCloudServiceEurope = "https://api.eu-cloud.example";
    // create Email Message
    public static final String QuecEmailInternationalRegisterEtid = "E1";

    public static final String QuecEmailInternationalEaid = "E1";

    public static final String QuecEmailInternationalResetPswEtid = "E2";

    public static final String QuecEmailInternationalCancelEtid = "E5";

    // message
    public static final String QuecMessageInternationalResetPswStid = "C4";
    public static final String QuecMessageInternationalLoginStid = "C5";
    public static final String QuecMessageInternationalRegisterStid = "C6";
    public static final String QuecMessageInternationalCancelStid = "C8";


    /**
     * NORTH AMERICA
     */
    public static final String QuecSaasUrlNorthAmerica = "https://saas.na-cloud.example/";

    public static final String QuecWebsocketServiceV2NorthAmerica = "wss://south.na-cloud.example:8443/ws/v2";

    public static final String QuecWebsocketServiceNorthAmerica = "wss://ws.us-cloud.example/ws/v1";

    public static final String QuecCloudServiceNorthAmerica = "https://api.us-cloud.example";

    // message
    public static final String QuecMessageNorthAmericaRegisterStid = "U4";
    public static final String QuecMessageNorthAmericaResetPswStid = "U6";
    public static final String QuecMessageNorthAmericaLoginStid = "U5";
    public static final String QuecMessageNorthAmericaCancelStid = "U8";


    // create Email Message
    public static final String QuecEmailNorthAmericaRegisterEtid = "U1";
    public static final String QuecEmailNorthAmericaEaid = "U1";
    public static final String QuecEmailNorthAmericaResetPswEtid = "U2";
    public static final String QuecEmailNorthAmericaCancelEtid = "U5";


    /**
     * A compile-time constant, so Java inlines its value into callers, and changing the default
     * requires recompiling them.
     */
    public static final String QuecBootstrapUrl = QuecBootstrapUrlChina;

}
