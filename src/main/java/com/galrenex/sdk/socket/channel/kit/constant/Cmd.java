package com.galrenex.sdk.socket.channel.kit.constant;

/**
 * <p>
 * 指令集
 */
public class Cmd {

    /**
     * TLS cmd - TLS 读数据
     */
    public static final int CMD_TLS_READ = 0x0011;

    /**
     * TLS cmd - TLS 读数据响应
     */
    public static final int CMD_TLS_READ_RES = 0x0012;

    /**
     * TLS cmd - TLS 写数据
     */
    public static final int CMD_TLS_WRITE = 0x0013;


    /**
     * TLS cmd - TLS 写数据响应
     */
    public static final int CMD_TLS_WRITE_RES = 0x7036;

    /**
     * TLS cmd - 设备上报
     */
    public static final int CMD_TLS_DEVICE_REPORT = 0x0014;



    /**
     * Each request id is followed by its response id one higher, as 0x7030 and 0x7031.
     */
    public static final int CMD_UDP_BROADCAST = 0x7030;
    public static final int CMD_UDP_BROADCAST_RESP = 0x7031;

    /**
     * Tcp建立后，随机key 交换
     */
    public static final int CMD_RANDOM = 0x7032;
    public static final int CMD_RANDOM_RESP = 0x7033;

    /**
     * TcpLogin，登录服务器校验，进行连接校验。
     */
    public static final int CMD_Login = 0x7034;
    public static final int CMD_LOGIN_RESP = 0x7035;

    /**
     * TCP 心跳信号
     */
    public static final int CMD_TCP_HEART_BEAT = 0x7037;
    public static final int CMD_TCP_HEART_BEAT_RESP = 0x7038;

}
