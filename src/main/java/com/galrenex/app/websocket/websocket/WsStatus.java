package com.galrenex.app.websocket.websocket;

/**
 * websocket 连接状态
 */
public enum WsStatus {
    // 验证成功
    AUTH_SUCCESS,
    // 连接成功
    CONNECT_SUCCESS,
    // 连接失败
    CONNECT_FAIL,
    // 连接中
    CONNECTING,
    //websocket 退出
    WS_EXIT
}
