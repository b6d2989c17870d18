/*
 * String constants naming WebSocket message types and their subtypes. As interface fields they are
 * implicitly public static final. Each block pairs a type constant with the subtype constants that
 * follow it, for example REPORT and READRESP under MATTR.
 */
package com.galrenex.app.websocket.websocket.cmd;

public interface MessageType {
    /**
     * ONLINE and STATUS have no subtype constants declared here, unlike the response types further
     * down.
     */
    String QuecWebSocketMessageTypeONLINE = "ONLINE";
    String QuecWebSocketMessageTypeSTATUS = "STATUS";
    /**
     * Type:   透传数据
     */
    String QuecWebSocketMessageTypeResp_RAW = "RAW";
    /**
     * SubType:   上行透传数据
     */
    String QuecWebSocketMessageTypeResp_RAW_UPLINK = "UPLINK";

    /**
     * Type:   数据点上报
     * SubType:  属性上报
     */
    String QuecWebSocketMessageTypeResp_MATTR = "MATTR";
    String QuecWebSocketMessageTypeResp_MATTR_REPORT = "REPORT";
    String QuecWebSocketMessageTypeResp_MATTR_READRESP = "READRESP";

    /**
     * Type:   事件上报
     * SubType:  告警/信息/错误
     */
    String QuecWebSocketMessageTypeResp_MEVENT = "MEVENT";
    String QuecWebSocketMessageTypeResp_MEVENT_WARN = "WARN";
    String QuecWebSocketMessageTypeResp_MEVENT_INFO = "INFO";
    String QuecWebSocketMessageTypeResp_MEVENT_ERROR = "ERROR";

    /**
     * Type:   服务调用
     * SubType:  服务输出
     */
    String QuecWebSocketMessageTypeResp_MSERV = "MSERV";
    String QuecWebSocketMessageTypeResp_MSERV_OUTPUT = "OUTPUT";

    /**
     * type:   位置上报
     * subtype:  位置信息 info-kv
     */
    String QuecWebSocketMessageTypeResp_LOCATION = "LOCATION";
    /**
     * This value and USER-BIND contain a hyphen, so a match must use the exact string rather than
     * anything derived from the constant name.
     */
    String QuecWebSocketMessageTypeResp_LOCATION_INFO_KV = "INFO-KV";

    /**
     * type:   最终用户点上报（与用户的绑定关系发生改变）
     * subtype:  用户绑定
     */
    String QuecWebSocketMessageTypeResp_ENDUSER = "ENDUSER";
    String QuecWebSocketMessageTypeResp_ENDUSER_USER_BIND = "USER-BIND";

}
