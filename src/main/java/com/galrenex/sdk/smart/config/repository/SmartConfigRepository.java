/*
 * Drives Bluetooth provisioning of a device and the cloud binding that follows, through a lazily
 * created singleton. connectBle connects by MAC, retries after failures, then subscribes to one
 * characteristic through getWifiDataByNotify, and analysisData decodes every incoming packet.
 * writeDataToDevice encodes Wi-Fi credentials, time zone, MQTT URL and country code as TTLV items
 * and writes them. It also stores its callback in a shared field that analysisData fires when the
 * device returns a binding code, and disconnect clears that field. addDevice then binds over HTTP
 * by one of four routes, chosen by family mode and the capabilities bitmask, while
 * setDeviceTimeZone only logs its outcome.
 */
package com.galrenex.sdk.smart.config.repository;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.galrenex.app.blesdk.bleservice.IBleCallBack;
import com.galrenex.app.blesdk.bleservice.IBleService;
import com.galrenex.app.blesdk.bleservice.IFeedbackCallBack;
import com.galrenex.app.blesdk.bleservice.INotifyCallBack;
import com.galrenex.app.blesdk.utils.BleServiceLocater;
import com.galrenex.app.device.constant.HttpUrl;
import com.galrenex.app.device.deviceservice.IDevService;
import com.galrenex.app.device.utils.DeviceServiceFactory;
import com.galrenex.app.device.utils.JsonUtils;
import com.galrenex.app.quecnetwork.http.RequestMethod;
import com.galrenex.app.quecnetwork.httpservice.AbstractHttpCallBack;
import com.galrenex.app.quecnetwork.httpservice.HttpServiceManager;
import com.galrenex.app.quecnetwork.httpservice.IHttpCallBack;
import com.galrenex.app.quecnetwork.utils.HttpServiceFactory;
import com.galrenex.basic.common.entity.QuecCallback;
import com.galrenex.basic.common.entity.QuecResult;
import com.galrenex.basic.common.utils.QuecGsonUtil;
import com.galrenex.basic.common.utils.QuecTimeZoneUtil;
import com.galrenex.basic.common.utils.ttlv.DecodeTools;
import com.galrenex.basic.common.utils.ttlv.EncodeTools;
import com.galrenex.basic.common.utils.ttlv.listener.IParseDataListener;
import com.galrenex.basic.common.utils.ttlv.model.EncodeResult;
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel;
import com.galrenex.basic.common.utils.ttlv.model.TTLVData;
import com.galrenex.basic.queclog.QLog;
import com.galrenex.basic.quecmmkv.MmkvManager;
import com.galrenex.sdk.smart.config.api.QuecSmartConfigServiceManager;
import com.galrenex.sdk.smart.config.api.bean.DeviceBean;
import com.galrenex.sdk.smart.config.api.bean.DeviceBingdingResult;
import com.galrenex.sdk.smart.config.api.bean.SmartConfigDeviceConst;
import com.galrenex.sdk.smart.config.api.bean.WifiDataBean;
import com.galrenex.sdk.smart.config.api.utils.SmartConfigDeviceUtil;
import com.galrenex.sdk.smart.config.devicebean.BindWifi;
import com.galrenex.sdk.smart.config.devicebean.BindWifiBitmask;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc 配网接口
 **/
@Deprecated
public class SmartConfigRepository  {
    private static final String TAG = "SmartConfigRepository";

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile SmartConfigRepository instance;
    /**
     * Shared by every connectBle call on the singleton, so failures from earlier connection
     * attempts count toward the limit too.
     */
    private int connectRetryCount = 0;
    /**
     * With this limit the fourth failure in a row gives up: counts 1, 2 and 3 schedule a retry,
     * and count 4 (greater than 3) resets the counter and reports false.
     */
    private static final int CONNECT_RETRY_MAX = 3;
    /**
     * Bound to the main looper, so delayed reconnects run on the UI thread whatever thread
     * delivered the failure.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private SmartConfigRepository() {
    }

    /**
     * The outer check skips locking once the instance exists. The inner check, under the lock,
     * stops two threads that both saw null from creating two instances. The lock is the
     * QuecSmartConfigServiceManager class object, so it is shared with any code that synchronizes
     * on that class.
     */
    public static SmartConfigRepository getInstance(){
        if(instance ==null){
            synchronized (QuecSmartConfigServiceManager.class){
                if(instance ==null){
                    instance = new SmartConfigRepository();
                }
            }
        }
        return instance;
    }

    public void stopScan(){
        BleServiceLocater.getService(IBleService.class).stopScan();
    }


    /**
     * Clears the stored write callback first, so analysisData cannot report a binding code that
     * arrives after this call. The BLE disconnect is issued only when the given MAC is currently
     * connected.
     */
    public void disconnect(String mac){
        wifiDataBeanQuecCallback =null;
        if(BleServiceLocater.getService(IBleService.class).isConnected(mac)){
            QLog.i(TAG,"APP断开蓝牙连接");
            BleServiceLocater.getService(IBleService.class).disConnect();
        }
    }
    /**
     * Releases the BLE service as a whole; unlike disconnect, it leaves the stored write callback
     * set.
     */
    public  void release(){
        BleServiceLocater.getService(IBleService.class).release();
    }

    /**
     * 断开所有不用的蓝牙
     */
    public void disAllConnect(){
          // Calls the same disConnect as disconnect, but with no MAC check and without clearing
          // the stored write callback.
          BleServiceLocater.getService(IBleService.class).disConnect();
    }

    /**
     * 连接蓝牙
     * @param mac mac地址
     */
    public void connectBle(final String mac, final int deviceType, final QuecCallback<String> callback) {

        // On a successful connect this chains into subscribing to the data characteristic. The
        // callback therefore reports true only when both the connection and the subscription
        // succeed, and its data is always an empty string.
        BleServiceLocater.getService(IBleService.class).connectDevice(mac, new IBleCallBack() {
            @Override
            public void onSuccess() {
                QLog.i(TAG,"蓝牙连接成功");
                // The same characteristic UUID is the write target in writeDataToDevice, so
                // commands and device replies share one characteristic.
                getWifiDataByNotify("00009c40-0000-1000-8000-00805f9b34fb",deviceType,result -> {
                    if (result.isSuccess()) {
                        callback.onResult(new QuecResult<>(true, ""));
                    } else {
                        callback.onResult(new QuecResult<>(false, ""));
                    }
                });
            }

            @Override
            public void onFail(Throwable t) {
                QLog.i(TAG, "蓝牙连接断开");

                t.printStackTrace();

                connectRetryCount++;

                if (connectRetryCount > CONNECT_RETRY_MAX) {
                    connectRetryCount = 0;
                    callback.onResult(new QuecResult<>(false, ""));
                } else {
                    QLog.e("connectBleFail_103","执行重连");
                    // Retries after 2000 ms by calling connectBle again with the same MAC, device
                    // type and callback, so the original caller is the one that finally hears the
                    // outcome.
                    handler.postDelayed(() -> {
                        connectBle(mac,deviceType,callback);
                    },2000);
                }
            }
        });
    }
    /**
     * 读取设备数据
     */
    public void getWifiDataByNotify(String uuid, int deviceTye, QuecCallback<String> quecCallback) {
        // Picks the subscription mode from the characteristic: notify when it reports being
        // notifiable, otherwise indicate. Both branches report subscription success or failure to
        // quecCallback with an empty string, and pass every received packet to analysisData with
        // the given device type.
        BleServiceLocater.getService(IBleService.class).isNotifiable(uuid, new INotifyCallBack() {

            @Override
            public void isNotify(boolean isNotifiable) {
                if (isNotifiable) {
                    BleServiceLocater.getService(IBleService.class).setNotify(uuid, new IBleCallBack() {
                        @Override
                        public void onSuccess() {
                            QLog.i(TAG, "可以读取数据回调1");
                            quecCallback.onResult(new QuecResult<>(true, ""));
                        }

                        // A failed subscription reports failure through quecCallback.
                        @Override
                        public void onFail(Throwable t) {
                            quecCallback.onResult(new QuecResult<>(false, ""));
                        }
                    }, new IFeedbackCallBack() {
                        @Override
                        public void receiveData(byte[] data) {
                            analysisData(data,deviceTye);

                        }

                        @Override
                        public void onFail(Throwable t) {
                            // Errors on the incoming data stream are only printed and never reach
                            // quecCallback.
                            t.printStackTrace();
                        }
                    });
                } else {
                    BleServiceLocater.getService(IBleService.class).setIndicate(uuid, new IBleCallBack() {
                        @Override
                        public void onSuccess() {
                            QLog.i(TAG, "可以读取数据回调2");
                            quecCallback.onResult(new QuecResult<>(true, ""));
                        }

                        @Override
                        public void onFail(Throwable t) {
                            quecCallback.onResult(new QuecResult<>(false, ""));
                        }
                    }, new IFeedbackCallBack() {
                        @Override
                        public void receiveData(byte[] data) {

                            analysisData(data,deviceTye);
                        }

                        @Override
                        public void onFail(Throwable t) {
                            t.printStackTrace();
                        }
                    });
                }

            }
        });
    }

    /**
     * Set by writeDataToDevice and cleared by disconnect; analysisData reports through it when a
     * binding code arrives. Because it is one field, a later writeDataToDevice call replaces the
     * earlier caller's callback.
     */
    private QuecCallback<WifiDataBean> wifiDataBeanQuecCallback;

    /**
     * Passes the raw bytes to DecodeTools.packetSlice, which calls back with a decoded command. A
     * new WifiDataBean is built for each onSuccess call, so values from separate decoded commands
     * are never merged.
     */
    private void analysisData(byte[] data,int deviceTye) {
        QLog.i("getDataFromDevice", SmartConfigDeviceUtil.bytesToHexString(data));
        DecodeTools.getInstance().packetSlice(data, new IParseDataListener() {
            @Override
            public void onSuccess(QuecTtlvCommandModel commandModel) {
                List<TTLVData> list = commandModel.getPayloads();
                if (list != null) {

                    WifiDataBean wifiDataBean = new WifiDataBean();
                    // For QUEC_NEW_DEVICE the bean starts out effective, so PK, DK and binding
                    // code are accepted without an id 6 flag. Other device types need a true
                    // Boolean at id 6 first.
                    if (deviceTye== SmartConfigDeviceConst.QUEC_NEW_DEVICE){//长连设备
                        wifiDataBean.setEffective(true);
                    }
                    // Payload order matters. The id 6 flag gates only the byte items that come
                    // after it, and the callback fires on id 9, so PK and DK must come before the
                    // binding code to be in the result. For example, items 6=true, 7, 8, 9 deliver
                    // all three values, while 9 before 7 delivers a bean without PK.
                    for (TTLVData ttlvData : list) {

                        // Dispatches on the simple class name of the decoded value: byte arrays
                        // give "byte[]", boxed values give "Double", "Long" or "Boolean", and any
                        // other type is ignored.
                        switch (ttlvData.getData().getClass().getSimpleName()) {
                            case "byte[]":
                                byte[] contentByte = (byte[]) ttlvData.getData();
                                // Byte payloads are decoded as UTF-8 text before they are matched
                                // by id.
                                String content = new String(contentByte, StandardCharsets.UTF_8);
                                if (wifiDataBean.isEffective() && ttlvData.getId() == 7) {//PK
                                    wifiDataBean.setPk(content);
                                    QLog.i("getDataFromDevice", "pk=" + content);
                                } else if (wifiDataBean.isEffective() && ttlvData.getId() == 8) {//DK
                                    wifiDataBean.setDk(content);
                                    QLog.i("getDataFromDevice", "dk=" + content);
                                } else if (wifiDataBean.isEffective() && ttlvData.getId() == 9) {//bindingCode
                                    wifiDataBean.setAuthCode(content);
                                    QLog.i("getDataFromDevice", "bindingCode received");
                                    // The field stays set after this call, so each later id 9 item
                                    // delivers another result until disconnect clears it.
                                    if(null!=wifiDataBeanQuecCallback){
                                        wifiDataBeanQuecCallback.onResult(new QuecResult<>(true, wifiDataBean));
                                    }
                                }
                                break;

                            // Double and Long values are only logged and never change the bean.
                            case "Double":
                                double data = (double) ttlvData.getData();
                                QLog.i("double content --:" + data);
                                break;

                            case "Boolean":
                                boolean boolData = (boolean) ttlvData.getData();
                                // Only id 6 affects the bean. It can also turn validity off for a
                                // new-type device, which blocks the byte items that follow.
                                if (ttlvData.getId() == 6) {
                                    wifiDataBean.setEffective(boolData);
                                }
                                QLog.i("BOOLEAN content --:" + boolData);
                                break;

                            case "Long":
                                long longData = (long) ttlvData.getData();
                                QLog.i("LONG content --:" + longData);
                                break;

                            default:
                                break;
                        }
                    }
                }
            }

            @Override
            public void onProcessing(String failMsg) {
                System.out.println("onFail--:" + failMsg);
            }
        });
    }

    /**
     * 下发数据
     */
    public void writeDataToDevice(String wifiSsid, String wifiPwd, long timeZoneId, DeviceBean deviceBean,QuecCallback<WifiDataBean> wifiDataBeanQuecCallback ) {
        // Stored in the shared field so that analysisData can report the device's binding code to
        // this caller. The write's own response handler does not call it.
        this.wifiDataBeanQuecCallback = wifiDataBeanQuecCallback;
        //拼接下发参数
        List<TTLVData> ttlvDataList = new ArrayList<>();
        //写ssid
        TTLVData ttlvDataSsid = new TTLVData(1, 3, wifiSsid.getBytes(StandardCharsets.UTF_8), true);
        // wifiSsid must be non-null because getBytes is called on it. Throughout this method, byte
        // payloads use type 3 and numeric payloads use type 2.
        ttlvDataList.add(ttlvDataSsid);
        //写密码
        if (!TextUtils.isEmpty(wifiPwd)) {
            // Null or empty passwords are left out entirely rather than sent as an empty id 2
            // item.
            TTLVData ttlvDataPwd = new TTLVData(2, 3, wifiPwd.getBytes(StandardCharsets.UTF_8), true);
            ttlvDataList.add(ttlvDataPwd);
        }

        //设置时区
        if (timeZoneId > 0) {
            // Only positive time zone ids are sent; 0 or a negative value means no id 11 item.
            TTLVData ttlvDataTimeZone = new TTLVData(11, 2, timeZoneId, true);
            ttlvDataList.add(ttlvDataTimeZone);
        }
        //写url
        String mqtUrl = SmartConfigDeviceUtil.getMqttUrl(deviceBean);
        // Skipped only when getMqttUrl returns null; an empty string would still be sent.
        if (null != mqtUrl) {
            TTLVData ttlvDataMqttUrl = new TTLVData(13, 3, mqtUrl.getBytes(StandardCharsets.UTF_8), true);
            ttlvDataList.add(ttlvDataMqttUrl);
            QLog.e("writeOldData---url", mqtUrl);
        }

        //写mcc
        String mcc = MmkvManager.getInstance().get("QUEC_LOGIN_COUNTRY_MCC", "");
        // When a stored MCC is present it must be numeric, since Integer.valueOf throws
        // NumberFormatException on other text. For example, "123" becomes 123L in the id 12 item.
        if (!TextUtils.isEmpty(mcc)) {
            int mccInt = Integer.valueOf(mcc);

            TTLVData ttlvDataMcc = new TTLVData(12, 2, Long.valueOf(mccInt), true);
            ttlvDataList.add(ttlvDataMcc);
            QLog.e("writeToDevice---mcc", mcc);

        }

        QuecTtlvCommandModel commandModel = new QuecTtlvCommandModel();
        commandModel.setCmd(SmartConfigDeviceConst.BLE_CMD_WIFI_CONFIG);
        commandModel.setPayloads(ttlvDataList);
        // The command constant and the payload list are framed by the encoder; only
        // encodeResult.getCmdData() is sent to the device.
        EncodeResult encodeResult = EncodeTools.getInstance().startEncode(commandModel);
        // the encoded command carries the wifi password, so its bytes are not logged
        Log.e("writeOldData", "write wifi config");
        // On write failure, false with an empty WifiDataBean goes to the method parameter, which
        // shadows the field inside this handler. A write response is only logged.
        BleServiceLocater.getService(IBleService.class).write("00009c40-0000-1000-8000-00805f9b34fb", encodeResult.getCmdData(), new IFeedbackCallBack() {
            @Override
            public void receiveData(byte[] response) {
                QLog.i("writeToDevice", "write success bridge");

            }
            @Override
            public void onFail(Throwable t) {
                QLog.i("writeToDevice", "write failed bridge");
                t.printStackTrace();
                if (null != wifiDataBeanQuecCallback) {
                    wifiDataBeanQuecCallback.onResult(new QuecResult<>(false, new WifiDataBean()));
                }
            }
        });
    }


    /**
     * Reads the family id and the family mode flag from MMKV. When family mode is on and the id is
     * not empty, it posts a bean directly: BindWifiBitmask for a positive bitmask, BindWifi
     * otherwise. Every other case goes through binDevice, which also splits on the bitmask.
     * Example: family mode on, fid "f1", bitmask 0 takes the BindWifi route.
     */
    public void addDevice(String deviceName,String pk,String dk,String bindingCode,int capabilitiesBitmask,QuecCallback<DeviceBingdingResult> callback){

        String familyId = MmkvManager.getInstance().get("familyId","");
        boolean isFamily = MmkvManager.getInstance().get("familyModeEnabled",false);

        if(isFamily&&!TextUtils.isEmpty(familyId)){
            if(capabilitiesBitmask>0){
                BindWifiBitmask bindWifiBitmask =new BindWifiBitmask();
                bindWifiBitmask.setAuthCode(bindingCode);
                bindWifiBitmask.setDk(dk);
                bindWifiBitmask.setPk(pk);
                bindWifiBitmask.setDeviceName(deviceName);
                bindWifiBitmask.setFid(familyId);
                bindWifiBitmask.setCapabilitiesBitmask(capabilitiesBitmask);
                bindDeviceByWifiWithBitMask(bindWifiBitmask,callback);
            }else{
                BindWifi bindWifiBean = new BindWifi();
                bindWifiBean.setAuthCode(bindingCode);
                bindWifiBean.setDk(dk);
                bindWifiBean.setPk(pk);
                bindWifiBean.setDeviceName(deviceName);
                bindWifiBean.setFid(familyId);
                bindDeviceByWifi(bindWifiBean,callback);

            }


        }else{
            binDevice(deviceName,pk,dk,bindingCode,capabilitiesBitmask,callback);
        }

    }
    /**
     * 绑定设备(本地生活)
     *
     */
    private void bindDeviceByWifiWithBitMask(BindWifiBitmask bindWifiBitmask, QuecCallback<DeviceBingdingResult> quecCallback) {
        // Parses the response into a DeviceBingdingResult and passes it on with success true plus
        // the server's code and message. A server-side rejection therefore still arrives as
        // success true, and callers must check the code.
        bindDeviceByWifiWithBitMask(bindWifiBitmask, new IHttpCallBack() {
            @Override
            public void onSuccess(String result) {
                QuecResult<DeviceBingdingResult> deviceBingdingResultQuecResult = QuecGsonUtil.INSTANCE.getResult(result,DeviceBingdingResult.class);
                quecCallback.onResult(new QuecResult<>(true, deviceBingdingResultQuecResult.getData(), deviceBingdingResultQuecResult.getCode(), deviceBingdingResultQuecResult.getMsg()));
                QLog.i("bindDeviceByWifiWithBitMask--:" + result);
            }

            @Override
            public void onFail(Throwable t) {
                t.printStackTrace();
                // Transport failures become false with an empty DeviceBingdingResult, code 0 and
                // an empty message.
                quecCallback.onResult(new QuecResult<>(false, new DeviceBingdingResult(), 0,""));

            }
        });
    }

    /**
     * 绑定设备(本地生活)
     */
    public void bindDeviceByWifiWithBitMask(BindWifiBitmask bindWifiBitmask, IHttpCallBack callback) {
        // Posts the bean's fields, turned into a map by JsonUtils.toMapString, to the Wi-Fi bind
        // URL, and forwards the raw body string unparsed.
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(HttpUrl.getBindDeviceWifi(), RequestMethod.POST, JsonUtils.toMapString(bindWifiBitmask),
                new AbstractHttpCallBack<String>() {
                    @Override
                    public void processStringCallBack(String result) {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onFail(Throwable t) {
                        callback.onFail(t);
                    }
                });
    }


    /**
     * 绑定设备
     *
     */
    private void bindDeviceByWifi(BindWifi bindWifiBean, QuecCallback<DeviceBingdingResult> quecCallback) {
        // Uses the same parsing and failure mapping as the bitmask variant: success true with the
        // server's code, or false, code 0 and an empty result.
        bindDeviceByWifi(bindWifiBean, new IHttpCallBack() {
            @Override
            public void onSuccess(String result) {
                QuecResult<DeviceBingdingResult> deviceBingdingResultQuecResult = QuecGsonUtil.INSTANCE.getResult(result,DeviceBingdingResult.class);
                quecCallback.onResult(new QuecResult<>(true, deviceBingdingResultQuecResult.getData(), deviceBingdingResultQuecResult.getCode(), deviceBingdingResultQuecResult.getMsg()));
                QLog.i("bindDeviceByWifi--:" + result);
            }

            @Override
            public void onFail(Throwable t) {
                t.printStackTrace();
                quecCallback.onResult(new QuecResult<>(false, new DeviceBingdingResult(), 0,""));

            }
        });
    }

    /**
     * 绑定设备
     *
     */
    public void bindDeviceByWifi(BindWifi bindWifiBean, IHttpCallBack callback) {
        // Posts to the same bind URL as bindDeviceByWifiWithBitMask and differs only in which bean
        // is serialized into the body.
        HttpServiceFactory.getInstance().getService(HttpServiceManager.class).request(HttpUrl.getBindDeviceWifi(), RequestMethod.POST, JsonUtils.toMapString(bindWifiBean),
                new AbstractHttpCallBack<String>() {
                    @Override
                    public void processStringCallBack(String result) {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onFail(Throwable t) {
                        callback.onFail(t);
                    }
                });
    }

    /**
     * 绑定设备
     */
    private void binDevice(String deviceName, String pk, String dk, String authCode,int capabilitiesBitmask, QuecCallback<DeviceBingdingResult> deviceCallback) {
        // Non-family route. A positive bitmask selects the IDevService overload that takes it, and
        // zero or a negative value uses the overload without it. Both branches map results the
        // same way as the family-mode helpers.
        if(capabilitiesBitmask>0){
            DeviceServiceFactory.getInstance().getService(IDevService.class).bindDeviceByWifi(deviceName, pk, dk, authCode,capabilitiesBitmask, new IHttpCallBack() {
                @Override
                public void onSuccess(String result) {
                    QuecResult<DeviceBingdingResult> deviceBingdingResultQuecResult = QuecGsonUtil.INSTANCE.getResult(result,DeviceBingdingResult.class);
                    deviceCallback.onResult(new QuecResult<>(true, deviceBingdingResultQuecResult.getData(), deviceBingdingResultQuecResult.getCode(), deviceBingdingResultQuecResult.getMsg()));
                    QLog.i("bindDeviceByWifi--:" + result);
                }

                @Override
                public void onFail(Throwable t) {
                    t.printStackTrace();
                    deviceCallback.onResult(new QuecResult<>(false, new DeviceBingdingResult(), 0,""));

                }
            });
        }else{
            DeviceServiceFactory.getInstance().getService(IDevService.class).bindDeviceByWifi(deviceName, pk, dk, authCode, new IHttpCallBack() {
                @Override
                public void onSuccess(String result) {
                    QuecResult<DeviceBingdingResult> deviceBingdingResultQuecResult = QuecGsonUtil.INSTANCE.getResult(result,DeviceBingdingResult.class);
                    deviceCallback.onResult(new QuecResult<>(true, deviceBingdingResultQuecResult.getData(), deviceBingdingResultQuecResult.getCode(), deviceBingdingResultQuecResult.getMsg()));
                    QLog.i("bindDeviceByWifi--:" + result);
                }

                @Override
                public void onFail(Throwable t) {
                    t.printStackTrace();
                    deviceCallback.onResult(new QuecResult<>(false, new DeviceBingdingResult(), 0,""));

                }
            });
        }

    }

    /**
     * 设置设备时区
     */
    public void setDeviceTimeZone(String deviceId, String deviceKey) {
        // The offset and the zone id are both read from the phone's current settings at the time
        // of the call.
        String offset = QuecTimeZoneUtil.getCurrentTimeZone();
        String timeZone = QuecTimeZoneUtil.getCurrentTimeZoneId();
        // Takes no callback from its caller, so the outcome is only logged.
        DeviceServiceFactory.getInstance().getService(IDevService.class).setDeviceTimeZone(deviceId, deviceKey, offset, timeZone, new IHttpCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // Success means a parsed body with code 200. Any other code logs the server
                    // message when one is present, and unparseable JSON is caught and logged.
                    if (object.optInt("code") == 200) {
                        QLog.i("设置设备时区成功");
                    } else {
                        String msg = object.optString("msg");
                        QLog.i("设置设备时区失败" + (TextUtils.isEmpty(msg) ? "" : msg));
                    }
                } catch (JSONException e) {
                    QLog.i("设置设备时区失败" + e.getLocalizedMessage());
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(Throwable t) {
                QLog.i("设置设备时区失败" + t.getLocalizedMessage());
                t.printStackTrace();
            }
        });
    }

}
