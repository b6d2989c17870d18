/*
 * Static helpers for the deprecated smart-config flow: hex encoding, lookups over DeviceTask and
 * DeviceBean lists, MQTT address selection, and Wi-Fi credentials kept in MMKV as a Gson JSON
 * list. getConnectWifiSsid and saveWifiData share the MMKV_WIFI_DATA entry: the save merges a
 * SsidBean by SSID and rewrites the whole list, and the lookup matches the connected SSID against
 * that list to fill in the password. The binding-state helpers compare
 * DeviceBean.getDeviceBindState against the SUCCESS (108) and FAIL (109) codes. The class holds no
 * state of its own; shared state lives in MMKV or in the lists passed in.
 */
package com.galrenex.sdk.smart.config.api.utils;

import static com.galrenex.sdk.smart.config.api.constant.QuecSmartConfigConstant.MMKV_WIFI_DATA;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrenex.basic.common.utils.QuecGsonUtil;
import com.galrenex.basic.quecmmkv.MmkvManager;
import com.galrenex.sdk.smart.config.api.bean.DeviceBean;
import com.galrenex.sdk.smart.config.api.bean.DeviceTask;
import com.galrenex.sdk.smart.config.api.bean.SmartConfigDeviceConst;
import com.galrenex.sdk.smart.config.api.bean.SsidBean;
import com.galrenex.sdk.smart.config.bean.DeviceBindAddrBean;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 转换工具类
 */
@Deprecated
public class SmartConfigDeviceUtil {


    /**
     * byte数组转hex字符串
     *
     * @param src
     * @return 为空时返回null
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        // Null or empty input yields null rather than an empty string, so callers must check for
        // null.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking turns the signed byte into 0 to 255, so -1 becomes 255 and then "ff" instead
            // of a sign-extended negative value.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Pads single hex digits so that every byte gives exactly two lowercase characters;
            // 0x0A gives "a", which becomes "0a".
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * 根据id获取最新一条id
     * @param activityId
     * @param list
     * @return
     */
    public static int getTaskIndex(int activityId,List<DeviceTask> list){
        // The loop does not break, so the result is the index of the last unfinished task whose
        // position matches, or -1 if there is none.
        int indexTask = -1;
        for (DeviceTask task:list){
            if (task.getPosition() == activityId && !task.isEnd()){
                // indexOf scans the list again and returns the first element equal to task.
                indexTask = list.indexOf(task);
            }
        }
        return indexTask;
    }

    /**
     * MQTT接入地址
     * @param device
     * @return
     */
    public static String getMqttUrl(DeviceBean device){
        // The default "{}" makes gsonToBean parse an empty object when nothing is stored, so dto
        // exists but its addresses may be null.
        String mQttUrl = MmkvManager.getInstance().get("QUEC_MQ_RE_STR","{}");
        DeviceBindAddrBean.DataDto dto =
                QuecGsonUtil.INSTANCE.gsonToBean(mQttUrl, DeviceBindAddrBean.DataDto.class);
        // Endpoints 1 to 4 pick the TCP, PSK, TLS or certificate address from the stored object;
        // for example, endpoint 3 returns getTlsAddr(), and any other endpoint returns null.
        switch (device.getEndpoint()) {
            case 1:
                mQttUrl = dto.getTcpAddr();
                break;
            case 2:
                mQttUrl = dto.getPskAddr();
                break;
            case 3:
                mQttUrl = dto.getTlsAddr();
                break;
            case 4:
                mQttUrl = dto.getCerAddr();
                break;
            default:
                mQttUrl = null;
                break;
        }
        return mQttUrl;
    }

    /**
     * 获取本重当前连接的wifi
     *
     * @param context
     * @return
     */

    public static SsidBean getConnectWifiSsid(Context context) {

        String wifiData = MmkvManager.getInstance().get(MMKV_WIFI_DATA, "");
        // Gson returns null for the empty default string, which the null check below covers.
        List<SsidBean> ssidBeans = new Gson().fromJson(wifiData, new TypeToken<List<SsidBean>>() {
        }.getType());
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = wifiInfo.getSSID();

        // Android reports the SSID wrapped in double quotes when it decodes as UTF-8, and the
        // substring strips the first and last characters, so "\"Home\"" becomes "Home". Two
        // characters or fewer yield an empty SsidBean.
        if (ssid != null && ssid.length() > 2) {
            ssid = ssid.substring(1, ssid.length() - 1);
            SsidBean ssidBean = new SsidBean();
            String pwd = "";
            if (ssidBeans != null && ssidBeans.size() > 0) {
                for (int i = 0; i < ssidBeans.size(); i++) {
                    if (ssidBeans.get(i) != null) {
                        if (ssid.equals(ssidBeans.get(i).getSsid())) {
                            // There is no break, so the last saved entry with this SSID supplies
                            // the password; with no match the password stays "".
                            pwd = ssidBeans.get(i).getPwd();
                        }
                    }
                }
            }
            ssidBean.setSsid(ssid);
            ssidBean.setPwd(pwd);
            return ssidBean;
        } else {
            return new SsidBean();
        }
    }

    public static void saveWifiData(SsidBean bean) {
        // A null bean leaves the stored list untouched.
        if (bean == null) {
            return;
        }
        String wifiData = MmkvManager.getInstance().get(MMKV_WIFI_DATA, "");
        List<SsidBean> ssidBeans = new Gson().fromJson(wifiData, new TypeToken<List<SsidBean>>() {
        }.getType());
        if (ssidBeans != null) {
            boolean isNoHave = false;
            for (int i = 0; i < ssidBeans.size(); i++) {
                // Stored entries need a non-null SSID, because equals is called on it. The first
                // entry with the same SSID is replaced in place, so the list keeps one entry per
                // SSID as long as entries arrive only through this method.
                if (ssidBeans.get(i).getSsid().equals(bean.getSsid())) {
                    isNoHave = true;
                    ssidBeans.set(i, bean);
                    break;
                }
            }
            if (!isNoHave) {
                ssidBeans.add(bean);
            }
        } else {
            ssidBeans = new ArrayList<>();
            ssidBeans.add(bean);
        }
        // The whole list is rewritten under the same key that getConnectWifiSsid reads.
        MmkvManager.getInstance().put(MMKV_WIFI_DATA, new Gson().toJson(ssidBeans));
    }

    public static boolean checkedOpenBle() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter gives null on hardware without Bluetooth, which is reported as false.
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    /**
     * 检查是否所有任务都结束了
     *
     * @param taskList
     * @return
     */
    public static boolean getAllTaskState(List<DeviceTask> taskList) {
        // An empty list returns true, because no task is found unfinished.
        for (DeviceTask task : taskList) {
            if (!task.isEnd()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取任务成功绑定数量
     *
     * @param devices
     * @return
     */
    public static int getTaskSuccessState(List<DeviceBean> devices) {
        // Counts only devices in state 108; devices in state 109 and devices still in progress are
        // not counted.
        List<DeviceBean> devicesSuccess = getSuccessDevice(devices);
        return devicesSuccess.size();
    }

    /**
     * 获取成功设备
     *
     * @param devices
     * @return
     */
    public static List<DeviceBean> getSuccessDevice(List<DeviceBean> devices) {
        List<DeviceBean> devicesSuccess = new ArrayList<>();
        for (DeviceBean bean : devices) {
            if (bean.getDeviceBindState() == SmartConfigDeviceConst.QUEC_DEVICE_BIND_SUCCESS) {
                devicesSuccess.add(bean);
            }
        }
        return devicesSuccess;
    }

    /**
     * 判断任务中是否绑定结束
     *
     * @param devices
     * @return
     */
    public static boolean isAllBindingEnd(List<DeviceBean> devices) {
        int endBinding = 0;
        for (DeviceBean device : devices) {
            if (device.getDeviceBindState() == SmartConfigDeviceConst.QUEC_DEVICE_BIND_SUCCESS
                    || device.getDeviceBindState() == SmartConfigDeviceConst.QUEC_DEVICE_BIND_FAIL) {
                endBinding++;
            }
        }
        // An empty list gives 0 == 0 and so returns true.
        return endBinding == devices.size();
    }

    /**
     * Mutates and returns bindingDevice. Every scanned device is appended, and a device whose MAC
     * is already present marks that earlier entry with QUEC_DEVICE_BIND_ADD (100) without removing
     * it. For example, devices [A] and bindingDevice [A'] with the same MAC give [A' marked 100,
     * A].
     */
    public static List<DeviceBean> getScanData(List<DeviceBean> devices, List<DeviceBean> bindingDevice) {
        for (int i = 0; i < devices.size(); i++) {
            // The size is read on each pass, so devices appended in earlier iterations are also
            // compared, and a MAC repeated within devices marks the earlier copy.
            for (int j = 0; j < bindingDevice.size(); j++) {
                if (bindingDevice.get(j).getMac().equals(devices.get(i).getMac())) {
                    //设备重新配网重新赋值添加标识
                    bindingDevice.get(j).setDeviceBindModel(SmartConfigDeviceConst.QUEC_DEVICE_BIND_ADD);
                    break;
                }
            }
            bindingDevice.add(devices.get(i));
        }
        return bindingDevice;
    }

    /**
     * 获取lastFourDK后四位的设备标识
     *
     * @param version
     * @return
     */
    public static String getLastFourDK(String version) {
        if (TextUtils.isEmpty(version)) {
            return "";
        }
        // Takes the last four characters and upper-cases them, so "ab12cdef" gives "_CDEF". A
        // non-empty value needs at least four characters, or substring throws.
        return "_" + version.substring(version.length() - 4).toUpperCase();
    }

    /**
     * 获取lastFourMac后四位的设备标识
     *
     * @param mac
     * @return
     */
    public static String getLastFourMac(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return "";
        }
        // Takes the last five characters and drops the colons without changing case, so
        // "AA:BB:CC:DD:EE:ff" gives "_EEff". A non-empty value needs at least five characters.
        mac = mac.substring((mac.length() - 5)).replace(":", "");
        return "_" + mac;
    }

    public static boolean isMIUI() {
        // Checks only Build.MANUFACTURER, case-insensitively, against one fixed maker string; no
        // system property is read.
        if ("xiaomi".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
            return true;
        }
        return false;
    }
}
