/*
 * Extends the shared Cmd constants with M2M command codes used on the IoT channel. Every request
 * code declared here is paired with a reply code one higher, for example 0x7017 with 0x7018 and
 * 0x7063 with 0x7064. The command builders also use CMD_Login and CMD_RANDOM through IotCmd; these
 * are not declared here, so they come from Cmd.
 */
package com.galrenex.sdk.iot.channel.kit.chanel.bean;

import com.galrenex.sdk.socket.channel.kit.constant.Cmd;

public class IotCmd extends Cmd {
    // M2M接口-向设备发送透传数据
    public static final int CMD_SEND_DEVICE_TRANSPARENT = 0x23;
    // M2M接口-接收设备透传数据
    public static final int CMD_RECEIVE_DEVICE_TRANSPARENT = 0x24;

    // M2M接口-系统文件管理
    public static final int CMD_FILE_CONTROL = 0x7043;       // 发送服务器文件逻辑命令
    public static final int CMD_FILE_CONTROL_ACK = 0x7044;   // 接收设备回复状态码


    public static final int CMD_READ_DEVICE_STATUS = 0x31; // Cloud 读取设备状态
    public static final int CMD_READ_DEVICE_STATUS_ACK = 0x32; // Cloud 读取设备状态回复


    // M2M接口-设备信息
    public static final int CMD_READ_DEVICE_INFO = 0x7040;       // 读取设备信息
    public static final int CMD_READ_DEVICE_INFO_ACK = 0x7041;   // 响应服务器读取设备信息

    public static final int CMD_DEVICE_REPORT_CONNECT_STATE = 0x7014;   // 服务上报设备连接状态消息

    /**
     * CmdUnbindModelBuilder.build sends its unbind request under this code rather than under
     * CMD_DEVICE_UNBIND_REPORT.
     */
    public static final int CMD_SEND_DEVICE_ACCOUNT_AUTH = 0x7017;//服务器向设备发送设备账号信息鉴权
    public static final int CMD_SEND_DEVICE_ACCOUNT_AUTH_ACK = 0x7018;//设备向服务器回应设备账号信息鉴权结果
    /**
     * CmdTimeSyncModelBuilder replies to this report with 0x7061 and pushes time unprompted with
     * 0x7062; both carry the same payload layout.
     */
    public static final int CMD_DEVICE_TIME_SYNC_REPORT = 0x7060;//设备向服务体上报获取时间和时区信息
    public static final int CMD_DEVICE_TIME_SYNC_REPORT_ACK = 0x7061;//设备向服务体上报获取时间和时区信息回复
    public static final int CMD_SEND_DEVICE_TIME_SYNC_EVENT = 0x7062;//向设备推送时间和时区信息
    /**
     * CmdUnbindModelBuilder.ackBuild answers this report with 0x7064 and an empty payload.
     */
    public static final int CMD_DEVICE_UNBIND_REPORT = 0x7063;
    public static final int CMD_DEVICE_UNBIND_REPORT_ACK = 0x7064;
    public static final int CMD_DEVICE_DATA_REPORT = 0x7065;
    public static final int CMD_DEVICE_DATA_REPORT_ACK = 0x7066;


    public static final int CMD_READ_DEVICE_WIFI_LIST = 0x7051;
    public static final int CMD_READ_DEVICE_WIFI_LIST_ACK = 0x7052;
    public static final int CMD_READ_DEVICE_WIFI_LIST_REPORT = 0x7053;
    public static final int CMD_READ_DEVICE_WIFI_LIST_REPORT_ACK = 0x7054;

    public static final int CMD_READ_DEVICE_SWITCH_WIFI = 0x7055;
    public static final int CMD_READ_DEVICE_SWITCH_WIFI_ACK = 0x7056;//switch wifi

}
