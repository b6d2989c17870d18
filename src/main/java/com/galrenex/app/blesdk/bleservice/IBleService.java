/*
 * Single-device facade over Bluetooth LE. After connectDevice, the notify, indicate, read, write,
 * MTU, discovery, disconnect and release calls take no address and act on the device that was
 * connected. Scanning, connection checks and callbacks mirror the multi-device contract.
 */
package com.galrenex.app.blesdk.bleservice;

import com.galrenex.app.blesdk.listener.IConnectChange;

/**
 * 设备对外的接口
 * 核心功能表现在:
 *  1.蓝牙的扫描
 *  2.蓝牙的连接
 *  3.发送命令和数据接收
 *
 */
public interface IBleService {

    /**
     * 设置连接状态的变化监听
     */
    void setiConnectChange(IConnectChange iConnectChange);
    /**
     * 订阅通知
     */
    void setNotify(String uuidNotify, IBleCallBack iNotifyCallBack, IFeedbackCallBack iFeedbackCallBack);

    /**
     * 订阅 indicate
     */
    void setIndicate(String uuidIndicate, IBleCallBack iNotifyCallBack, IFeedbackCallBack iFeedbackCallBack);

    void isNotifiable(String uuid, INotifyCallBack iNotifyCallBack);

    void isIndicatable(String uuid, IndicateCallBack iNotifyCallBack);

    /**
     * 释放蓝牙相关信息，设备数据交互结束时调用
     */
    void release();

    /**
     * 蓝牙扫描
     */
    void scan(String filterName, String filterService, IScanCallBack iScanCallBack);

    /**
     * 蓝牙连接
     */
    void connectDevice(String mac, IBleCallBack iBleCallBack);

    /**
     * 设置 MTU
     */
    void setMtu(int mtu, RequestMtuCallback iBleCallBack);

    /**
     * Unlike the other per-device calls, this takes an explicit address, so it can check any
     * device.
     */
    boolean isConnected(String mac);
    /**
     * 停止扫描
     */
    void stopScan();

    /**
     * 蓝牙断开连接
     */
    void disConnect();

    /**
     * Reports whether a scan is running.
     */
    boolean isScanned();

    /**
     * 查找服务特征值
     */
    void findServiceCharacter(IFindServiceCallBack iBleCallBack);

    /**
     * 写蓝牙特征值
     */
    void write(String uuidWrite, byte[] bytes, IFeedbackCallBack iFeedbackCallBack);

    void read(String  uuid, IFeedbackCallBack IBleCallBack);
}
