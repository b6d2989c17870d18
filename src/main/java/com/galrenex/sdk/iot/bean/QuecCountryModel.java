/*
 * Serializable country record that holds an int id and eight string fields, each exposed through a
 * plain getter and setter with no validation or derived values.
 */
package com.galrenex.sdk.iot.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.io.Serializable;

/**
 * POJO CountryModel
 */
public class QuecCountryModel implements Serializable, QuecBaseModel {
    /**
     * Defaults to 0 when it is never set, so an id of 0 cannot be told apart from an unset one.
     */
    private int id;
    private String config;
    private String internationalCode;
    private String val;
    private String iso;
    private String en;
    /**
     * einitials and initials are independent fields; setting one does not update the other.
     */
    private String einitials;
    private String initials;
    private String mcc;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
    /**
     * Returns whatever was last set, or null if the field was never assigned; every string getter
     * here behaves the same way.
     */
    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }


    public String getInternationalCode() {
        return internationalCode;
    }

    public void setInternationalCode(String internationalCode) {
        this.internationalCode = internationalCode;
    }

    public String getIso() {
        return iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }


    public String getInitials() {
        return initials;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }

    public String getEinitials() {
        return einitials;
    }

    public void setEinitials(String einitials) {
        this.einitials = einitials;
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }
}
