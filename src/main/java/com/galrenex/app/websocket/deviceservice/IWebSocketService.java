package com.galrenex.app.websocket.deviceservice;

import com.galrenex.app.websocket.websocket.CallbackListener;
import com.galrenex.app.websocket.websocket.cmd.KValue;
import com.galrenex.app.websocket.websocket.cmd.WriteCmd;

import java.util.List;

/**
 * WebSocket 设备通信服务
 */
public interface IWebSocketService {

     /**
      * @param callbackListener  CallbackListener
      *
      */
     void setCallbackListener(CallbackListener callbackListener);

     /**
      * 建立 WebSocket 连接
      */
     void login();

     /**
      * 断开 WebSocket 连接
      */
     void disconnect();


     /**
      * @param deviceKey  deviceKey
      * @param productKey productKey
      *
      */
     void subscribeDevice(String deviceKey, String productKey);

     /**
     * @param deviceKey  deviceKey
     * @param productKey productKey
     *
     */
     void unsubscribeDevice(String deviceKey, String productKey);


     /**
      * @param webSocketCmd websocketcmd
      *
      */
     void writeWebSocketData(WriteCmd webSocketCmd);

     /**
      * @param deviceKey  deviceKey
      * @param productKey  productKey
      *
      */
     void setDevicekeyAndProductKey(String deviceKey, String productKey);


     /**
      * @param kValue KValue
      * @param deviceKey  deviceKey
      * @param productKey productKey
      *
      */
     void writeWebSocketBaseData(KValue kValue, String deviceKey, String productKey);

     /**
      * @param id int
      * @param name name
      * @param value value
      * @param type type
      * @param deviceKey deviceKey
      * @param productKey productKey
      *
      */
     void writeWebSocketArrayOrStructBaseData(int id, String name, List<KValue> value, String type, String deviceKey, String productKey);


     /**
      * @param id int
      * @param name name
      * @param value value
      * @param deviceKey deviceKey
      * @param productKey productKey
      *
      */
     void writeWebSocketArrayContainStructData(int id, String name, List<KValue> value, String deviceKey, String productKey);

     /**
     * WebSocket 是否已连接成功
     *
     */
     boolean isWebSocketOpenCallback();

     /**
      * WebSocket 是否已登录
      *
      */
     boolean isWebSocketLoginCallback();
}
