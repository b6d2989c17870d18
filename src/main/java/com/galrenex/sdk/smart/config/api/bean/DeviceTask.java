/*
 * A deprecated holder for one pairing job. It pairs a DeviceBean with its position, the Wi-Fi SSID
 * and password, the end-of-task flag, and the QuecPairingListener that receives results.
 */
package com.galrenex.sdk.smart.config.api.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;
import com.galrenex.sdk.smart.config.api.callback.QuecPairingListener;

@Deprecated
public class DeviceTask implements QuecBaseModel {
    private int position; //位置
    /**
     * Held by reference, so changes made to the bean elsewhere show up through this task.
     */
    private DeviceBean deviceBean; //设备信息
    private boolean isEnd; //是否需要自动断开连接
    private String ssid; //SSID
    private String password; //密码
    private QuecPairingListener listener; //配网回调

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public DeviceBean getDeviceBean() {
        return deviceBean;
    }

    public void setDeviceBean(DeviceBean deviceBean) {
        this.deviceBean = deviceBean;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public void setEnd(boolean end) {
        isEnd = end;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    /**
     * The password accessors are named getPws and setPws, not getPassword and setPassword.
     */
    public String getPws() {
        return password;
    }

    public void setPws(String pws) {
        this.password = pws;
    }

    public QuecPairingListener getListener() {
        return listener;
    }

    public void setListener(QuecPairingListener listener) {
        this.listener = listener;
    }

    @Override
    public String toString() {
        // Prints only position, the bean and isEnd, so the SSID, password and listener stay out of
        // the output. The output is labelled DeviceState.
        return "DeviceState{" +
                "position=" + position +
                ", deviceBean=" + deviceBean +
                ", isEnd=" + isEnd +
                '}';
    }
}
