/*
 * A deprecated singleton front for smart-config pairing. Each interface call is forwarded
 * unchanged to one QuecSmartConfigServiceImp made together with the manager, so listeners and any
 * running configuration live in that single object.
 */
package com.galrenex.sdk.smart.config.api;

import android.content.Context;

import com.galrenex.sdk.smart.config.api.api.IQuecSmartConfigService;
import com.galrenex.sdk.smart.config.api.bean.DeviceBean;
import com.galrenex.sdk.smart.config.api.callback.QuecSmartConfigListener;
import com.galrenex.sdk.smart.config.service.QuecSmartConfigServiceImp;

import java.util.List;

@Deprecated
public class QuecSmartConfigServiceManager implements IQuecSmartConfigService {
    private static volatile QuecSmartConfigServiceManager instance;

    /**
     * Built once with the singleton, so all callers share this service and its listeners.
     */
    private IQuecSmartConfigService service = new QuecSmartConfigServiceImp();

    private QuecSmartConfigServiceManager() {
    }

    /**
     * Double-checked locking. The volatile field makes the fully built instance visible to other
     * threads, and the lock is taken only while the instance is still null.
     */
    public static QuecSmartConfigServiceManager getInstance() {
        if (instance == null) {
            synchronized (QuecSmartConfigServiceManager.class) {
                if (instance == null) {
                    instance = new QuecSmartConfigServiceManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {

    }

    @Override
    public void startConfigDevices(List<DeviceBean> deviceBeanList, String ssid, String password) {
        service.startConfigDevices(deviceBeanList, ssid, password);
    }

    @Override
    public void addSmartConfigListener(QuecSmartConfigListener listener) {
        service.addSmartConfigListener(listener);
    }

    @Override
    public void removeSmartConfigListener(QuecSmartConfigListener listener) {
        service.removeSmartConfigListener(listener);
    }

    @Override
    public void cancelConfigDevices() {
        service.cancelConfigDevices();
    }
}
