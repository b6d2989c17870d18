package com.galrenex.app.blesdk.constant;

public class QuecBleChannelConfig {
    /** 是否打开日志 */
    public static boolean isDebug = false;
    /** 是否过滤空name的扫描数据 */
    public static boolean isFilterScanResultName = true;
    /**
     * Mutable global setting, read wherever scanning is configured.
     */
    public static int scanMode = 2;

    /**
     * 当前否需要重置 mtu
     */
    public static boolean needSetMtu = true;

    /** 设置 mtu 大小 需要靠 你的蓝牙设备实际能支持的大小 */
    public static int mtu = 247;


    /**
     * 服务 UUID
     */
    public static String serviceUuid = BleConstant.DEFAULT_SERVICE_UUID;

    /**
     * 读写特征码 该特征码需要是可写，可读
     */
    public static String dataCharacterUuid = BleConstant.DEFAULT_WRITE_UUID;
}
