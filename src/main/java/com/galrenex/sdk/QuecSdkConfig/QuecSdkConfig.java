/*
 * Holds the SDK's runtime settings as one lazily created, mutable singleton: domain credentials,
 * gateway and websocket endpoints, and string template ids grouped under domestic and
 * international rules. Every field starts from a literal value and can be replaced through its
 * setter; nothing validates or persists the values, so changes last only for the running process.
 * The REST endpoint helpers append a fixed path to quecBaseUrl each time they are called, so
 * calling setQuecBaseUrl redirects every later URL built from them while strings built earlier
 * keep the old host.
 */
package com.galrenex.sdk.QuecSdkConfig;

public class QuecSdkConfig {
    /**
     * Created on the first getInstance call; the constructor is private so all callers share this
     * one object.
     */
    private static QuecSdkConfig instance = null;
    /**
     * userDomain and userDomainSecret are returned exactly as set; the class never checks whether
     * they still hold their initial text.
     */
    private String userDomain = "YOUR_USER_DOMAIN";
    private String userDomainSecret = "YOUR_USER_DOMAIN_SECRET";
    private String quecBaseUrl = "https://iot-gateway.galrenex.com";
    /**
     * Both websocket endpoints are separate fields and neither is derived from quecBaseUrl, so
     * changing the gateway host leaves them where they were.
     */
    private String quecWebSocketUrl = "wss://iot-ws.galrenex.com/ws/v1";
//国内规则
    //ssid
    private String quecSsid = "C1";

    /**
     * Starts with the same text as quecSsid, but the two fields are independent and setting one
     * leaves the other unchanged.
     */
    private String quecEaid = "C1";

    //注册模板
    private String quecEtidRegister = "C1";
    //忘记密码模板id
    private String quecEtidResetPassword = "C2";
    //关联邮箱模板
    private String quecEtidAssociatedMailbox = "C3";
    //解绑邮箱模板
    private String quecEtidDeleteAssociatedMailbox = "C4";
    //删除账户模板
    private String quecEtidDeleteAccouont = "C5";

    //注册模板
    private String quecStidRegister = "C3";
    //注册英文模板
    private String quecStidRegisterEn = "C4";
    //登录验证码模板
    private String quecStidLogin = "C2";
    //登录验证码模板英文
    private String quecStidLoginEn = "C5";
    //忘记密码短信模板
    private String quecStidResetPassword = "C1";
    //忘记密码短信模板英文
    private String quecStidResetPasswordEn = "C6";
    //账号注销短信模板 中文
    private String quecAccountCancellation = "C7";
    /**
     * Paired with quecAccountCancellation above: the Chinese and English variants are separate
     * fields, so a caller choosing by language must read the matching getter.
     */
    private String quecAccountCancellationEn = "C8";
//国际规则
    private String quecEtidIntl = "E1";
    //注册模板
    private String quecEtidRegisterIntl = "E1";
    //忘记密码模板id
    private String quecEtidResetPasswordIntl = "E2";
    //删除账户模板
    private String quecEtidDeleteAccouontIntl = "E5";

    private String quecWebSocketV2Url = "wss://iot-south.quectelcn.com:8443/ws/v2";

    /**
     * Not combined with any path in this class; returned exactly as last set.
     */
    private String quecSaasUrl = "";

    private QuecSdkConfig() {
    }

    /**
     * Checked again under the class lock so concurrent first calls construct only one instance.
     */
    public static QuecSdkConfig getInstance() {
        if (instance == null) {
            synchronized (QuecSdkConfig.class) {
                if (instance == null) {
                    instance = new QuecSdkConfig();
                }
            }
        }
        return instance;
    }

    public String getUserDomain() {
        return userDomain;
    }

    /**
     * Setters overwrite without checks, so null or blank values are accepted and later handed back
     * unchanged by the getters.
     */
    public void setUserDomain(String userDomain) {
        this.userDomain = userDomain;
    }

    public String getUserDomainSecret() {
        return userDomainSecret;
    }

    public void setUserDomainSecret(String userDomainSecret) {
        this.userDomainSecret = userDomainSecret;
    }

    public String getQuecBaseUrl() {
        return quecBaseUrl;
    }

    /**
     * Affects all five getBase*Url helpers from their next call on, since they read this field
     * each time.
     */
    public void setQuecBaseUrl(String quecBaseUrl) {
        this.quecBaseUrl = quecBaseUrl;
    }

    public String getQuecWebSocketUrl() {
        return quecWebSocketUrl;
    }

    public void setQuecWebSocketUrl(String quecWebSocketUrl) {
        this.quecWebSocketUrl = quecWebSocketUrl;
    }

    public String getQuecWebSocketV2Url() {
        return quecWebSocketV2Url;
    }

    public void setQuecWebSocketV2Url(String quecWebSocketV2Url) {
        this.quecWebSocketV2Url = quecWebSocketV2Url;
    }

    public void setQuecSaasUrl(String quecSaasUrl) {
        this.quecSaasUrl = quecSaasUrl;
    }

    public String getQuecSaasUrl() {
        return quecSaasUrl;
    }

    public String getQuecEaid() {
        return quecEaid;
    }

    public void setQuecEaid(String quecEaid) {
        this.quecEaid = quecEaid;
    }

    public String getQuecEtidRegister() {
        return quecEtidRegister;
    }

    public void setQuecEtidRegister(String quecEtidRegister) {
        this.quecEtidRegister = quecEtidRegister;
    }

    public String getQuecEtidResetPassword() {
        return quecEtidResetPassword;
    }

    public void setQuecEtidResetPassword(String quecEtidResetPassword) {
        this.quecEtidResetPassword = quecEtidResetPassword;
    }

    public String getQuecEtidAssociatedMailbox() {
        return quecEtidAssociatedMailbox;
    }

    public void setQuecEtidAssociatedMailbox(String quecEtidAssociatedMailbox) {
        this.quecEtidAssociatedMailbox = quecEtidAssociatedMailbox;
    }

    public String getQuecEtidDeleteAssociatedMailbox() {
        return quecEtidDeleteAssociatedMailbox;
    }

    public void setQuecEtidDeleteAssociatedMailbox(String quecEtidDeleteAssociatedMailbox) {
        this.quecEtidDeleteAssociatedMailbox = quecEtidDeleteAssociatedMailbox;
    }

    public String getQuecEtidDeleteAccouont() {
        return quecEtidDeleteAccouont;
    }

    public void setQuecEtidDeleteAccouont(String quecEtidDeleteAccouont) {
        this.quecEtidDeleteAccouont = quecEtidDeleteAccouont;
    }

    public String getQuecSsid() {
        return quecSsid;
    }

    public void setQuecSsid(String quecSsid) {
        this.quecSsid = quecSsid;
    }

    public String getQuecStidRegister() {
        return quecStidRegister;
    }

    public void setQuecStidRegister(String quecStidRegister) {
        this.quecStidRegister = quecStidRegister;
    }

    public String getQuecStidRegisterEn() {
        return quecStidRegisterEn;
    }

    public void setQuecStidRegisterEn(String quecStidRegisterEn) {
        this.quecStidRegisterEn = quecStidRegisterEn;
    }

    public String getQuecStidLogin() {
        return quecStidLogin;
    }

    public void setQuecStidLogin(String quecStidLogin) {
        this.quecStidLogin = quecStidLogin;
    }

    public String getQuecStidLoginEn() {
        return quecStidLoginEn;
    }

    public void setQuecStidLoginEn(String quecStidLoginEn) {
        this.quecStidLoginEn = quecStidLoginEn;
    }

    public String getQuecStidResetPassword() {
        return quecStidResetPassword;
    }

    public void setQuecStidResetPassword(String quecStidResetPassword) {
        this.quecStidResetPassword = quecStidResetPassword;
    }

    public String getQuecStidResetPasswordEn() {
        return quecStidResetPasswordEn;
    }

    public void setQuecStidResetPasswordEn(String quecStidResetPasswordEn) {
        this.quecStidResetPasswordEn = quecStidResetPasswordEn;
    }

    public String getQuecAccountCancellation() {
        return quecAccountCancellation;
    }

    public void setQuecAccountCancellation(String quecAccountCancellation) {
        this.quecAccountCancellation = quecAccountCancellation;
    }

    public String getQuecAccountCancellationEn() {
        return quecAccountCancellationEn;
    }

    public void setQuecAccountCancellationEn(String quecAccountCancellationEn) {
        this.quecAccountCancellationEn = quecAccountCancellationEn;
    }

    public String getQuecEtidIntl() {
        return quecEtidIntl;
    }

    public void setQuecEtidIntl(String quecEtidIntl) {
        this.quecEtidIntl = quecEtidIntl;
    }

    public String getQuecEtidRegisterIntl() {
        return quecEtidRegisterIntl;
    }

    public void setQuecEtidRegisterIntl(String quecEtidRegisterIntl) {
        this.quecEtidRegisterIntl = quecEtidRegisterIntl;
    }

    public String getQuecEtidResetPasswordIntl() {
        return quecEtidResetPasswordIntl;
    }

    public void setQuecEtidResetPasswordIntl(String quecEtidResetPasswordIntl) {
        this.quecEtidResetPasswordIntl = quecEtidResetPasswordIntl;
    }

    public String getQuecEtidDeleteAccouontIntl() {
        return quecEtidDeleteAccouontIntl;
    }

    public void setQuecEtidDeleteAccouontIntl(String quecEtidDeleteAccouontIntl) {
        this.quecEtidDeleteAccouontIntl = quecEtidDeleteAccouontIntl;
    }

    public String getBaseUserUrl() {
        return getQuecBaseUrl() + "/v2/enduser";
    }

    public String getBaseSmsUrl() {
        return getQuecBaseUrl() + "/v2/sms";
    }

    public String getBaseBindingUrl() {
        return getQuecBaseUrl() + "/v2/binding";
    }

    public String getBaseDeviceGroupUrl() {
        return getQuecBaseUrl() + "/v2/devicegroup";
    }


    /**
     * Like the other helpers, this builds a new string on every call rather than caching one, so
     * it always reflects the current base.
     */
    public String getBaseMsgUrl() {
        return getQuecBaseUrl() + "/v2/msg";
    }
}
