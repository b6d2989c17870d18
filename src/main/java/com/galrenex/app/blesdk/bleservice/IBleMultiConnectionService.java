/*
 * Contract for driving several Bluetooth LE devices at once. Each per-device call names its target
 * by address, so a single implementation can connect, pair, discover, read, write, subscribe and
 * tune MTU or connection priority for many peripherals. Scanning takes no address and is global.
 * Every result except isConnected comes back through the callback interface passed in.
 */
package com.galrenex.app.blesdk.bleservice;

import com.galrenex.app.blesdk.listener.IConnectChange;
import com.galrenex.basic.common.entity.QuecSimpleCallBack;

import java.util.concurrent.TimeUnit;

public interface IBleMultiConnectionService {
    void scan(String filterName, String filterService, IScanCallBack iScanCallBack);
    void stopScan();
    /**
     * The name is handed over together with the address for the IBleMultiCallBack; IBleServiceImpl
     * passes the address as both.
     */
    void connectDevice(String mac, String name, IBleMultiCallBack iBleMultiCallBack);
    boolean isConnected(String mac);
    void disConnect(String mac);
    void setiConnectChange(String mac, IConnectChange iConnectChange);
    void release(String mac);
    void pairDevice(String mac);//添加配对
    void unpairDevice(String mac);//取消配对
    void findServiceCharacter(String mac, IFindServiceCallBack iBleCallBack);
    /**
     * 写蓝牙特征值
     */
    void write(String mac, String uuidWrite, byte[] bytes, IFeedbackCallBack iFeedbackCallBack);

    void writeWitResponse(String mac, String  uuidWrite, byte[] bytes,
                           IFeedbackCallBack IBleCallBack);

    void read(String mac, String  uuid, IFeedbackCallBack IBleCallBack);
    /**
     * 订阅通知
     */
    void setNotify(String mac, String name, String  uuidNotify,
                    IMultiBleCallBack iBleCallBack, IFeedbackMultiCallBack iFeedbackCallBack);

    void isNotifiable(String mac, String  uuid, INotifyCallBack iNotifyCallBack);

    void isIndicatable(String mac, String  uuid, IndicateCallBack iNotifyCallBack);
    /**
     * 订阅 indicate
     */
    void setIndicate(String mac, String  uuidIndicate, IBleCallBack iBleCallBack,
                      IFeedbackCallBack iFeedbackCallBack);
    /**
     * 设置 MTU
     */

    void setMtu(String mac, int mtu, RequestMtuCallback iBleCallBack);

    /**
     *请求连接优先级变化
     */

    void requestConnectionPriority(String mac, int connectionPriority, long delay, TimeUnit timeUnit, QuecSimpleCallBack iBleCallBack);

    /**
     * Takes an array of addresses and reports devices as a list of RxBleDevice through
     * IDeviceCallback.
     */
    void getConnectDevices(String[] macs, IDeviceCallback deviceCallBack);
}
