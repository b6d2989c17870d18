/*
 * Describes one Wi-Fi network and turns data-point models into a list of them. buildData keeps
 * only STRUCT entries and reads each child by its numeric id to fill the SSID, BSSID, RSSI and
 * encryption type. Equality and hashing look at the SSID alone, so collections treat beans with
 * the same SSID as one entry.
 */
package com.galrenex.sdk.iot.channel.kit.chanel.bean;

import com.galrenex.sdk.iot.channel.kit.model.QuecIotDataPointsModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 *
 * "ssid": {"name": {"zh-CN": "SSID","en": "SSID"}
 * "bssid": {"name": {"zh-CN": "BSSID","en": "BSSID"
 * "rssi": {"name": {"zh-CN": "信号","en": "RSSI",
 * "encrypt_type": {"name": {"zh-CN": "加密类型","en": "EncryptType",
 */
public class WifiInfoBean implements Serializable {

    public static final int PACKET_ID_WIFI_LIST = -1000;
    public static final int PACKET_ID_WIFI_INFO = -100;
    /**
     * buildData never touches isInput and pwd, so the beans it returns have false and null here
     * until a caller sets them.
     */
    private boolean isInput;
    private String pwd;

    private String ssid;
    private String bssid;
    private long rssi;

    public static final int ENCRYPT_TYPE_UNKNOWN = -1;
    public static final int ENCRYPT_TYPE_OPEN = 0;
    public static final int ENCRYPT_TYPE_CLOSE = 1;
    /**
     * Stays ENCRYPT_TYPE_UNKNOWN unless a child with id 8 is present.
     */
    private int encryptType = ENCRYPT_TYPE_UNKNOWN;

    public boolean isInput() {
        return isInput;
    }

    public void setInput(boolean input) {
        isInput = input;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public long getRssi() {
        return rssi;
    }

    public void setRssi(long rssi) {
        this.rssi = rssi;
    }

    public int getEncryptType() {
        return encryptType;
    }

    public void setEncryptType(int encryptType) {
        this.encryptType = encryptType;
    }

    /**
     * The list must not be null, since the loop reads it directly. Each STRUCT entry with a
     * non-empty child list yields one bean, in input order. Entries of other types, and structs
     * whose child list is null or empty, add nothing. Child ids other than 1, 2, 3 and 8 are
     * ignored.
     */
    public static List<WifiInfoBean> buildData(List<QuecIotDataPointsModel.DataModel> dataModelList) {
        List<WifiInfoBean> data = new ArrayList<>();
        for (QuecIotDataPointsModel.DataModel model : dataModelList) {
            if (model.dataType.equals("STRUCT")) {
                List<QuecIotDataPointsModel.DataModel> dataModels = (List<QuecIotDataPointsModel.DataModel>) model.getValue();
                WifiInfoBean wifiInfoBean = new WifiInfoBean();
                if (dataModels == null || dataModels.isEmpty()) {
                    continue;
                }
                for (QuecIotDataPointsModel.DataModel dataModel : dataModels) {
                    if (dataModel.getId() == 1) {
                        byte[] ssid = (byte[]) dataModel.getValue();
                        // The bytes are decoded with the platform default charset and are not
                        // trimmed, unlike the SSID in DeviceStatusBean, which is decoded as UTF-8
                        // and trimmed.
                        wifiInfoBean.setSsid(new String(ssid));
                    } else if (dataModel.getId() == 2) {
                        byte[] bssid = (byte[]) dataModel.getValue();
                        wifiInfoBean.setBssid(new String(bssid));
                    } else if (dataModel.getId() == 3) {
                        long rssi = (long) dataModel.getValue();
                        wifiInfoBean.setRssi(rssi);
                    } else if (dataModel.getId() == 8) {
                        // The value must be a Long and is narrowed to int, so a value of 1 becomes
                        // ENCRYPT_TYPE_CLOSE and 0 becomes ENCRYPT_TYPE_OPEN.
                        int encrypt_type = ((Long) dataModel.getValue()).intValue();
                        wifiInfoBean.setEncryptType(encrypt_type);
                    }
                }
                data.add(wifiInfoBean);
            }
        }
        return data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WifiInfoBean that = (WifiInfoBean) o;
        // Two beans are equal when their SSID matches, so lists and sets treat entries with the
        // same SSID as duplicates. Two beans with a null ssid are equal.
        return Objects.equals(ssid, that.ssid);
    }

    @Override
    public int hashCode() {

        // Hashes only ssid, matching equals, so equal beans always share a hash code.
        return Objects.hash(ssid);
    }
}
