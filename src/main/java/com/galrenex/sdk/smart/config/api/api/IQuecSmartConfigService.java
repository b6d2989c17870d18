/*
 * Contract for configuring a list of devices onto a Wi-Fi network given its SSID and password,
 * with listeners for results and a call to cancel.
 */
package com.galrenex.sdk.smart.config.api.api;

import com.galrenex.sdk.smart.config.api.bean.DeviceBean;
import com.galrenex.sdk.smart.config.api.callback.QuecSmartConfigListener;

import java.util.List;

@Deprecated
public interface IQuecSmartConfigService {

    void startConfigDevices(List<DeviceBean> deviceBeanList, String ssid, String password);

    void addSmartConfigListener(QuecSmartConfigListener listener);

    void removeSmartConfigListener(QuecSmartConfigListener listener);

    void cancelConfigDevices();

}
