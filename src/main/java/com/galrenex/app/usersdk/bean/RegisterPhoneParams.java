/*
 * Carries the fields of a phone number and password registration request, including the SMS code,
 * locale details and the list of accepted agreements. The class only stores values and does no
 * validation, so every check on phone format, code or password has to happen outside it.
 */
package com.galrenex.app.usersdk.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.io.Serializable;
import java.util.List;

public class RegisterPhoneParams implements Serializable, QuecBaseModel {

    /**
     * pwd : 123456
     * smsCode : 9522
     * internationalCode : +86
     * lang : zh-cn
     * nationality : 中国
     * timezone : Asia/Shanghai
     * agreementList : [{"privacyVersion":"20220222","protocolType":0}]
     */
    private String phone;
    /**
     * Kept exactly as set; nothing here hashes or masks it, and because the class is Serializable
     * and the field is not transient, the value is included in any serialized copy.
     */
    private String pwd;
    private String smsCode;
    private String internationalCode;
    private String lang;
    private String nationality;
    private String timezone;
    /**
     * Null until set; each entry records one agreement, as in the example list in the field
     * comment.
     */
    private List<AgreementList> agreementList;
    /**
     * random and userDomain do not appear in the example payload in the field comment, but are
     * stored and read the same way as the other fields.
     */
    private String random;
    private String userDomain;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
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

    public String getInternationalCode() {
        return internationalCode;
    }

    public void setInternationalCode(String internationalCode) {
        this.internationalCode = internationalCode;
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

    public static final class AgreementList implements QuecBaseModel {
        /**
         * privacyVersion : 20220222
         * protocolType : 0
         */
        private String privacyVersion;
        /**
         * An int, so an entry never given a type reads as 0, the same value as the example type;
         * an unset entry cannot be told apart from type 0.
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
