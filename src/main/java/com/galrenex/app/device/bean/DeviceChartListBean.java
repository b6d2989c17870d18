/*
 * Mutable request bean for a chart query on one property of one device, named by pk, dk and
 * attributeCode, between two timestamps kept as strings. Every field has a plain getter and setter
 * with no checks, so values pass through as given.
 */
package com.galrenex.app.device.bean;

/**
 * Query of a device's property chart.
 */
public class DeviceChartListBean {
    private String pk;
    private String dk;
    private String attributeCode;
    /**
     * countType and timeGranularity are ints whose meaning is set by the service; if left unset
     * they default to zero.
     */
    private int countType;
    private int timeGranularity;
    /**
     * The timestamps are strings, so the caller chooses their unit and format, and nothing here
     * converts them.
     */
    private String startTimestamp;
    private String endTimestamp;
    private String gatewayPk;
    private String gatewayDk;

    public String getPk() { return pk; }

    public void setPk(String pk) { this.pk = pk; }

    public String getDk() { return dk; }

    public void setDk(String dk) { this.dk = dk; }

    public String getAttributeCode() { return attributeCode; }

    public void setAttributeCode(String attributeCode) { this.attributeCode = attributeCode; }

    public int getCountType() { return countType; }

    public void setCountType(int countType) { this.countType = countType; }

    public int getTimeGranularity() { return timeGranularity; }

    public void setTimeGranularity(int timeGranularity) { this.timeGranularity = timeGranularity; }

    public String getStartTimestamp() { return startTimestamp; }

    public void setStartTimestamp(String startTimestamp) { this.startTimestamp = startTimestamp; }

    public String getEndTimestamp() { return endTimestamp; }

    public void setEndTimestamp(String endTimestamp) { this.endTimestamp = endTimestamp; }

    public String getGatewayPk() { return gatewayPk; }

    public void setGatewayPk(String gatewayPk) { this.gatewayPk = gatewayPk; }

    public String getGatewayDk() { return gatewayDk; }

    public void setGatewayDk(String gatewayDk) { this.gatewayDk = gatewayDk; }
}
