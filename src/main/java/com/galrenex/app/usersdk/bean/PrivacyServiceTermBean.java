/*
 * Carries one privacy or service terms record: an update remark, a version string, publish times
 * and links to HTML and PDF copies of the text, exposed only through getters and setters.
 */
package com.galrenex.app.usersdk.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

/**
 * Implements QuecBaseModel but not Serializable, unlike the other beans in this package, so it
 * cannot go through Java serialization as it stands.
 */
public class PrivacyServiceTermBean implements QuecBaseModel {

    private String updateRemark;
    /**
     * The Cn and En fields hold language-specific links while htmlFileUrl and pdfFileUrl carry no
     * language tag; no method here chooses among them, so the caller decides which link to use.
     */
    private String htmlCnFileUrl;
    private String htmlEnFileUrl;
    private String pdfCnFileUrl;
    private String pdfEnFileUrl;
    private String htmlFileUrl;
    private String pdfFileUrl;
    private String version;
    /**
     * A boxed Long, so it is null when absent, and unboxing it into a long without a null check
     * throws NullPointerException.
     */
    private Long pushTime;
    private String time;

    public String getUpdateRemark() {
        return updateRemark;
    }

    public void setUpdateRemark(String updateRemark) {
        this.updateRemark = updateRemark;
    }

    public String getHtmlCnFileUrl() {
        return htmlCnFileUrl;
    }

    public void setHtmlCnFileUrl(String htmlCnFileUrl) {
        this.htmlCnFileUrl = htmlCnFileUrl;
    }

    public String getHtmlEnFileUrl() {
        return htmlEnFileUrl;
    }

    public void setHtmlEnFileUrl(String htmlEnFileUrl) {
        this.htmlEnFileUrl = htmlEnFileUrl;
    }

    public String getPdfCnFileUrl() {
        return pdfCnFileUrl;
    }

    public void setPdfCnFileUrl(String pdfCnFileUrl) {
        this.pdfCnFileUrl = pdfCnFileUrl;
    }

    public String getPdfEnFileUrl() {
        return pdfEnFileUrl;
    }

    public void setPdfEnFileUrl(String pdfEnFileUrl) {
        this.pdfEnFileUrl = pdfEnFileUrl;
    }

    public String getHtmlFileUrl() {
        return htmlFileUrl;
    }

    public void setHtmlFileUrl(String htmlFileUrl) {
        this.htmlFileUrl = htmlFileUrl;
    }

    public String getPdfFileUrl() {
        return pdfFileUrl;
    }

    public void setPdfFileUrl(String pdfFileUrl) {
        this.pdfFileUrl = pdfFileUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Long getPushTime() {
        return pushTime;
    }

    public void setPushTime(Long pushTime) {
        this.pushTime = pushTime;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }


}
