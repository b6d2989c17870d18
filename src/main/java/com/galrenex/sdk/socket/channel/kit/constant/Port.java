/*
 * Default port numbers: UDP 6606 for sending and receiving discovery broadcasts, TCP 6607.
 */
package com.galrenex.sdk.socket.channel.kit.constant;

public class Port {

    /**
     * udp-发起广播与监听广播使用端口
     */
    public static final int DEFAULT_UDP_PORT = 6606;


    /**
     * tcp 默认端口
     */
    public static final int DEFAULT_TCP_PORT = 6607;
}
