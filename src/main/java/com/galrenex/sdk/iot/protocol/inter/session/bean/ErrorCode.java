/*
 * Integer error codes grouped in ranges by hundreds: protocol support at 100, session at 200,
 * transport write at 300 and transport read at 400. Each code is its range base plus a small
 * offset, and 0 means no error.
 */
package com.galrenex.sdk.iot.protocol.inter.session.bean;

public class ErrorCode {

    /**
     * Response.isSuccess treats only this value, 0, as success.
     */
    public static final int NO_ERROR = 0x0000;


    public static final int PROTOCOL_ERROR_BASE = 100;//0x64
    public static final int PROTOCOL_ERROR_SUPPORT_NONE = PROTOCOL_ERROR_BASE + 1;
    public static final int PROTOCOL_ERROR_SUPPORT_PARTIAL = PROTOCOL_ERROR_BASE + 2;


    public static final int ERROR_SESSION_BASE = 200;//0xc8
    /**
     * Worked values: 201 connect, 202 prepare, 203 not connected and 204 not healthy.
     */
    public static final int ERROR_SESSION_CONNECT_ERROR = ERROR_SESSION_BASE + 1;
    public static final int ERROR_SESSION_PREPARE_ERROR = ERROR_SESSION_BASE + 2;
    public static final int ERROR_SESSION_FAST_FAIL_NOT_CONNECT_ERROR = ERROR_SESSION_BASE + 3;//因为session的初始状态为非连接， 没连接不能发消息，需要现将状态转换各级再发送
    public static final int ERROR_SESSION_FAST_FAIL_NOT_HEALTHY_ERROR = ERROR_SESSION_BASE + 4;//快速失败，该session已经断开连接
    public static final int ERROR_SESSION_OFFLINE = 105; //设备离线


    public static final int ERROR_TRANSPORT_WRITE_BASE = 300; //0x012c
    public static final int ERROR_WRITE_DPS_ERROR_TIME_OUT = ERROR_TRANSPORT_WRITE_BASE + 1;
    public static final int ERROR_WRITE_DPS_ERROR_FAIL = ERROR_TRANSPORT_WRITE_BASE + 2;


    public static final int ERROR_TRANSPORT_BASE_READ_BASE = 400; //0x0190
    public static final int ERROR_READ_DPS_ERROR = ERROR_TRANSPORT_BASE_READ_BASE + 1;


    /**
     * Value 1, outside the hundred-based ranges above.
     */
    public static final int INTERCEPTOR_ERROR_END = 0x0001;
}
