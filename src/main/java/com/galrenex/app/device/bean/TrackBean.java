/*
 * Mutable request bean for a device's location history over a time span. The device is named by pk
 * and dk, with a separate gateway pair, and the timestamps stay strings.
 */
package com.galrenex.app.device.bean;

/**
 * Query of a device's location history.
 */
public class TrackBean {
    private String pk;
    private String dk;
    /**
     * locateTypes is a single String, so if there are several types the caller must join them into
     * it in the format the service expects.
     */
    private String locateTypes;
    /**
     * The unit and format of the timestamps are left to the caller.
     */
    private String startTimestamp;
    private String endTimestamp;
    private String gatewayPk;
    private String gatewayDk;

    public String getPk() { return pk; }

    public void setPk(String pk) { this.pk = pk; }

    public String getDk() { return dk; }

    public void setDk(String dk) { this.dk = dk; }

    public String getLocateTypes() { return locateTypes; }

    public void setLocateTypes(String locateTypes) { this.locateTypes = locateTypes; }

    public String getStartTimestamp() { return startTimestamp; }

    public void setStartTimestamp(String startTimestamp) { this.startTimestamp = startTimestamp; }

    public String getEndTimestamp() { return endTimestamp; }

    public void setEndTimestamp(String endTimestamp) { this.endTimestamp = endTimestamp; }

    public String getGatewayPk() { return gatewayPk; }

    public void setGatewayPk(String gatewayPk) { this.gatewayPk = gatewayPk; }

    public String getGatewayDk() { return gatewayDk; }

    public void setGatewayDk(String gatewayDk) { this.gatewayDk = gatewayDk; }
}
