/*
 * Serializable configuration object carrying a user domain and its secret, a base URL, a websocket
 * URL, an MCC and four connection addresses. All nine values are supplied together through the
 * single constructor, and each can then be changed through its own setter. toString renders them
 * as name:value lines.
 */
package com.galrenex.sdk.iot.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.io.Serializable;

public class QuecPublicConfigBean implements Serializable, QuecBaseModel {
    private String userDomain;
    private String userDomainSecret;
    private String baseUrl;
    private String websocketV2Url;
    /**
     * Held as a String next to the addresses; QuecCountryModel has a field with the same name.
     */
    private String mcc;
    /**
     * tcpAddr, pskAddr, tlsAddr and cerAddr match the same-named fields of BootstrapInfoBean, but
     * nothing here copies values between the two classes.
     */
    private String tcpAddr;
    private String pskAddr;
    private String tlsAddr;
    private String cerAddr;

    /**
     * There is no no-arg constructor, so every instance needs all nine values in this positional
     * order; swapping two adjacent String arguments still compiles.
     */
    public QuecPublicConfigBean(String userDomain, String userDomainSecret, String baseUrl, String websocketV2Url, String mcc, String tcpAddr, String pskAddr, String tlsAddr, String cerAddr) {
        this.userDomain = userDomain;
        this.userDomainSecret = userDomainSecret;
        this.baseUrl = baseUrl;
        this.websocketV2Url = websocketV2Url;
        this.mcc = mcc;
        this.tcpAddr = tcpAddr;
        this.pskAddr = pskAddr;
        this.tlsAddr = tlsAddr;
        this.cerAddr = cerAddr;
    }

    public String getUserDomain() {
        return userDomain;
    }

    public void setUserDomain(String userDomain) {
        this.userDomain = userDomain;
    }

    public String getUserDomainSecret() {
        return userDomainSecret;
    }

    public void setUserDomainSecret(String userDomainSecret) {
        this.userDomainSecret = userDomainSecret;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getWebsocketV2Url() {
        return websocketV2Url;
    }

    public void setWebsocketV2Url(String websocketV2Url) {
        this.websocketV2Url = websocketV2Url;
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getTcpAddr() {
        return tcpAddr;
    }

    public void setTcpAddr(String tcpAddr) {
        this.tcpAddr = tcpAddr;
    }

    public String getPskAddr() {
        return pskAddr;
    }

    public void setPskAddr(String pskAddr) {
        this.pskAddr = pskAddr;
    }

    public String getTlsAddr() {
        return tlsAddr;
    }

    public void setTlsAddr(String tlsAddr) {
        this.tlsAddr = tlsAddr;
    }

    public String getCerAddr() {
        return cerAddr;
    }

    public void setCerAddr(String cerAddr) {
        this.cerAddr = cerAddr;
    }

    @Override
    public String toString() {
        // Emits nine name:value lines in field order, each ending with a newline, so the result
        // always ends with a trailing newline; a null field prints as the literal null, for
        // example mcc:null.
        return "userDomain:" + userDomain + "\n" +
                "userDomainSecret:" + userDomainSecret + "\n" +
                "baseUrl:" + baseUrl + "\n" +
                "websocketV2Url:" + websocketV2Url + "\n" +
                "mcc:" + mcc + "\n" +
                "tcpAddr:" + tcpAddr + "\n" +
                "pskAddr:" + pskAddr + "\n" +
                "tlsAddr:" + tlsAddr + "\n" +
                "cerAddr:" + cerAddr + "\n";

    }
}
