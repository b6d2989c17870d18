/*
 * Mutable request bean for paging through one property's history on one device, named by pk, dk
 * and attributeCode, between two string timestamps. The setters copy values in without checks.
 */
package com.galrenex.app.device.bean;

/**
 * Query of a device's property history.
 */
public class DeviceCodeList {
    private String pk;
    private String dk;
    private String attributeCode;
    /**
     * Start and end are strings, so their unit and format come from the caller.
     */
    private String startTimestamp;
    private String endTimestamp;
    /**
     * page and pageSize default to zero when unset, and the service decides how those values are
     * read.
     */
    private int page;
    private int pageSize;
    /**
     * The gateway keys are separate from pk and dk and stay null when not set.
     */
    private String gatewayPk;
    private String gatewayDk;

    public String getPk() { return pk; }

    public void setPk(String pk) { this.pk = pk; }

    public String getDk() { return dk; }

    public void setDk(String dk) { this.dk = dk; }

    public String getAttributeCode() { return attributeCode; }

    public void setAttributeCode(String attributeCode) { this.attributeCode = attributeCode; }

    public String getStartTimestamp() { return startTimestamp; }

    public void setStartTimestamp(String startTimestamp) { this.startTimestamp = startTimestamp; }

    public String getEndTimestamp() { return endTimestamp; }

    public void setEndTimestamp(String endTimestamp) { this.endTimestamp = endTimestamp; }

    public int getPage() { return page; }

    public void setPage(int page) { this.page = page; }

    public int getPageSize() { return pageSize; }

    public void setPageSize(int pageSize) { this.pageSize = pageSize; }

    public String getGatewayPk() { return gatewayPk; }

    public void setGatewayPk(String gatewayPk) { this.gatewayPk = gatewayPk; }

    public String getGatewayDk() { return gatewayDk; }

    public void setGatewayDk(String gatewayDk) { this.gatewayDk = gatewayDk; }
}
