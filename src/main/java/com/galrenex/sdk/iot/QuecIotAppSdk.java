/*
 * Deprecated singleton adapter that implements IQuecIotAppSdk by forwarding start-up, debug-mode
 * and country-code calls to QuecIotSdk.INSTANCE, while the config-bean start path always throws.
 */
package com.galrenex.sdk.iot;

import android.app.Application;

import com.galrenex.sdk.iot.bean.QuecPublicConfigBean;
import com.galrenex.sdk.iot.service.QuecIotSdk;

@Deprecated
public class QuecIotAppSdk implements IQuecIotAppSdk{

    private static QuecIotAppSdk instance;

    private QuecIotAppSdk() {

    }

    /**
     * Creates the single instance lazily on first call, checking for null again inside a lock on
     * the class before constructing it.
     */
    public static QuecIotAppSdk getInstance() {
        if (instance == null){
            synchronized (QuecIotAppSdk.class){
                if (instance == null){
                    instance = new QuecIotAppSdk();
                }
            }
        }
        return instance;
    }

    @Override
    public void startWithQuecPublicConfigBean(Application application, QuecPublicConfigBean bean) {
        // Always rejects this entry point with IllegalStateException; callers must use
        // QuecIotSdk.startWithConfig instead.
        throw new IllegalStateException("not support, please use: QuecIotSdk.startWithConfig");
    }

    @Override
    public void startWithUserDomain(Application application, String userDomain, String userDomainSecret, QuecCloudServiceType quecServiceType) {
        // Passes the region enum through unchanged; the domain and secret are not checked here.
        QuecIotSdk.INSTANCE.startWithConfig(application, userDomain, userDomainSecret, quecServiceType);
        
    }

    @Override
    public void setDebugMode(Boolean debug) {
        QuecIotSdk.INSTANCE.setDebugMode(debug);
    }

    @Override
    public void setCountryCode(String countryCode) {
        QuecIotSdk.INSTANCE.setCountryCode(countryCode);
    }
}
