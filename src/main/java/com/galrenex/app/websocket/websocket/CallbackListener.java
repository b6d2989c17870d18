/*
 * Receives incoming text data, per-device data from a subscribe response, and login notice.
 */
package com.galrenex.app.websocket.websocket;

import com.galrenex.app.websocket.websocket.cmd.SubscribeRespModel;

public interface CallbackListener {
    void onData(String data);

    void onDeviceConnectToCloud(SubscribeRespModel.DeviceData deviceData);

    void onLogin();
}
