/*
 * Manages BLE links to several devices at once, keyed by MAC string, on top of RxAndroidBle.
 * connectDevice builds one shared, replayed connection observable per MAC, stores it, and ties its
 * lifetime to a per-MAC PublishSubject that triggerDisconnect fires. Every GATT operation goes
 * through getConnect, which hands that stored observable to a lambda and files the resulting
 * subscription in the MAC's CompositeDisposable, cleared when the link drops or on release.
 * Scanning uses one global subscription, with an 800 ms restart delay and a 3 s retry after
 * errors. writeWitResponse pairs each written packet with a notification carrying the same 16-bit
 * package id, or fails it after 8 s through a main-looper Handler.
 */
package com.galrenex.app.blesdk.bleservice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.jakewharton.rx.ReplayingShare;
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.exceptions.BleException;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanRecord;
import com.polidea.rxandroidble2.scan.ScanSettings;
import com.galrenex.app.blesdk.ble.FindCharacter;
import com.galrenex.app.blesdk.ble.ScanDevice;
import com.galrenex.app.blesdk.constant.QuecBleChannelConfig;
import com.galrenex.app.blesdk.listener.IConnectChange;
import com.galrenex.app.blesdk.utils.QuecBleServiceManager;
import com.galrenex.basic.common.entity.QuecResult;
import com.galrenex.basic.common.entity.QuecSimpleCallBack;
import com.galrenex.basic.common.utils.QuecThreadUtil;
import com.galrenex.basic.queclog.QLog;

import io.reactivex.Observable;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 蓝牙Rx接口实现类
 *
 */
public class MultiConnectionBleServiceImpl implements IBleMultiConnectionService {
    private static final String TAG = "MultiConnectionBleServiceImpl";
    /**
     * Service-data UUID looked up in every scan record; whatever bytes it maps to are cut to at
     * most two and attached to the ScanDevice as custom data.
     */
    private final ParcelUuid customDataParcelUuid = ParcelUuid.fromString("00000000-0000-1000-8000-00805f9b34fb");
    /**
     * Taken from the shared service manager at construction; every device lookup, scan and
     * connection goes through this one client.
     */
    private final RxBleClient rxBleClient;
    /**
     * Millisecond timestamp of the latest write per MAC, stamped before the write is even
     * attempted; read back by getLastSendTime.
     */
    private final Map<String, Long> lastSendTimeMap = new HashMap<>();
    /**
     * One subject per MAC; emitting on it completes the connection observable through takeUntil.
     * The entry is removed after firing, so the next connect creates a fresh subject.
     */
    private final HashMap<String, PublishSubject<Boolean>> disconnectTriggerMap = new HashMap<>();
    /**
     * Shared, replayed connection per MAC. getConnect refuses to run any operation when a MAC has
     * no entry here, and entries are dropped in triggerDisconnect.
     */
    private final HashMap<String, Observable<RxBleConnection>> connectionObservableMap = new HashMap<>();
    /**
     * Pending response waits, keyed by MAC plus decimal package id, e.g. "AA:BB:CC:DD:EE:FF" with
     * id 258 gives "AA:BB:CC:DD:EE:FF258". The map is synchronized, so single put, get and remove
     * calls lock on it.
     */
    private final Map<String, RequestHandler> requestMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Per-MAC subscriptions. clear() is used rather than dispose(), so the same container keeps
     * accepting new subscriptions after a disconnect.
     */
    private final HashMap<String, CompositeDisposable> compositeDisposableMap = new HashMap<>();
    /**
     * At most one listener per MAC; setiConnectChange replaces any earlier one.
     */
    private final HashMap<String, IConnectChange> connectChangeMap = new HashMap<>();
    /**
     * The single active scan subscription; isScanning treats null or disposed as not scanning.
     */
    private Disposable scanDisposable;
    /**
     * Pending delayed start or error retry of a scan, kept so scan and stopScan can cancel it.
     */
    private Runnable startScanRunnable;
    /**
     * Wall-clock ms of the last stopScan or delayed start, compared in scan; 0 until the first
     * stop.
     */
    private long stopScanTime = 0;
    /**
     * Characteristic lookup rebuilt by isNotifiable and isIndicatable, keyed by UUID.toString(),
     * which is lowercase, so callers must pass the lowercase form to get a match.
     */
    private final HashMap<String, BluetoothGattCharacteristic> bluetoothGattCharacteristicMap = new HashMap<>();
    /**
     * Delivers the 8 s response timeouts on the main thread.
     */
    private final MyHandler myHandler;

    /**
     * Holder idiom: the instance is created on first access of InstanceHolder, which the JVM
     * class-loading rules make happen once.
     */
    public static MultiConnectionBleServiceImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * establishConnection(false) connects directly rather than waiting for the device to appear.
     * takeUntil completes the stream, and so drops the link, when the MAC's subject emits.
     * ReplayingShare lets every operation share one connection, and late subscribers get the last
     * RxBleConnection at once.
     */
    private Observable<RxBleConnection> prepareConnectionObservable(String macStr) {
        RxBleDevice rxBleDevice = rxBleClient.getBleDevice(macStr);
        // Must run before the map lookup below, because takeUntil rejects a null source with a
        // NullPointerException.
        processDisconnectTrigger(macStr);
        return rxBleDevice.establishConnection(false)
                // 手动管理disconnectSubject
                .takeUntil(disconnectTriggerMap.get(macStr))
                .compose(ReplayingShare.instance());
    }

    private static final class InstanceHolder {
        static final MultiConnectionBleServiceImpl INSTANCE = new MultiConnectionBleServiceImpl();
    }

    public MultiConnectionBleServiceImpl() {
        rxBleClient = QuecBleServiceManager.getInstance().getRxBleClient();
        // The handler holds this instance only weakly.
        myHandler = new MyHandler(this);
    }

    public MultiConnectionBleServiceImpl init(Context c){
        // The context is ignored; the singleton is returned whichever instance this is called on.
        return InstanceHolder.INSTANCE;
    }

    private void processDisconnectTrigger(String mac){
        // Put-if-absent: an existing subject for the MAC is kept.
        if (!disconnectTriggerMap.containsKey(mac)){
            disconnectTriggerMap.put(mac, PublishSubject.create());
        }
    }

    private void processConnectionObservableMap(String mac, Observable<RxBleConnection> observable){
        // Put-if-absent: the first observable stored for a MAC stays until triggerDisconnect
        // removes it.
        if (!connectionObservableMap.containsKey(mac)){
            connectionObservableMap.put(mac, observable);
        }
    }

    private void processDisposableContainer(String mac, CompositeDisposable disposable){
        // Put-if-absent, so a container that already holds subscriptions is not replaced.
        if (!compositeDisposableMap.containsKey(mac)){
            compositeDisposableMap.put(mac, disposable);
        }
    }

    @Override
    public void setiConnectChange(String macStr, IConnectChange iConnectChange) {
        // Passing null effectively silences the MAC, since onConnectionStateChange skips a null
        // listener.
        connectChangeMap.put(macStr, iConnectChange);
    }

    @Override
    public void isNotifiable(String macStr, String characterUuidStr, INotifyCallBack notifyCallBack) {
        log("isNotifiable, mac: " + macStr + " ,uuid: " + characterUuidStr);
        // Discovers services on the shared connection; take(1) ends the subscription after the
        // first result. If getConnect's guards fail, the callback is never called.
        getConnect(macStr, observable -> observable.flatMapSingle(RxBleConnection::discoverServices)
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rxBleDeviceServices -> {
                    // The lookup is emptied on each call, so it holds only the characteristics of
                    // the device queried last.
                    bluetoothGattCharacteristicMap.clear();
                    for (BluetoothGattService service : rxBleDeviceServices.getBluetoothGattServices()) {
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            bluetoothGattCharacteristicMap.put(characteristic.getUuid().toString(), characteristic);
                        }
                    }
                    BluetoothGattCharacteristic characteristic = bluetoothGattCharacteristicMap.get(characterUuidStr);
                    // False both when the UUID is absent and when the notify bit is clear.
                    notifyCallBack.isNotify(characteristic != null && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0);
                }, this::logE));
    }

    @Override
    public void isIndicatable(String macStr, String characterUuidStr, IndicateCallBack indicateCallBack) {
        log("isIndicatable, mac: " + macStr + " ,uuid: " + characterUuidStr);
        // Same discovery path as isNotifiable, but tests the indicate property bit.
        getConnect(macStr, observable -> observable.flatMapSingle(RxBleConnection::discoverServices)
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rxBleDeviceServices -> {
                    bluetoothGattCharacteristicMap.clear();
                    for (BluetoothGattService service : rxBleDeviceServices.getBluetoothGattServices()) {
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            bluetoothGattCharacteristicMap.put(characteristic.getUuid().toString(), characteristic);
                        }
                    }
                    BluetoothGattCharacteristic characteristic = bluetoothGattCharacteristicMap.get(characterUuidStr);
                    indicateCallBack.isIndicate(characteristic != null && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0);
                }, this::logE));
    }


    @Override
    public void setMtu(String macStr, int mtuCode, RequestMtuCallback requestMtuCallback) {
        log("setMtu, mac: " + macStr + " ,mtu: " + mtuCode);
        // Without a callback no MTU request is sent at all.
        if (requestMtuCallback == null){
            return;
        }
        // take(1) limits this to the current connection; the negotiated value reaches onSuccess on
        // the main thread.
        getConnect(macStr, observable -> observable.take(1)
                .flatMapSingle(rxBleConnection -> rxBleConnection.requestMtu(mtuCode))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(requestMtuCallback::onSuccess, requestMtuCallback::onFailed));
    }

    @Override
    public void pairDevice(String macStr) {
        RxBleDevice bleDevice = rxBleClient.getBleDevice(macStr);
        if (bleDevice != null){
            try {
                // Starts platform bonding; the bond result is not reported back to the caller.
                bleDevice.getBluetoothDevice().createBond();
            }catch (SecurityException se){
                QLog.e(se);
            }catch (Exception e){
                logE(e);
            }
        }else {
            log("device " + macStr + " not found");
        }
    }

    @Override
    public void unpairDevice(String macStr) {
        try {
            // Only bonded devices are searched, and MACs must match exactly, including letter
            // case.
            Set<RxBleDevice> bleDeviceSet = rxBleClient.getBondedDevices();
            for (RxBleDevice bleDevice : bleDeviceSet) {
                if (macStr.equals(bleDevice.getMacAddress())) {
                    // removeBond is not public API, so it is looked up and invoked by reflection;
                    // any failure ends in the catch below.
                    Method m = bleDevice.getBluetoothDevice().getClass().getMethod("removeBond");
                    m.setAccessible(true);
                    m.invoke(bleDevice.getBluetoothDevice());
                }
            }
        }catch (Exception e){
            logE(e);
        }
    }

    /**
     * 获取连接设备，所有连接设备列表
     */
    @Override
    public void getConnectDevices(String[] macArray, IDeviceCallback callback) {
        // Reports which of the requested MACs are bonded and currently connected; the callback
        // gets the list, or onFail when there is no client.
        if (rxBleClient == null) {
            callback.onFail(new IllegalStateException("BleManager not created when tried to get connected devices"));
            return;
        }
        List<RxBleDevice> connectList = new ArrayList<>();
        // An empty request is answered at once with an empty list.
        if (macArray.length == 0) {
            callback.onFind(connectList);
            return;
        }
        try {
            Method isConnect;
            Method getConnectionState = BluetoothAdapter.class.getDeclaredMethod("getConnectionState");
            for (RxBleDevice bleDevice : rxBleClient.getBondedDevices()) {
                // isConnected is a hidden BluetoothDevice method reached by reflection; devices
                // that were never bonded are not examined.
                isConnect = BluetoothDevice.class.getDeclaredMethod("isConnected");
                getConnectionState.setAccessible(true);
                boolean isConnected = (boolean) isConnect.invoke(bleDevice.getBluetoothDevice());
                if (isConnected) {
                    // A MAC listed twice adds the device twice; results follow the bonded-set
                    // order, not the order of macArray.
                    for (String mac : macArray) {
                        if (mac.equals(bleDevice.getMacAddress())) {
                            connectList.add(bleDevice);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A reflection failure stops the loop, but the callback below still receives whatever
            // was collected.
            logE(e);
        }
        callback.onFind(connectList);
    }

    @Override
    public void requestConnectionPriority(String macStr, int connectionPriorityCode, long delay, TimeUnit timeUnit, QuecSimpleCallBack quecSimpleCallBack) {
        log("suspendCancellableCoroutine, mac: " + macStr + " ,connectionPriority: " + connectionPriorityCode + " ,delay: " + delay + " " + timeUnit.name());
        // Success is reported as QuecResult(true, 0) and failure wraps the throwable; with no
        // observeOn, the callback runs on the library's thread.
        getConnect(macStr, observable -> observable.take(1).flatMap(rxBleConnection -> rxBleConnection.requestConnectionPriority(connectionPriorityCode, delay, timeUnit).toObservable())
                .subscribe(integer -> quecSimpleCallBack.onResult(new QuecResult<>(true, 0)), (e) -> quecSimpleCallBack.onResult(new QuecResult<>(e))));
    }

    @Override
    public boolean isConnected(String macStr) {
        // Only CONNECTED counts; CONNECTING or DISCONNECTING return false.
        return rxBleClient.getBleDevice(macStr).getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTED;
    }

    private void onConnectionStateChange(RxBleConnection.RxBleConnectionState newState, String macStr) {
        log("onConnectionStateChange, mac: " + macStr + " ,newState: " + newState);
        IConnectChange tempChange = connectChangeMap.get(macStr);
        if (tempChange != null){
            // The listener receives the enum name, e.g. "CONNECTED" or "DISCONNECTED".
            tempChange.onChange(newState.name());
        }
        if (newState == RxBleConnection.RxBleConnectionState.DISCONNECTED) {
            log("连接断开");
            // Firing the trigger first ends the connection stream; clearing afterwards also
            // disposes this state-change subscription, so the next connectDevice subscribes again.
            triggerDisconnect(macStr);
            compositeDisposableClear(macStr);
        }
    }

    private void compositeDisposableClear(String macStr){
        CompositeDisposable tempDisposable = compositeDisposableMap.get(macStr);
        if (tempDisposable != null){
            // Disposes every subscription for the MAC but keeps the container usable.
            tempDisposable.clear();
        }
    }

    /**
     * 建立连接
     */
    @Override
    public void connectDevice(String channelId, String mac, IBleMultiCallBack callBack) {
        log("connectDevice, channelId: " + channelId + " ,mac: " + mac);
        RxBleDevice rxBleDevice = rxBleClient.getBleDevice(mac);

        // Already connected: the callback fires at once and no new subscriptions are made.
        if (isConnected(mac)){
            callBack.onConnect(channelId, mac);
            return;
        }

        // Subscribed before the connection starts, so CONNECTING and CONNECTED transitions reach
        // the listener.
        Disposable c1 = rxBleDevice.observeConnectionStateChanges()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(connectionState -> onConnectionStateChange(connectionState, mac));
        // Ensures a container exists before the two subscriptions are added below.
        processDisposableContainer(mac, new CompositeDisposable());
        Observable<RxBleConnection> rxBleConnectionObservable = prepareConnectionObservable(mac);
        processConnectionObservableMap(mac, rxBleConnectionObservable);
        // onConnect fires when the connection emits; errors such as a dropped link go to onFail.
        // Completion caused by the disconnect trigger calls neither.
        Disposable c2 = rxBleConnectionObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxBleConnection>() {
                    @Override
                    public void accept(RxBleConnection rxBleConnection) throws Exception {
                        callBack.onConnect(channelId, mac);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        callBack.onFail(channelId, mac, throwable);
                    }
                });
        // Both subscriptions sit in the MAC's container, so a disconnect or release cancels them
        // together.
        getCompositeDisposable(mac).add(c2);
        getCompositeDisposable(mac).add(c1);
    }

    /**
     * 断开连接
     */
    @Override
    public void disConnect(String mac) {
        log("disConnect, mac: " + mac);
        // Only fires the trigger; subscriptions are cleared once the state stream reports
        // DISCONNECTED.
        triggerDisconnect(mac);
    }

    /**
     * 通过名称或者物理地址对设备进行扫描
     */
    @Override
    public void scan(String deviceName, String macAddress, IScanCallBack scanCallBack) {
        // Defaults to reporting every advertisement that matches the filters.
        scan(deviceName, macAddress, ScanSettings.CALLBACK_TYPE_ALL_MATCHES, scanCallBack);
    }

    public void scan(String deviceName, String macAddress, int scanType, IScanCallBack scanCallBack){
        log("scan, name: " + deviceName + " ,mac: " + macAddress + " ,type: " + scanType +
                " ,bltAdapter enabled-:" + (BluetoothAdapter.getDefaultAdapter() != null
                && BluetoothAdapter.getDefaultAdapter().isEnabled()));
        // A delayed or retry start still pending is dropped, so only the newest request runs.
        if (startScanRunnable != null){
            // 移除延迟扫描
            QuecThreadUtil.CancelWait(startScanRunnable);
            startScanRunnable = null;
        }
        if (isScanning()){
            // 停止上次扫描
            stopScan();
        }
        // Restarts within 800 ms of a stop are postponed. Example: stop at t=1000, scan at t=1300,
        // delta 300, so the scan runs about 800 ms later and stopScanTime becomes 1300. A scan at
        // t=2000 (delta 1000) starts at once. Since stopScan above has just stamped the time,
        // restarting a running scan is usually delayed, unless both fall in the same millisecond
        // (delta 0).
        long tempStopScanTime = System.currentTimeMillis();
        long tempDeltaValue = tempStopScanTime - stopScanTime;
        // (stopScanTime, stopScanTime +800)
        if (tempDeltaValue > 0 && tempDeltaValue < 800){
            log("delay start scan");
            stopScanTime = tempStopScanTime;
            // The returned Runnable is kept so a later scan or stopScan can cancel it.
            startScanRunnable = QuecThreadUtil.Wait(800, () -> scanBleDevices(deviceName, macAddress, scanCallBack, scanType));
        }else {
            scanBleDevices(deviceName, macAddress, scanCallBack, scanType);
        }
    }

    @Override
    public void stopScan() {
        log("stopScan");
        // Stamped even when nothing was scanning, so any scan soon after a stop is delayed.
        stopScanTime = System.currentTimeMillis();
        if (isScanning()){
            log("stopScan dispose");
            scanDisposable.dispose();
        }
        if (startScanRunnable != null){
            QuecThreadUtil.CancelWait(startScanRunnable);
            startScanRunnable = null;
        }
    }

    private void scanBleDevices(String deviceName, String macAddress, IScanCallBack scanCallBack, int scanType) {
        log("start scan");
        // On SDK 30 and below, a missing scan permission ends the call silently, with no callback.
        if (Build.VERSION.SDK_INT <= 30 && !rxBleClient.isScanRuntimePermissionGranted()) {
            QLog.e(TAG, "isScanRuntimePermissionGranted false");
            return;
        }
        ScanFilter.Builder scanFilter = new ScanFilter.Builder();
        // Empty or null name and MAC leave that criterion unset, so the filter matches every
        // device.
        if (!TextUtils.isEmpty(deviceName)) {
            scanFilter.setDeviceName(deviceName);
        }
        if (!TextUtils.isEmpty(macAddress)) {
            scanFilter.setDeviceAddress(macAddress);
        }
        ScanFilter scanFilter1 = scanFilter.build();
        ScanSettings scanSettings = new ScanSettings.Builder()
                .setScanMode(QuecBleChannelConfig.scanMode)
                .setCallbackType(scanType)
                .build();
        scanDisposable = rxBleClient.scanBleDevices(scanSettings, scanFilter1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    RxBleDevice rxBleDevice = result.getBleDevice();
                    ScanRecord scanRecord = result.getScanRecord();
                    byte[] broadcast = null;
                    // Only manufacturer data under this one company id is used. Example: 4 data
                    // bytes give a 6-byte broadcast, the fixed two-byte prefix followed by the 4
                    // bytes; copyOf pads zeros that arraycopy then overwrites.
                    if (scanRecord.getManufacturerSpecificData() != null && scanRecord.getManufacturerSpecificData().size() >= 1) {
                        byte[] data = scanRecord.getManufacturerSpecificData().get(0x5555);
                        if (data != null) {
                            byte[] head = new byte[]{0x51, 0x55};
                            broadcast = Arrays.copyOf(head, head.length + data.length);
                            System.arraycopy(data, 0, broadcast, 2, data.length);
                        }
                    }
                    if (broadcast == null) {
                        // ScanDevice always gets a non-null broadcast array, empty when nothing
                        // matched.
                        broadcast = new byte[0];
                    }
                    ScanDevice scanDevice = new ScanDevice(rxBleDevice.getName(), rxBleDevice.getMacAddress(), broadcast);
                    byte[] customData = scanRecord.getServiceData(customDataParcelUuid);
                    // Longer service data is cut to its first two bytes; shorter data, or null, is
                    // passed on unchanged.
                    if (customData != null && customData.length > 2){
                        customData = Arrays.copyOfRange(customData, 0, 2);
                    }
                    scanDevice.setCustomData(customData);
                    scanCallBack.onScan(scanDevice);
                }, e -> {
                    scanCallBack.onFail(e);
                    // 未手动停止扫描时,扫描出错后尝试恢复扫描
                    if (!isScanning()){
                        log("扫描失败，又重启了扫描");
                        startScanRunnable = QuecThreadUtil.Wait(3000, () -> {
                            log("retry scan");
                            if (!isScanning()){
                                scan("", "", scanCallBack);
                            }
                        });
                    }
                });
    }

    public boolean isScanning(){
        return scanDisposable != null && !scanDisposable.isDisposed();
    }

    /**
     * 释放资源
     */
    @Override
    public void release(String mac) {
        // Device teardown, then the global scan is stopped too, since scanning is not tied to any
        // MAC.
        triggerDisconnect(mac);
        compositeDisposableClear(mac);
        stopScan();
    }

    /**
     * 查找所有服务或特征值
     */
    @Override
    public void findServiceCharacter(String macAddress, IFindServiceCallBack iFindServiceCallBack) {
        // Each characteristic is reported separately with its service UUID and a property string;
        // no completion signal follows the last one.
        getConnect(macAddress, observable -> observable.flatMapSingle(RxBleConnection::discoverServices)
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rxBleDeviceServices -> {
                    for (BluetoothGattService service : rxBleDeviceServices.getBluetoothGattServices()) {
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            FindCharacter findCharacter = new FindCharacter(describeProperties(characteristic),
                                    characteristic.getUuid().toString());
                            iFindServiceCallBack.onScan(service.getUuid().toString(), findCharacter);
                        }
                    }
                }, throwable -> {
                    logE(throwable);
                    iFindServiceCallBack.onFail(throwable);
                }));
    }

    public void findServiceCharacterEx(String macAddress, IFindServiceCallBack iFindServiceCallBack){
        // Same as findServiceCharacter but without observeOn, so callbacks run on the library's
        // thread.
        getConnect(macAddress, observable -> observable.flatMapSingle(RxBleConnection::discoverServices)
                .take(1)
                .subscribe(rxBleDeviceServices -> {
                    for (BluetoothGattService service : rxBleDeviceServices.getBluetoothGattServices()) {
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            FindCharacter findCharacter = new FindCharacter(describeProperties(characteristic),
                                    characteristic.getUuid().toString());
                            iFindServiceCallBack.onScan(service.getUuid().toString(), findCharacter);
                        }
                    }
                }, throwable -> {
                    logE(throwable);
                    iFindServiceCallBack.onFail(throwable);
                }));
    }

    /**
     * 向设备某个特征值发送notify请求
     */
    @Override
    public void setNotify(String channelId, String macAddress, String characterUuidStr, IMultiBleCallBack bleCallBack, IFeedbackMultiCallBack bleFeedBackCallBack) {
        log("setNotify, channelId: " + channelId + " ,mac: " + macAddress);
        // The connection check happens before getConnect, so a disconnected device is reported
        // through bleCallBack.
        if (isConnected(macAddress)) {
            getConnect(macAddress, observable -> observable.flatMap(rxBleConnection -> rxBleConnection.setupNotification(UUID.fromString(characterUuidStr)))
                    .flatMap(observable1 -> {
                        if (bleCallBack != null) {
                            bleCallBack.onSuccess();
                        }
                        return observable1;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(bytes -> {
                        // Each packet is first offered to the pending writeWitResponse requests;
                        // only unmatched packets reach the channel callback.
                        boolean tempResult = dealWithNotify(macAddress, bytes);
                        if (!tempResult){
                            bleFeedBackCallBack.receiveData(channelId, bytes);
                        }
                    }, throwable -> {
                        logE(throwable);
                        bleFeedBackCallBack.onFail(throwable);
                    }));
        } else {
            bleCallBack.onFail(new BleException("not connect device"));
        }
    }

    public void setNotifyEx(String channelId, String macAddress, String characterUuidStr, IMultiBleCallBack bleCallBack, IFeedbackMultiCallBack bleFeedBackCallBack){
        log("setNotify, channelId: " + channelId + " ,mac: " + macAddress);
        if (isConnected(macAddress)) {
            // Same as setNotify but without observeOn, so data arrives on the library's thread.
            getConnect(macAddress, observable -> observable.flatMap(rxBleConnection -> rxBleConnection.setupNotification(UUID.fromString(characterUuidStr)))
                    .flatMap(observable1 -> {
                        if (bleCallBack != null) {
                            bleCallBack.onSuccess();
                        }
                        return observable1;
                    })
                    .subscribe(bytes -> {
                        boolean tempResult = dealWithNotify(macAddress, bytes);
                        if (!tempResult){
                            bleFeedBackCallBack.receiveData(channelId, bytes);
                        }
                    }, throwable -> {
                        logE(throwable);
                        bleFeedBackCallBack.onFail(throwable);
                    }));
        } else {
            bleCallBack.onFail(new BleException("not connect device"));
        }
    }

    /**
     * 向设备某个特征值发送indicate请求
     */
    public void setIndicate(String macAddress, String characterUuidStr, IFeedbackCallBack iFeedbackCallBack) {
        // Overload with no setup-success callback.
        setIndicate(macAddress, characterUuidStr, null, iFeedbackCallBack);
    }

    public void setIndicate(String macAddress, String characterUuidStr, IBleCallBack iBleCallBack, IFeedbackCallBack iFeedbackCallBack){
        // Unlike setNotify, indication data is not offered to the pending writeWitResponse
        // requests; every packet goes straight to receiveData.
        getConnect(macAddress, observable -> observable.flatMap(rxBleConnection -> rxBleConnection.setupIndication(UUID.fromString(characterUuidStr)))
                .flatMap(observable1 -> {
                    if (iBleCallBack != null) {
                        iBleCallBack.onSuccess();
                    }
                    return observable1;
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(iFeedbackCallBack::receiveData, (throwable) -> {
                    logE(throwable);
                    iFeedbackCallBack.onFail(throwable);
                }));
    }

    /**
     * 读取某个特征值内容
     */
    @Override
    public void read(String macAddress, String characterUuidStr, IFeedbackCallBack iFeedbackCallBack) {
        // Runs once per connection emission; the shared connection emits a single RxBleConnection,
        // so one read is made.
        getConnect(macAddress, observable -> observable.flatMapSingle(rxBleConnection -> rxBleConnection.readCharacteristic(UUID.fromString(characterUuidStr)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(iFeedbackCallBack::receiveData, (throwable) -> {
                    logE(throwable);
                    iFeedbackCallBack.onFail(throwable);
                }));
    }

    /**
     * 向设备某个特征值发送内容
     */
    @Override
    public void write(String macAddress, String characterUuidStr, byte[] sendBytes, IFeedbackCallBack iFeedbackCallBack) {
        // An ATT write spends 3 bytes on opcode and handle, so each chunk carries MTU minus 3;
        // e.g. MTU 23 gives 20-byte chunks.
        final int splitLength = QuecBleChannelConfig.mtu - 3;
        try {
            lastSendTimeMap.put(macAddress, System.currentTimeMillis());
        }catch (Exception e){
            QLog.e(TAG, "set last send time fail: " + e);
        }

        // Fits in one packet: the callback gets the bytes the library reports as written, with no
        // observeOn.
        if (sendBytes.length <= splitLength) {
            getConnect(macAddress, observable -> observable.flatMapSingle(rxBleConnection -> rxBleConnection.writeCharacteristic(UUID.fromString(characterUuidStr), sendBytes))
                    .subscribe(iFeedbackCallBack::receiveData, iFeedbackCallBack::onFail));
        } else {
            // The offset is shared across repeats. repeatUntil resubscribes only after a chunk's
            // write completes, so chunks go out in order. Example: 50 bytes with 20-byte chunks
            // writes 0-20, 20-40, 40-50.
            AtomicReference<Integer> atomicIndex = new AtomicReference<>(0);
            getConnect(macAddress, observable -> observable.flatMap(rxBleConnection -> Observable.just(0).flatMapSingle((Function<Integer, SingleSource<byte[]>>) integer -> {
                int end = Math.min(atomicIndex.get() + splitLength, sendBytes.length);
                byte[] subBytes = Arrays.copyOfRange(sendBytes, atomicIndex.get(), end);
                atomicIndex.set(end);
                QLog.i("package length: " + subBytes.length);
                return rxBleConnection.writeCharacteristic(UUID.fromString(characterUuidStr), subBytes);
            }).repeatUntil(() -> atomicIndex.get() >= sendBytes.length).filter(bytes -> atomicIndex.get() >= sendBytes.length))
                    .subscribe(bytes -> iFeedbackCallBack.receiveData(sendBytes), iFeedbackCallBack::onFail));
        }
    }

    /**
     * 发送内容并等待设备应答，8秒未应答则超时
     */
    @Override
    public void writeWitResponse(String macAddress, String characterUuidStr, byte[] sendBytes, IFeedbackCallBack iFeedbackCallBack) {
        // 添加请求消息
        // 发送超时消息
        write(macAddress, characterUuidStr, sendBytes, new IFeedbackCallBack() {
            @Override
            public void receiveData(byte[] bytes) {
                // The id comes from the written bytes, and the request is registered only after
                // the write succeeds.
                int requestId = getPackageIdFormData(bytes);
                requestMap.put(macAddress + requestId, new RequestHandler(macAddress, iFeedbackCallBack));
                // Handler.removeMessages matches obj by reference, so the key is interned to give
                // dealWithNotify the same String instance.
                myHandler.sendMessageDelayed(myHandler.obtainMessage(0, (macAddress + requestId).intern()), 8000);
            }

            @Override
            public void onFail(Throwable throwable) {
                // A failed write never registers a request or a timeout.
                iFeedbackCallBack.onFail(throwable);
            }
        });
    }

    private void triggerDisconnect(String mac){
        // Fires the MAC's subject, if any, and drops both per-MAC entries.
        PublishSubject<Boolean> disconnectTriggerSubject = disconnectTriggerMap.get(mac);
        if (disconnectTriggerSubject != null) {
            // Firing disconnectSubject result in broadcasting disconnection to all subscribers.
            disconnectTriggerSubject.onNext(true);
            QLog.i(TAG, "Disconnected triggered for " + mac);
            // Removing both entries makes the next connectDevice build a fresh subject and
            // observable.
            disconnectTriggerMap.remove(mac);
            connectionObservableMap.remove(mac);
        }else {
            QLog.i(TAG, "Disconnected triggered for " + mac + " fail, not found PublishSubject");
        }
    }

    /**
     * 字符特征的属性，读写、通知等等
     */
    private String describeProperties(BluetoothGattCharacteristic characteristic) {
        // Example: a readable, notifiable characteristic gives "Read Notify"; none of the bits
        // gives an empty string. Indicate is not listed.
        List<String> properties = new ArrayList<>();
        if (isCharacteristicReadable(characteristic)) {
            properties.add("Read");
        }
        if (isCharacteristicWriteable(characteristic)) {
            properties.add("Write");
        }
        if (isCharacteristicNotifiable(characteristic)) {
            properties.add("Notify");
        }
        return TextUtils.join(" ", properties);
    }

    private boolean isCharacteristicNotifiable(BluetoothGattCharacteristic characteristic) {
        return (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
    }

    private boolean isCharacteristicReadable(BluetoothGattCharacteristic characteristic) {
        return (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0;
    }

    private boolean isCharacteristicWriteable(BluetoothGattCharacteristic characteristic) {
        // Either write type counts as writable.
        return (characteristic.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE |
                BluetoothGattCharacteristic.PROPERTY_WRITE)) != 0;
    }

    public boolean isIndicatable(BluetoothGattCharacteristic characteristic) {
        return (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
    }

    public long getLastSendTime(String mac){
        // Returns 0 for a MAC that has never been written to.
        Long tempTime = lastSendTimeMap.get(mac);
        if (tempTime != null){
            return tempTime;
        }else {
            return 0;
        }
    }

    private boolean dealWithNotify(String mac, byte[] data) {
        // Data shorter than 7 bytes yields id 0, so such packets match only a request whose
        // written bytes also gave id 0.
        int requestId = getPackageIdFormData(data);
        RequestHandler handler = requestMap.get(mac + requestId);
        if (handler == null) {
            return false;
        }
        // The entry and its timeout message are removed before the callback runs, so the request
        // completes only once.
        requestMap.remove(mac + requestId);
        myHandler.removeMessages(0, (mac + requestId).intern());
        handler.getCallBack().receiveData(data);
        // True tells setNotify to keep this packet from the channel callback.
        return true;
    }

    private void onTimeout(String mac) {
        // The argument is the combined MAC-plus-id key carried in the message, not a bare MAC. If
        // the response already arrived, the entry is gone and nothing happens.
        RequestHandler handler = requestMap.get(mac);
        if (handler == null) {
            return;
        }
        requestMap.remove(mac);
        handler.getCallBack().onFail(new TimeoutException("Timeout"));
    }

    private int getPackageIdFormData(byte[] data) {
        int requestId = 0;
        // Bytes 5 and 6 form a big-endian unsigned 16-bit id, 0 to 65535; e.g. 0x01, 0x02 gives
        // 258.
        if (data.length >= 7) {
            requestId += (data[5] & 0xFF) << 8;
            requestId += data[6] & 0xFF;
        }
        return requestId;
    }

    /**
     * Pairs the MAC with the caller's callback for one pending response.
     */
    private static class RequestHandler {
        private final String mac;
        private final IFeedbackCallBack callBack;

        public RequestHandler(String mac, IFeedbackCallBack callBack) {
            this.mac = mac;
            this.callBack = callBack;
        }

        public String getMac() {
            return mac;
        }

        public IFeedbackCallBack getCallBack() {
            return callBack;
        }
    }

    private static class MyHandler extends Handler {
        private final WeakReference<MultiConnectionBleServiceImpl> reference;

        public MyHandler(MultiConnectionBleServiceImpl bleUtil) {
            // Bound to the main looper, so timeouts run on the main thread alongside the other
            // main-thread callbacks.
            super(Looper.getMainLooper());
            this.reference = new WeakReference<>(bleUtil);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message, whatever its what value, is handled as a timeout; the weak reference
            // keeps the handler from holding the service alive.
            super.handleMessage(msg);
            if (reference.get() != null) {
                reference.get().onTimeout((String) msg.obj);
            }
        }
    }

    private CompositeDisposable getCompositeDisposable(String mac){
        // Creates and stores the container on demand, so callers never receive null.
        CompositeDisposable disposable = compositeDisposableMap.get(mac);
        if (disposable == null){
            disposable = new CompositeDisposable();
            compositeDisposableMap.put(mac, disposable);
        }
        return disposable;
    }

    private void log(String content){
        QLog.i(TAG, content);
    }

    private void logE(Throwable e){
        QLog.e(TAG, e);
    }

    /**
     * Each guard logs and returns without calling the listener, so the caller's callbacks never
     * fire when the device is unknown, not connected, or has no stored connection.
     */
    private void getConnect(String mac, OnFindListener onFindListener){
        RxBleDevice rxBleDevice = rxBleClient.getBleDevice(mac);
        if (rxBleDevice == null) {
            QLog.e(TAG, "get connect: device " + mac + " not found");
            return;
        }
        if (!isConnected(mac)) {
            QLog.e(TAG, "get connect: device " + mac + " not connected");
            return;
        }
        Observable<RxBleConnection> rxBleConnectionObservable = connectionObservableMap.get(mac);
        if (rxBleConnectionObservable == null) {
            QLog.e(TAG, "get connect: device " + mac + " connection not found");
            return;
        }
        // The subscription is filed under the MAC so a disconnect or release cancels it.
        Disposable disposable = onFindListener.onFind(rxBleConnectionObservable);
        getCompositeDisposable(mac).add(disposable);
    }

    /**
     * Lets each operation build its own chain on the shared connection and return the disposable
     * for tracking.
     */
    private interface OnFindListener {
        Disposable onFind(Observable<RxBleConnection> obs);
    }
}
