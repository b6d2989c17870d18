/*
 * Implements the single-device IBleService on top of the shared MultiConnectionBleServiceImpl
 * obtained from getInstance. The address given to connectDevice is stored and then used as the key
 * for every later per-device call, so all operations follow the most recently connected device.
 * Callbacks are adapted between the two contracts: the address doubles as the device name, and
 * per-device data callbacks drop the address before reaching the caller.
 */
package com.galrenex.app.blesdk.bleservice;

import android.content.Context;
import android.text.TextUtils;

import com.galrenex.app.blesdk.listener.IConnectChange;
import com.galrenex.basic.queclog.QLog;

public class IBleServiceImpl implements IBleService {

    private static final String TAG = "IBleServiceImpl";
    private final MultiConnectionBleServiceImpl multiConnectionBleService;
    /**
     * Address of the device this facade acts on; it starts empty and is replaced only by
     * connectDevice.
     */
    private String mac = "";

    public IBleServiceImpl() {
        log("IBleServiceImpl  construct");
        multiConnectionBleService = MultiConnectionBleServiceImpl.getInstance();
    }

    @Override
    public void setiConnectChange(IConnectChange iConnectChange) {
        multiConnectionBleService.setiConnectChange(mac, iConnectChange);
    }

    @Override
    public void isNotifiable(String uuid, INotifyCallBack iNotifyCallBack) {
        multiConnectionBleService.isNotifiable(mac, uuid, iNotifyCallBack);
    }

    @Override
    public void isIndicatable(String uuid, IndicateCallBack iNotifyCallBack) {
        multiConnectionBleService.isIndicatable(mac, uuid, iNotifyCallBack);
    }

    @Override
    public void setMtu(int mtu, RequestMtuCallback iBleCallBack) {
        // Returns early only when the device is disconnected and no callback was given; when a
        // callback is given, the request is forwarded even while disconnected.
        if (!isConnected()&&iBleCallBack==null){return;}
        multiConnectionBleService.setMtu(mac, mtu, iBleCallBack);
    }

    @Override
    public boolean isScanned() {
        return isScanning();
    }

    private boolean isConnected() {
        return multiConnectionBleService.isConnected(mac);
    }

    @Override
    public void connectDevice(String mac, IBleCallBack iBleCallBack) {
        log("connectDevice: " + mac);
        // The address is stored before the attempt, so later calls target it even if the
        // connection fails.
        this.mac = mac;
        // The address is passed as both address and name. The supplied callback is invoked without
        // a null check, so it must be non-null.
        multiConnectionBleService.connectDevice(mac, mac, new IBleMultiCallBack() {
            @Override
            public void onConnect(String mac, String name) {
                iBleCallBack.onSuccess();
            }

            @Override
            public void onFail(String mac, String name, Throwable throwable) {
                iBleCallBack.onFail(throwable);
            }
        });
    }

    /**
     * The context is unused; this behaves exactly like connectDevice.
     */
    public void connect(Context context, String mac, IBleCallBack iBleCallBack) {
        connectDevice(mac, iBleCallBack);
    }
    /**
     * Disconnects the current device, if one was connected.
     */
    public void disconnect() {
        // Does nothing until connectDevice has stored an address.
        if (!TextUtils.isEmpty(mac)) {
            multiConnectionBleService.disConnect(mac);
        }
    }

    @Override
    public void disConnect() {
        disconnect();
    }

    @Override
    public void scan(String filterName, String filterService, IScanCallBack iScanCallBack) {
        QLog.i(TAG, "scan");
        multiConnectionBleService.scan(filterName, filterService, iScanCallBack);
    }

    @Override
    public void stopScan() {
        QLog.i(TAG, "stopScan");
        multiConnectionBleService.stopScan();
    }

    /**
     * The scan state comes from the shared service and is not tied to the stored address.
     */
    public boolean isScanning() {
        return multiConnectionBleService.isScanning();
    }

    @Override
    public void release() {
        // The stored address is kept after release, so later calls still target it.
        multiConnectionBleService.release(mac);
    }

    @Override
    public void findServiceCharacter(IFindServiceCallBack iBleCallBack) {
        multiConnectionBleService.findServiceCharacter(mac, iBleCallBack);
    }

    @Override
    public void setNotify(String uuidNotify, IBleCallBack iBleCallBack, IFeedbackCallBack iFeedbackCallBack) {
        // As in connectDevice, the address stands in for the name. The data adapter discards the
        // sender address because this facade tracks only one device.
        multiConnectionBleService.setNotify(mac, mac, uuidNotify, new IMultiBleCallBack() {
            @Override
            public void onSuccess() {
                iBleCallBack.onSuccess();
            }

            @Override
            public void onFail(Throwable throwable) {
                iBleCallBack.onFail(throwable);
            }
        }, new IFeedbackMultiCallBack() {
            @Override
            public void receiveData(String mac, byte[] bytes) {
                iFeedbackCallBack.receiveData(bytes);
            }

            @Override
            public void onFail(Throwable throwable) {
                iFeedbackCallBack.onFail(throwable);
            }
        });
    }

    @Override
    public void setIndicate(String uuidIndicate, IBleCallBack iBleCallBack, IFeedbackCallBack iFeedbackCallBack) {
        multiConnectionBleService.setIndicate(mac, uuidIndicate, iBleCallBack, iFeedbackCallBack);
    }

    @Override
    public void read(String uuid, IFeedbackCallBack IBleCallBack) {
        multiConnectionBleService.read(mac, uuid, IBleCallBack);
    }

    @Override
    public void write(String uuidWrite, byte[] bytes, IFeedbackCallBack IBleCallBack) {
        multiConnectionBleService.write(mac, uuidWrite, bytes, IBleCallBack);
    }

    /**
     * Checks whatever address is given, whereas the private isConnected uses the stored one.
     */
    @Override
    public boolean isConnected(String mac) {
        return multiConnectionBleService.isConnected(mac);
    }

    private void log(String message) {
        QLog.i(TAG, message);
    }
}
