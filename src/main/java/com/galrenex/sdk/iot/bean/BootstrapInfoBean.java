/*
 * Serializable holder for five server address strings (TCP, PSK, TLS, certificate and report) with
 * plain getters and setters; the fields are package-private, so classes in this package can also
 * read and write them directly.
 */
package com.galrenex.sdk.iot.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.io.Serializable;

public class BootstrapInfoBean implements Serializable, QuecBaseModel {
    /**
     * Each address stays null until it is set, and no format check is done on any of them.
     */
    String tcpAddr;
    String pskAddr;
    String tlsAddr;
    String cerAddr;
    String reportAddr;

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

    public String getReportAddr() {
        return reportAddr;
    }

    public void setReportAddr(String reportAddr) {
        this.reportAddr = reportAddr;
    }
}
