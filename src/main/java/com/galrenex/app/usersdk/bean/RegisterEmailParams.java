/*
 * A mutable bean: each field has a plain getter and setter with no checks, so unset fields stay
 * null and every string is kept exactly as given. agreementList holds nested AgreementList
 * entries, each pairing a privacyVersion string with an int protocolType.
 */
package com.galrenex.app.usersdk.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * Request body for email-and-password registration, sent as JSON.
 */
public class RegisterEmailParams implements Serializable, QuecBaseModel {
    private String code;
    private String pwd;
    private String email;
    private String random;
    private String userDomain;
    private String lang;
    private String nationality;
    private String timezone;
    /**
     * Null until setAgreementList is called; the caller's list is kept by reference, so later
     * changes to that list still show in this object and in what getAgreementList returns.
     */
    private List<AgreementList> agreementList;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRandom() {
        return random;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    public String getUserDomain() {
        return userDomain;
    }

    public void setUserDomain(String userDomain) {
        this.userDomain = userDomain;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public List<AgreementList> getAgreementList() {
        return agreementList;
    }

    public void setAgreementList(List<AgreementList> agreementList) {
        this.agreementList = agreementList;
    }

    /**
     * Static, so entries can be built without a RegisterEmailParams instance, and final, so it
     * cannot be subclassed.
     */
    public static final class AgreementList implements QuecBaseModel {
        /**
         * privacyVersion : 20220222
         * protocolType : 0
         */
        private String privacyVersion;
        /**
         * A primitive int, so an unset protocolType reads as 0, the same as the sample value.
         * Omission cannot be told apart from type 0.
         */
        private int protocolType;

        public String getPrivacyVersion() {
            return privacyVersion;
        }

        public void setPrivacyVersion(String privacyVersion) {
            this.privacyVersion = privacyVersion;
        }

        public int getProtocolType() {
            return protocolType;
        }

        public void setProtocolType(int protocolType) {
            this.protocolType = protocolType;
        }
    }
}
