/*
 * Holds a device status message as plain getter and setter fields: two keys, a type and subtype, a
 * creation time, a ticket, and a nested Data with a packet id and a Kv block of device readings.
 * Primitive fields default to 0 or false and object fields to null until set, and no accessor
 * validates or copies what it stores.
 */
package com.galrenex.sdk.iot.channel.kit.model;

import com.galrenex.basic.common.entity.QuecBaseModel;

public class QuecWsDeviceStatusBean implements QuecBaseModel {

    private String deviceKey;
    private String productKey;
    private String type;
    private String subType;
    /**
     * A primitive long, so a missing value reads as 0 rather than null.
     */
    private long createdAt;
    private String ticket;
    /**
     * Stays null until setData is called; getData never creates one.
     */
    private Data data;

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Static nested, so it can be built without an enclosing bean instance.
     */
    public static final class Data implements QuecBaseModel {

        private long packetId;
        /**
         * Null until setKv is called, so callers must check it before reading readings.
         */
        private Kv kv;

        public long getPacketId() {
            return packetId;
        }

        public void setPacketId(long packetId) {
            this.packetId = packetId;
        }

        public Kv getKv() {
            return kv;
        }

        public void setKv(Kv kv) {
            this.kv = kv;
        }

        /**
         * Numeric readings are long and default to 0, so a reading of 0 cannot be told apart from
         * one that was never set.
         */
        public static final class Kv implements QuecBaseModel {

            private long battery;
            /**
             * Accessors are named get plus the exact field name, even for booleans, instead of the
             * usual isX form.
             */
            private boolean is_switching_WiFi;
            private long memory_free;
            private long signal_strength;
            /**
             * The only object field in Kv, so it alone can be null when unset.
             */
            private String ssid;
            private boolean support_online_WiFi_scan;
            private long voltage;

            public long getBattery() {
                return battery;
            }

            public void setBattery(long battery) {
                this.battery = battery;
            }

            public boolean getIs_switching_WiFi() {
                return is_switching_WiFi;
            }

            public void setIs_switching_WiFi(boolean is_switching_WiFi) {
                this.is_switching_WiFi = is_switching_WiFi;
            }

            public long getMemory_free() {
                return memory_free;
            }

            public void setMemory_free(long memory_free) {
                this.memory_free = memory_free;
            }

            public long getSignal_strength() {
                return signal_strength;
            }

            public void setSignal_strength(long signal_strength) {
                this.signal_strength = signal_strength;
            }

            public String getSsid() {
                return ssid;
            }

            public void setSsid(String ssid) {
                this.ssid = ssid;
            }

            public boolean getSupport_online_WiFi_scan() {
                return support_online_WiFi_scan;
            }

            public void setSupport_online_WiFi_scan(boolean support_online_WiFi_scan) {
                this.support_online_WiFi_scan = support_online_WiFi_scan;
            }

            public long getVoltage() {
                return voltage;
            }

            public void setVoltage(long voltage) {
                this.voltage = voltage;
            }
        }
    }
}
