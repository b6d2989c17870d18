/*
 * Carries the parameters of a per-attribute device comparison: pk, dk, optional gateway pk and dk,
 * a timestamp, a time granularity, a count type, a back count and a compare flag. Values are
 * stored and returned unchanged, so the only defaults are Java's own: null strings, 0 ints and
 * false.
 */
package com.galrenex.app.device.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.io.Serializable;

public class DeviceCompareBean implements Serializable, QuecBaseModel {
    private String attributeCode;
    private int backNum;
    private int countType;
    /**
     * Kept as a String, not a number, so its format is whatever the caller supplies; nothing here
     * parses or checks it.
     */
    private String currentTimestamp;
    private String dk;
    /**
     * These start null, unlike the empty-string gateway defaults in BatchControlDevice.
     */
    private String gatewayDk;
    private String gatewayPk;
    /**
     * Exposed through isCompare and setCompare, so bean introspection names the property compare
     * rather than isCompare.
     */
    private boolean isCompare;
    private String pk;
    private String timeGranularity;

    public String getAttributeCode() {
        return attributeCode;
    }

    public void setAttributeCode(String attributeCode) {
        this.attributeCode = attributeCode;
    }

    public int getBackNum() {
        return backNum;
    }

    public void setBackNum(int backNum) {
        this.backNum = backNum;
    }

    public int getCountType() {
        return this.countType;
    }

    public void setCountType(int countType) {
        this.countType = countType;
    }

    public String getPk() {
        return this.pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getDk() {
        return this.dk;
    }

    public void setDk(String dk) {
        this.dk = dk;
    }

    public String getCurrentTimestamp() {
        return this.currentTimestamp;
    }

    public void setCurrentTimestamp(String currentTimestamp) {
        this.currentTimestamp = currentTimestamp;
    }

    public boolean isCompare() {
        return this.isCompare;
    }

    public void setCompare(boolean isCompare) {
        this.isCompare = isCompare;
    }

    public String getGatewayDk() {
        return this.gatewayDk;
    }

    public void setGatewayDk(String gatewayDk) {
        this.gatewayDk = gatewayDk;
    }

    public String getGatewayPk() {
        return this.gatewayPk;
    }

    public void setGatewayPk(String gatewayPk) {
        this.gatewayPk = gatewayPk;
    }

    public String getTimeGranularity() {
        return timeGranularity;
    }

    public void setTimeGranularity(String timeGranularity) {
        this.timeGranularity = timeGranularity;
    }
}
