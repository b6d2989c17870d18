/*
 * Holds one device status snapshot and builds it from a decoded TTLV payload list. buildData walks
 * the list once and routes each item by its id: ids 0x01 to 0x07 are numeric readings stored as
 * decimal strings, 0x08 is the SSID as UTF-8 bytes, and 0x09 and 0x0a are boolean flags. A field
 * whose id is absent keeps its default, which is null for strings and false for flags.
 */
package com.galrenex.sdk.iot.channel.kit.chanel.bean;

import com.galrenex.basic.common.utils.ttlv.model.TTLVData;
import com.galrenex.basic.queclog.QLog;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class DeviceStatusBean implements Serializable {

    /**
     * Log tag passed to QLog when SSID decoding fails in buildData.
     */
    private static final String TAG = "DeviceStatusBean";
    /**
     * 电池电量
     */
    private String battery;
    /**
     * 电源电压
     */
    private String voltage;
    /**
     * 信号强度
     */
    private String signal_strength;
    /**
     * 内存
     */
    private String memory_free;
    /**
     * 近期信号
     */
    private String rsrp;
    /**
     * 近期信号
     */
    private String rsrq;
    /**
     * 近期信号
     */
    private String snr;
    /**
     * WIFI
     */
    private String ssid;

    /**
     * 是否支持在线扫描
     */
    private boolean support_online_WiFi_scan;

    /**
     * 是否正在切换WiFi
     */
    private boolean is_switching_WiFi;

    public String getBattery() {
        return battery;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

    public String getVoltage() {
        return voltage;
    }

    public void setVoltage(String voltage) {
        this.voltage = voltage;
    }

    public String getSignal_strength() {
        return signal_strength;
    }

    public void setSignal_strength(String signal_strength) {
        this.signal_strength = signal_strength;
    }

    public String getMemory_free() {
        return memory_free;
    }

    public void setMemory_free(String memory_free) {
        this.memory_free = memory_free;
    }

    public String getRsrp() {
        return rsrp;
    }

    public void setRsrp(String rsrp) {
        this.rsrp = rsrp;
    }

    public String getRsrq() {
        return rsrq;
    }

    public void setRsrq(String rsrq) {
        this.rsrq = rsrq;
    }

    public String getSnr() {
        return snr;
    }

    public void setSnr(String snr) {
        this.snr = snr;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public boolean isSupport_online_WiFi_scan() {
        return support_online_WiFi_scan;
    }

    public void setSupport_online_WiFi_scan(boolean support_online_WiFi_scan) {
        this.support_online_WiFi_scan = support_online_WiFi_scan;
    }

    public boolean isIs_switching_WiFi() {
        return is_switching_WiFi;
    }

    public void setIs_switching_WiFi(boolean is_switching_WiFi) {
        this.is_switching_WiFi = is_switching_WiFi;
    }

    /**
     * Returns null, not an empty bean, for a null or empty list, so callers must check for null.
     * Ids outside 0x01 to 0x0a are skipped without error, and if an id repeats, the later item
     * overwrites the earlier one.
     */
    public static DeviceStatusBean buildData(List<TTLVData> payloads) {
        if (payloads == null || payloads.isEmpty()) {
            return null;
        }
        DeviceStatusBean statusBean = new DeviceStatusBean();
        for (TTLVData ttlvData : payloads) {
            switch (ttlvData.getId()){
                case 0x01:
                    // The payload must hold a Long. The cast unboxes it and string concatenation
                    // turns it into decimal text, so a value of 85 is stored as "85". Any other
                    // boxed type makes the cast throw ClassCastException, which stops the whole
                    // build.
                    statusBean.setBattery((long) ttlvData.getData()+"");
                    break;
                case 0x02:
                    statusBean.setVoltage((long) ttlvData.getData()+"");
                    break;
                case 0x03:
                    statusBean.setSignal_strength((long) ttlvData.getData()+"");
                    break;
                case 0x04:
                    statusBean.setMemory_free((long) ttlvData.getData()+"");
                    break;
                case 0x05:
                    statusBean.setRsrp((long) ttlvData.getData()+"");

                    break;
                case 0x06:
                    statusBean.setRsrq((long) ttlvData.getData()+"");
                    break;
                case 0x07:
                    statusBean.setSnr((long) ttlvData.getData()+"");
                    break;
                case 0x08:
                    // The SSID arrives as raw bytes. trim() removes leading and trailing
                    // characters at or below U+0020, including NUL padding, before the text is
                    // stored.
                    byte[] ssid = (byte[]) ttlvData.getData();
                    try {
                        statusBean.setSsid(new String(ssid,"utf-8").trim());
                    } catch (UnsupportedEncodingException e) {
                        // On failure the error is logged, ssid stays null and the loop moves on to
                        // the next item. UTF-8 is a standard charset on every Java platform.
                        QLog.e(TAG, e);
                    }
                    break;
                case 0x09:
                    // These flags must arrive as Boolean objects; the cast unboxes them into the
                    // primitive fields.
                    statusBean.setSupport_online_WiFi_scan((Boolean) ttlvData.getData());
                    break;
                case 0x0a:
                    statusBean.setIs_switching_WiFi((Boolean) ttlvData.getData());
                    break;
            }
        }
        return statusBean;
    }
}
