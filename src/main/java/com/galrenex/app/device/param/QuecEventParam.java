/*
 * Mutable query bean for a device's events. It names the device by product and device key and
 * narrows the results by code list, time span and page.
 */
package com.galrenex.app.device.param;

import java.util.List;

/**
 * Query of a device's events.
 */
public class QuecEventParam {
    /**
     * setCodeList stores the caller's list itself, so later edits to that list change this query.
     */
    private List<String> codeList;
    private String productKey;
    private String deviceKey;
    /**
     * These times are longs, unlike the string timestamps of the other query beans, and their unit
     * is up to the caller.
     */
    private long startTime;
    private long endTime;
    private int page;
    private int pageSize;

    public List<String> getCodeList() { return codeList; }

    public void setCodeList(List<String> codeList) { this.codeList = codeList; }

    public String getProductKey() { return productKey; }

    public void setProductKey(String productKey) { this.productKey = productKey; }

    public String getDeviceKey() { return deviceKey; }

    public void setDeviceKey(String deviceKey) { this.deviceKey = deviceKey; }

    public long getStartTime() { return startTime; }

    public void setStartTime(long startTime) { this.startTime = startTime; }

    public long getEndTime() { return endTime; }

    public void setEndTime(long endTime) { this.endTime = endTime; }

    public int getPage() { return page; }

    public void setPage(int page) { this.page = page; }

    public int getPageSize() { return pageSize; }

    public void setPageSize(int pageSize) { this.pageSize = pageSize; }
}
