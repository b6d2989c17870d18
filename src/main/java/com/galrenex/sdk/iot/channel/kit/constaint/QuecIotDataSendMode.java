/*
 * Lists the transports a data send can go through, each tied to an integer code stored in val.
 */
package com.galrenex.sdk.iot.channel.kit.constaint;

public enum QuecIotDataSendMode {
    QuecIotDataSendModeAuto(0), //自动
    QuecIotDataSendModeWS(1),//websocket
    QuecIotDataSendModeWifi(2),//wifi
    QuecIotDataSendModeBLE(3),//ble
    QuecIotDataSendModeMatter(4),;//matter

    int val;

    QuecIotDataSendMode(int val) {
        this.val = val;
    }


}
