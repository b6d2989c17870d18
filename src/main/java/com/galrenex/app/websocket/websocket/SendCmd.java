/*
 * Setters only; data takes any object, so one frame type carries every command's payload.
 */
package com.galrenex.app.websocket.websocket;

/**
 * A WebSocket frame: {cmd, data}.
 */
public class SendCmd {
    private String cmd;
    private Object data;

    public void setCmd(String cmd) { this.cmd = cmd; }

    public void setData(Object data) { this.data = data; }
}
