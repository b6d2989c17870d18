/*
 * Holds one scan result: the name, the MAC and the manufacturer bytes are fixed at construction,
 * and customData may be attached later. Getters return the stored arrays themselves, not copies.
 */
package com.galrenex.app.blesdk.ble;

/**
 * 扫描到的 BLE 设备：名称、MAC、厂商广播数据（带 0x51 0x55 头）与自定义服务数据
 */
public class ScanDevice {
    private final String name;
    private final String mac;
    private final byte[] manufacturer_specific_data;
    /**
     * The only mutable field; it stays null until setCustomData is called.
     */
    private byte[] customData;

    public ScanDevice(String name, String mac, byte[] manufacturer_specific_data) {
        this.name = name;
        this.mac = mac;
        this.manufacturer_specific_data = manufacturer_specific_data;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public byte[] getManufacturer_specific_data() {
        return manufacturer_specific_data;
    }

    public byte[] getCustomData() {
        return customData;
    }

    public void setCustomData(byte[] customData) {
        this.customData = customData;
    }
}
