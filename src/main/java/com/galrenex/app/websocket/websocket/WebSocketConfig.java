/*
 * String and int constants for the WebSocket protocol: command names the client sends, response
 * and message names it receives, error codes, command types for send requests, and message types
 * for reports. Every constant except SUCCESS_CODE is final.
 */
package com.galrenex.app.websocket.websocket;

public class WebSocketConfig {
    /**
     * Outgoing cmd values; WebsocketTest puts CMD_SEND and CMD_UNSUBSCRIBE into the SendCmd
     * envelope.
     */
    public static final String CMD_LOGIN = "login";               //账号登录
    public static final String CMD_SUBSCRIBE = "subscribe";       //设备订阅
    public static final String CMD_UNSUBSCRIBE = "unsubscribe";   //取消设备订阅
    public static final String CMD_SEND = "send";                 //发送命令
    public static final String HEART_DATA = "pong";               //心跳数据


    /**
     * Incoming cmd names, plus "succ" as the status text that marks a successful acknowledgement.
     */
    public static final String CMD_LOGIN_RESP = "login_resp";           //登陆响应
    public static final String CMD_SUBSCRIBE_RESP = "subscribe_resp";   //订阅响应
    public static final String CMD_UNSUBSCRIBE_RESP = "unsubscribe_resp";   //取消订阅响应
    public static final String CMD_ERROR = "error";               //错误指令的标志数据
    public static final String CMD_ACK_STATUS_SUCCESS = "succ";   //正确返回的响应码

    /**
     * Further incoming cmd names, for pushed messages and for replies to a send.
     */
    public static final String CMD_MESSAGE = "message";            //接收到的消息
    public static final String CMD_SEND_ACK = "send_ack";          //接受平台的响应码

    /**
     * Numeric error codes, kept as int so they compare directly with a parsed numeric code.
     */
    public static final int ERROR_CODE_TOKEN_VALIDATION_FAILED = 4008; //4008 TOKEN或appkey过期，失效
    public static final int ERROR_CODE_UNBIND = 4011;                   //4011 设备尚未绑定到该平台
    public static final int REQUEST_FAIL = 4016;                        //4016 发送命令失败

    /**
     * Unlike the other constants this field is not final, so any code can reassign it.
     */
    public static int SUCCESS_CODE = 1;   //code=1



    //发送命令的类型
    public static final String SEND_CMD_TYPE_READ_ATTR = "READ-ATTR";       //读属性CMD
    /**
     * These strings go into a command's type field; each write test in WebsocketTest uses
     * WRITE-ATTR.
     */
    public static final String SEND_CMD_TYPE_WRITE_ATTR = "WRITE-ATTR";     //写属性CMD
    public static final String SEND_CMD_TYPE_EXE_SERV = "EXE-SERV";         //控制命令CMD
    public static final String SEND_CMD_TYPE_RAW = "RAW";                   //透传命令CMD

    //消息上报的实体类型
    public static final String MSG_TYPE_M_ATTR_REPORT = "MATTR-REPORT";     //属性上报
    /**
     * Type names of pushed messages; the three MEVENT variants tell info, warning and error apart.
     */
    public static final String MSG_TYPE_M_EVENT_INFO = "MEVENT-INFO";       //通知
    public static final String MSG_TYPE_M_EVENT_WARN = "MEVENT-WARN";       //报警
    public static final String MSG_TYPE_M_EVENT_ERROR = "MEVENT-ERROR";     //错误告警
    public static final String MSG_TYPE_ONLINE = "ONLINE";                  //设备上下线
    public static final String MSG_TYPE_RAW_UPLINK = "RAW-UPLINK";          //透传上报
    public static final String MSG_TYPE_STATUS = "STATUS";                  //设备状态变化
    public static final String MSG_TYPE_LOCATION_INFO_KV = "LOCATION-INFO-KV";//位置上报
    public static final String MSG_TYPE_MSERV_OUTPUT = "MSERV-OUTPUT";      //设备服务调用推送消息
    public static final String MSG_TYPE_MATTR_READRESP = "MATTR-READRESP";  //读属性推送消息

    //监听映射的实体类型
    public static final String LISTENER_MSG_TYPE_M_ATTR = "MATTR";          //属性上报
    /**
     * Each listener type is the leading part of one or more message types: MATTR of MATTR-REPORT
     * and MATTR-READRESP, MEVENT of the three MEVENT types, LOCATION of LOCATION-INFO-KV.
     */
    public static final String LISTENER_MSG_TYPE_M_EVENT = "MEVENT";        //通知
    public static final String LISTENER_MSG_TYPE_M_LOCATION = "LOCATION";   //位置



}
