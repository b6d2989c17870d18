/*
 * Sample senders that build WebSocket commands and push them through WsManager. Each write test
 * fills a WriteCmd with device and product keys and the WRITE-ATTR type. It then builds a list of
 * KValue entries for one attribute, serializes that list to a JSON string for kv, and wraps the
 * command in a SendCmd with cmd "send". The unsubscribe test instead puts a list of
 * CancelSubscribeCmd in the envelope under cmd "unsubscribe". Each method serializes the envelope
 * once more and sends it, so it expects WsManager to hold an open connection.
 */
package com.galrenex.app.websocket.websocket;

import com.google.gson.Gson;
import com.galrenex.app.websocket.websocket.cmd.CancelSubscribeCmd;
import com.galrenex.app.websocket.websocket.cmd.KValue;
import com.galrenex.app.websocket.websocket.cmd.WriteCmd;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WebsocketTest {
    /*测试写属性*/
    public void testWriteValue(String deviceKey, String productKey){

        WriteCmd writeCmd = new WriteCmd();
        writeCmd.setType(WebSocketConfig.SEND_CMD_TYPE_WRITE_ATTR);
        writeCmd.setDeviceKey(deviceKey);
        writeCmd.setProductKey(productKey);
        
        //值映射
        KValue kValue = new KValue();
        kValue.setId(9);
        kValue.setName("timetime");                                  
        kValue.setType("DATE");
        // The DATE value is the current time in epoch milliseconds, written as decimal text, for
        // example "1700000000000".
        kValue.setValue(String.valueOf(new Date().getTime()));
        List<KValue> kValues = new ArrayList();
        kValues.add(kValue);
        // The list is turned into a JSON string before it goes into kv, so the outer serialization
        // carries kv as text, not as a nested array.
        writeCmd.setKv(new Gson().toJson(kValues));

        SendCmd sendCmd = new SendCmd();
        sendCmd.setCmd(WebSocketConfig.CMD_SEND);
        sendCmd.setData(writeCmd);

        // This second Gson pass produces the full message: the cmd name plus the WriteCmd under
        // data.
        String data = new Gson().toJson(sendCmd);
        WsManager.getInstance().sendMessage(data);
    }

    /*测试写数组属性*/
    public void testWriteArrayValue(String deviceKey, String productKey){

        WriteCmd writeCmd = new WriteCmd();
        writeCmd.setType(WebSocketConfig.SEND_CMD_TYPE_WRITE_ATTR);
        writeCmd.setDeviceKey(deviceKey);
        writeCmd.setProductKey(productKey);

        KValue kValue = new KValue();
        kValue.setId(11);
        kValue.setName("数组");
        kValue.setType("ARRAY");

        List<KValue> kValuesArr = new ArrayList();
        // Array elements are nested KValue objects of type INT that carry the numbers 8, 9 and 10.
        KValue arrV1 = new KValue(0, "", "INT", 8);
        KValue arrV2 = new KValue(0, "", "INT", 9);
        KValue arrV3 = new KValue(0, "", "INT", 10);
        kValuesArr.add(arrV1);
        kValuesArr.add(arrV2);
        kValuesArr.add(arrV3);

        // The value holds the list object itself, not JSON text, so the elements serialize as a
        // nested JSON array inside the kv string.
        kValue.setValue(kValuesArr);
        List<KValue> kValues = new ArrayList();
        kValues.add(kValue);
        writeCmd.setKv(new Gson().toJson(kValues));

        SendCmd sendCmd = new SendCmd();
        sendCmd.setCmd(WebSocketConfig.CMD_SEND);
        sendCmd.setData(writeCmd);

        String data = new Gson().toJson(sendCmd);
        WsManager.getInstance().sendMessage(data);
    }

    /*测试写结构体属性*/
    public void testWriteStructValue(String deviceKey, String productKey){


        WriteCmd writeCmd = new WriteCmd();
        writeCmd.setType(WebSocketConfig.SEND_CMD_TYPE_WRITE_ATTR);
        writeCmd.setDeviceKey(deviceKey);
        writeCmd.setProductKey(productKey);




        //值映射
        KValue kValue = new KValue();
        kValue.setId(10);
        kValue.setName("task结构体");
        kValue.setType("STRUCT");
        List<KValue> kValues = new ArrayList();
        // A struct's value is the list of its member KValues. Here the BOOL member is given the
        // text "true", while the INT member is given the number 55.
        KValue supplement = new KValue(1, "是否刷新", "BOOL", "true");
        kValues.add(supplement);
        KValue timeout = new KValue(2, "时间duration", "INT", 55);
        kValues.add(timeout);
        kValue.setValue(kValues);
        List<KValue> kValueList = new ArrayList();
        kValueList.add(kValue);

        writeCmd.setKv(new Gson().toJson(kValueList));

        SendCmd sendCmd = new SendCmd();
        sendCmd.setCmd(WebSocketConfig.CMD_SEND);
        sendCmd.setData(writeCmd);

        String data = new Gson().toJson(sendCmd);
        WsManager.getInstance().sendMessage(data);
    }

    /*测试写结构体数组属性*/
    public void testWriteArray_StructValue(String deviceKey, String productKey){


        WriteCmd writeCmd = new WriteCmd();
        writeCmd.setType(WebSocketConfig.SEND_CMD_TYPE_WRITE_ATTR);
        writeCmd.setDeviceKey(deviceKey);
        writeCmd.setProductKey(productKey);

        //值映射
        KValue kValue = new KValue();
        kValue.setId(12);
        kValue.setName("Array_Struct");
        kValue.setType("ARRAY");

        KValue supplement = new KValue(1, "测试1", "BOOL", "true");
        KValue timeout = new KValue(2, "测试2", "ENUM", 1);
        List<KValue> kValues = new ArrayList();
        kValues.add(supplement);
        kValues.add(timeout);

        KValue supplement1 = new KValue(1, "测试1", "BOOL", "false");
        KValue timeout2 = new KValue(2, "测试2", "ENUM", 2);
        List<KValue> kValues1 = new ArrayList();
        kValues1.add(supplement1);
        kValues1.add(timeout2);


        // Each array element is a STRUCT KValue that wraps its own member list, so this array
        // holds two structs with different BOOL and ENUM values.
        KValue kValue11 = new KValue(0, "", "STRUCT", kValues);
        KValue kValue12 = new KValue(0, "", "STRUCT", kValues1);

        List<KValue> kValuesArr = new ArrayList();
        kValuesArr.add(kValue11);
        kValuesArr.add(kValue12);

        kValue.setValue(kValuesArr);
        List<KValue> kValueList = new ArrayList();
        kValueList.add(kValue);

        // Only the outer attribute list is serialized here; the nested struct lists become JSON
        // arrays within that same string.
        writeCmd.setKv(new Gson().toJson(kValueList));

        SendCmd sendCmd = new SendCmd();
        sendCmd.setCmd(WebSocketConfig.CMD_SEND);
        sendCmd.setData(writeCmd);

        String data = new Gson().toJson(sendCmd);
        WsManager.getInstance().sendMessage(data);
    }

    /*取消设备订阅*/
    public void unsubscribeDevice(String deviceKey, String productKey){

        // Devices to unsubscribe go in a list, so one message can cancel several subscriptions,
        // even though this test adds only one.
        List<CancelSubscribeCmd> list = new ArrayList<>();
        CancelSubscribeCmd cmd = new CancelSubscribeCmd();
        cmd.setDeviceKey(deviceKey);
        cmd.setProductKey(productKey);
        list.add(cmd);

        SendCmd sendCmd = new SendCmd();
        sendCmd.setCmd(WebSocketConfig.CMD_UNSUBSCRIBE);
        // The data here is the raw list rather than a WriteCmd, so it serializes as a JSON array
        // under data.
        sendCmd.setData(list);

        String data = new Gson().toJson(sendCmd);
        WsManager.getInstance().sendMessage(data);

    }
}
