/*
 * Serializable event that carries one string, cmd_data, through the QuecBaseEvent type. The setter
 * lets the payload be replaced after construction.
 */
package com.galrenex.app.websocket.websocket;

import com.galrenex.basic.common.event.QuecBaseEvent;

import java.io.Serializable;

public class SuccessEventContent implements Serializable, QuecBaseEvent{

    private String cmd_data;

    public SuccessEventContent(String cmd_data) {
        this.cmd_data = cmd_data;
    }

    public String getCmd_data() {
        return cmd_data;
    }

    public void setCmd_data(String cmd_data) {
        this.cmd_data = cmd_data;
    }

    @Override
    public String toString() {
        // For example, cmd_data "abc" prints as SuccessEventContent{cmd_data='abc'}, and null
        // prints as cmd_data='null'.
        return "SuccessEventContent{" +
                "cmd_data='" + cmd_data + '\'' +
                '}';
    }


}
