/*
 * Collects the integer codes, BLE identifiers and timeouts used by the deprecated smart-config
 * flow, grouped by device kind, BLE and Wi-Fi outcomes, scan actions, task states, binding
 * progress, binding mode and Matter results. Values are unique only within a group; for example, 1
 * is both QUEC_NEW_DEVICE and QUEC_NO_WIFI_PERMISSION, so a code must be compared against
 * constants of its own group. SmartConfigDeviceUtil reads QUEC_DEVICE_BIND_SUCCESS,
 * QUEC_DEVICE_BIND_FAIL and QUEC_DEVICE_BIND_ADD from here when it inspects or marks DeviceBean
 * lists.
 */
package com.galrenex.sdk.smart.config.api.bean;

/**
 * @Description: sdk常量配置
 */
@Deprecated
public class SmartConfigDeviceConst {

    /**
     * sdk标识
     */
    public static int QUEC_DEVICE_GET_BINGING_CODE_TIMEOUT = 3;
    /**
     * Fields declared without final, like this one, can be reassigned at run time by any caller,
     * and the new value is then seen by every reader in the process.
     */
    public static int QUEC_DEVICE_BINGING_TIMEOUT = 4;
    public static int QUEC_OLD_DEVICE = 0;
    public static int QUEC_NEW_DEVICE = 1;
    public static int QUEC_MATTER_DEVICE = 2;
    public static int QUEC_DEVICE_BINGING_SUCCESS = 7;
    public static int QUEC_DEVICE_NO_PERMISSION = 8;
    public static int QUEC_DEVICE_BINGING_CODE_FAIL = 9;
    public static int QUEC_DEVICE_NO_FAMILY = 10;

    public static int QUEC_DEVICE_COMMISSION_WIFI_ERROR = 11;
    public static int QUEC_DEVICE_COMMISSION_TIMEOUT = 12;
    public static int QUEC_DEVICE_COMMISSION_FAIL = 13;
    /**
     * Shares the value 1 with QUEC_NEW_DEVICE and QUEC_BLE_TIMEOUT, so it only has meaning where
     * the Wi-Fi codes QUEC_NO_WIFI and QUEC_WIFI_SUCCESS are expected.
     */
    public static int QUEC_NO_WIFI_PERMISSION = 1;
    /**
     * 0失败，1超时，2成功
     */
    public static int QUEC_BLE_FAIL = 0;
    public static int QUEC_BLE_TIMEOUT = 1;
    public static int QUEC_BLE_SUCCESS = 2;
    /**
     * The closing codes continue the 0/1/2 BLE result series at 5 and 6, leaving 3 and 4 unused in
     * this group.
     */
    public static int QUEC_BLE_CLOSE = 5;
    public static int QUEC_SYSTEM_BLE_CLOSE = 6;
    public static int SMART_CONFIG_CODE_SUCCESS = 200;
    public static int SMART_CONFIG_CODE_FAILED = 300;
    public static int ERROR_CODE_5229 = 5299;
    public static int ERROR_CODE_5460 = 5460;

    public static int ERROR_CODE_5461 = 5461;

    public static int ERROR_CODE_5462 = 5462;

    public static int ERROR_CODE_5618 = 5618;
    /**
     * WIFI是否打开
     */
    public static int QUEC_NO_WIFI = 0;
    public static int QUEC_WIFI_SUCCESS = 2;
    /**
     * Kept as strings in the standard 128-bit UUID text form, so they can be passed to
     * UUID.fromString.
     */
    public static final String NOTIFY_WRITE_UUID = "00009c40-0000-1000-8000-00805f9b34fb";
    public static final String BLE_LOG_NOTIFY_UUID = "00009c41-0000-1000-8000-00805f9b34fb";
    public static final int BLE_CMD_WIFI_CONFIG = 0x7010;


    /**
     * 开始扫描
     */
    public static final int BEGIN_SCAN = 0;
    /**
     * 开启扫描
     */
    public static final int OPEN_SCAN = 1;
    /**
     * 重新扫描
     */
    public static final int RE_SCAN = 2;
    /**
     * 停止扫描
     */
    public static final int STOP_SCAN = 3;
    /**
     * 补偿扫描,就是防止停止的时候没有扫描到的情况下，需要去重新计算扫描
     */
    public static final int COMPENSATE_SCAN = 4;
    /**
     * 其他设备扫描
     */
    public static final int SCAN_OTHER = 5;
    /**
     * 任务开始
     **/
    public static final int TASK_BEGIN = 0;
    public static final int TASK_RUNNING = 1;
    public static final int TASK_STOP = 2;
    public static final int TASK_BACKSTAGE = 3;
    /**
     * 绑定设备进行
     */
    public static final int QUEC_DEVICE_BLE_CONTENT_TIME_OUT = 104;
    /**
     * The binding progress codes occupy 100 to 110 but are declared out of numeric order; 108 and
     * 109 are the two end states that SmartConfigDeviceUtil.isAllBindingEnd counts as finished.
     */
    public static final int QUEC_DEVICE_WAIT_BLE  = 103;
    public static final int QUEC_DEVICE_WAIT_BINDING_CODE  = 105;
    public static final int QUEC_DEVICE_HTTP_BINDING = 106;
    public static final int QUEC_DEVICE_WAIT_HTTP_RES  = 107;
    public static final int QUEC_DEVICE_BIND_SUCCESS  = 108;
    public static final int QUEC_DEVICE_BIND_FAIL = 109;
    public static final int QUEC_GET_BINDING_CODE_SUCCESS = 110;
    public static final int QUEC_DEVICE_BIND_ADD = 100;
    public static final int QUEC_DEVICE_WAIT_BINDING  = 101;
    public static final int QUEC_DEVICE_BINDING = 102;
    /**
     * 其他设备
     */
    public static final int OTHER_DEVICE = 0;
    /**
     * quec主流设备
     */
    public static final int QUEC_DEVICE = 1;

    /**
     * These selection values skip 2, so TAKE_TURNS_BINDING is 3; they overlap SINGLE_BINDING and
     * MULTIPLE_BINDING numerically and must not be mixed with them.
     */
    public static final int TAKE_BLE_DEVICE = 0;//取ble设备
    public static final int TAKE_MATTER_DEVICE = 1;//取matter设备
    public static final int TAKE_TURNS_BINDING = 3;//轮询提供绑定码



    public static final int SINGLE_BINDING = 2;//一对一绑定
    public static final int MULTIPLE_BINDING = 1;//一对多绑定
    /**
     * 120*1000 evaluates to 120000, the same value as TIME_OUT_SEARCH, MATTER_DEVICE_TIME_OUT and
     * OLR_DEVICE_TIME_OUT.
     */
    public static final int NEW_DEVICE_TIME_OUT = 120*1000;
    /**
     *  专门给matter设备扫描的时间
     */
    public static final int MATTER_DEVICE_TIME_OUT = 120*1000;
    /**
     * Unlike the 120*1000 values, the binding-code waits are written as 60, which the comment
     * below gives in seconds, so they are on a different scale and must not be swapped with the
     * thousand-scaled timeouts.
     */
    public static final int NEW_DEVICE_GET_BINDING_CODE_TIME_OUT = 60;
    /**
     * 获取绑定码的设备需要等到60秒
     */
    public static final int OLD_DEVICE_GET_BINDING_CODE_TIME_OUT = 60;

    public static final String DEVICE_TAG = "DeviceTag";
    /**
     * 扫描设备时间
     */
    public static final int TIME_OUT_SCAN = 10000;
    /**
     * 搜索设备时间
     */
    public static final int TIME_OUT_SEARCH = 120000;
    /**
     * 设备绑定间隔
     */
    public static final int DEVICE_BINGING_INTERVAL = 2000;
    /**
     * 计时间隔
     */
    public static final int TIME_TIMING = 1000;

    /**
     * 蓝牙连接超时时间
     */
    public static final int DEVICE_BLE_CONNECT_TIME_OUT = 30;

    public static final int OLR_DEVICE_TIME_OUT = 120*1000;

    /**
     * The Matter outcomes run from 0 to 4, with 0 as the only success value; the three commission
     * failures follow the two authentication results.
     */
    public static final int MATTER_AUTHENTICATION_SUCCESS = 0;

    public static final int MATTER_AUTHENTICATION_FAIL = 1;

    public static final int MATTER_COMMISSION_FAIL = 2;

    public static final int MATTER_COMMISSION_FAIL_WIFI = 3;

    public static final int MATTER_COMMISSION_FAIL_TIMEOUT = 4;
}
