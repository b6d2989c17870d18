/*
 * Implements the WebSocket device service as a thin layer over the shared WsManager singleton.
 * Lifecycle calls set WsManager's needable flag and then connect or disconnect. Status queries
 * read WsManager's state or a stored preference flag. Each of the three attribute-write methods
 * builds a WRITE-ATTR command whose kv field holds a JSON array string. It wraps that command in a
 * send envelope, serializes it with Gson and passes it to sendMessage.
 */
package com.galrenex.app.websocket.deviceservice;

import com.google.gson.Gson;
import com.galrenex.app.websocket.constant.DeviceConstant;
import com.galrenex.app.websocket.utils.DeviceModulePreferences;
import com.galrenex.app.websocket.websocket.CallbackListener;
import com.galrenex.app.websocket.websocket.SendCmd;
import com.galrenex.app.websocket.websocket.WsManager;
import com.galrenex.app.websocket.websocket.WsStatus;
import com.galrenex.app.websocket.websocket.cmd.KValue;
import com.galrenex.app.websocket.websocket.cmd.WriteCmd;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * {@link IWebSocketService}接口的实现类，所有操作都交由 WsManager 完成。
 * </p>
 *
 */
public class IWebSocketServiceImpl implements IWebSocketService {


    @Override
    public void setCallbackListener(CallbackListener callbackListener) {
        WsManager.getInstance().setCallbackListener(callbackListener);
    }

    @Override
    public void login() {
        // The needable flag is set before init, mirroring disconnect, which clears it before
        // closing the connection.
        WsManager.getInstance().setNeedable(true);
        WsManager.getInstance().init();
    }

    @Override
    public void disconnect() {
        WsManager.getInstance().setNeedable(false);
        WsManager.getInstance().disconnect();
    }

    @Override
    public void subscribeDevice(String deviceKey, String productKey) {
        WsManager.getInstance().subscribeDevice(deviceKey, productKey);
    }

    @Override
    public void unsubscribeDevice(String deviceKey, String productKey) {
        WsManager.getInstance().unsubscribeDevice(deviceKey, productKey);
    }



    @Override
    public boolean isWebSocketOpenCallback() {
        // Only CONNECT_SUCCESS counts as open; any other WsManager status returns false.
        return WsManager.getInstance().getStatus() == WsStatus.CONNECT_SUCCESS;
    }


    @Override
    public boolean isWebSocketLoginCallback() {
        // Reads the stored login flag rather than the live socket state, and defaults to false
        // when the flag was never saved.
        return DeviceModulePreferences.getInstance().get(DeviceConstant.WEBSOCKET_LOGIN, false);
    }

    @Override
    public void writeWebSocketData(WriteCmd webSocketCmd) {
        // The caller's WriteCmd is sent unchanged; only the send envelope is added around it.
        SendCmd sendCmd = new SendCmd();
        sendCmd.setCmd("send");
        sendCmd.setData(webSocketCmd);

        String obj = new Gson().toJson(sendCmd);

        WsManager.getInstance().sendMessage(obj);
    }

    @Override
    public void setDevicekeyAndProductKey(String deviceKey, String productKey) {
        WsManager.getInstance().setDevicekeyAndProductkey(deviceKey, productKey);

    }



    @Override
    public void writeWebSocketBaseData(KValue kValue, String deviceKey, String productKey) {
        WriteCmd writeCmd = new WriteCmd();
        writeCmd.setType("WRITE-ATTR");
        writeCmd.setDeviceKey(deviceKey);
        writeCmd.setProductKey(productKey);
        // Only id, name, type and value are copied into a fresh KValue, so these are the only
        // values taken from the caller's object.
        KValue kValue1 = new KValue();
        kValue1.setId(kValue.getId());
        kValue1.setName(kValue.getName());
        kValue1.setType(kValue.getType());
        kValue1.setValue(kValue.getValue());

        List<KValue> kValueList = new ArrayList<>();
        kValueList.add(kValue1);

        // kv receives a JSON string, so the outer toJson embeds it as an escaped string value
        // rather than a nested array. For one attribute that string holds a one-element list.
        writeCmd.setKv(new Gson().toJson(kValueList));
        SendCmd sendCmd = new SendCmd();
        sendCmd.setCmd("send");
        sendCmd.setData(writeCmd);
        String obj = new Gson().toJson(sendCmd);
        WsManager.getInstance().sendMessage(obj);

    }

    @Override
    public void writeWebSocketArrayOrStructBaseData(int id, String name, List<KValue> value, String type, String deviceKey, String productKey) {
        WriteCmd writeCmd = new WriteCmd();
        writeCmd.setType("WRITE-ATTR");
        writeCmd.setDeviceKey(deviceKey);
        writeCmd.setProductKey(productKey);
        KValue kValue1 = new KValue();
        kValue1.setId(id);
        kValue1.setName(name);
        kValue1.setType(type);
        // The caller's KValue list becomes this entry's value, so the nested members are
        // serialized inside the single outer entry, with the type taken from the caller.
        kValue1.setValue(value);

        List<KValue> kValueList = new ArrayList<>();
        kValueList.add(kValue1);

        writeCmd.setKv(new Gson().toJson(kValueList));

        SendCmd sendCmd = new SendCmd();
        sendCmd.setCmd("send");
        sendCmd.setData(writeCmd);

        String obj = new Gson().toJson(sendCmd);
        WsManager.getInstance().sendMessage(obj);

    }

    @Override
    public void writeWebSocketArrayContainStructData(int id, String name, List<KValue> value, String deviceKey, String productKey) {
        WriteCmd writeCmd = new WriteCmd();
        writeCmd.setType("WRITE-ATTR");
        writeCmd.setDeviceKey(deviceKey);
        writeCmd.setProductKey(productKey);
        KValue kValue1 = new KValue();
        kValue1.setId(id);
        kValue1.setName(name);
        // The type is fixed to ARRAY. That is the only difference from the array-or-struct method,
        // which takes the type from the caller.
        kValue1.setType("ARRAY");
        kValue1.setValue(value);
        List<KValue> kValueList = new ArrayList<>();
        kValueList.add(kValue1);
        writeCmd.setKv(new Gson().toJson(kValueList));
        SendCmd sendCmd = new SendCmd();
        sendCmd.setCmd("send");
        sendCmd.setData(writeCmd);
        String obj = new Gson().toJson(sendCmd);
        WsManager.getInstance().sendMessage(obj);

    }
}
