package com.galrenex.sdk.iot.protocol.inter;

import java.io.IOException;

/**
 * 物联网协议 不同协议采用不同的连接实现 使用不同的传输方式 以拓展蓝牙、LAN等
 */
public enum Protocol {
    MATTER("Matter"),
    Q_LAN("Q_Lan"),
    Q_WS("Q_Websocket"),
    Q_BLE("Q_Ble"),
    BLE_MESH("Mesh"),
    Zigbee("Zigbee");
    private final String protocol;

    Protocol(String protocol) {
        this.protocol = protocol;
    }

    /**
     * Returns the protocol identified by {@code protocol}.
     * @param protocol  协议字符串
     * @return 协议
     * @throws IOException IOException
     */
    public static Protocol get(String protocol) throws IOException {
        // Only four names resolve. "Mesh" and "Zigbee" throw even though BLE_MESH and Zigbee
        // exist, so adding a constant also needs a line here.
        if (protocol.equals(MATTER.protocol)) return MATTER;
        if (protocol.equals(Q_LAN.protocol)) return Q_LAN;
        if (protocol.equals(Q_WS.protocol)) return Q_WS;
        if (protocol.equals(Q_BLE.protocol)) return Q_BLE;

        // An unknown string throws IOException, and a null protocol throws NullPointerException.
        throw new IOException("Unexpected protocol: " + protocol);
    }

    /**
     * Returns the wire name, such as "Q_Websocket", not the constant name.
     */
    @Override public String toString() {
        return protocol;
    }
}
