/*
 * Holds process-wide network settings in a lazily created singleton: the application passed to
 * init, and an optional custom hint that replaces exception messages in error text. init hands the
 * same application to QuecNetWorkControl and QuecCommonManager, so it should run before those
 * helpers or getGlobalContext are used, since getGlobalContext returns null until then.
 */
package com.galrenex.app.quecnetwork;

import android.app.Application;
import android.text.TextUtils;

import com.galrenex.app.common.tools.utils.QuecCommonManager;
import com.galrenex.app.quecnetwork.utils.QuecNetWorkControl;

import java.io.IOException;

public class QuecNetWorkManager {

    private String customNetworkErrorHint;

    private Application globalContext;
    private static QuecNetWorkManager instance;

    private QuecNetWorkManager() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating one.
     */
    public static QuecNetWorkManager getInstance() {
        if (instance == null) {
            synchronized (QuecNetWorkManager.class) {
                if (instance == null) {
                    instance = new QuecNetWorkManager();
                }
            }
        }
        return instance;
    }

    public void init(Application application) {
        this.globalContext = application;
        QuecNetWorkControl.getInstance().init(application);
        QuecCommonManager.getInstance().init(application);
    }

    public Application getGlobalContext() {
        return globalContext;
    }

    public void setCustomNetworkErrorHint(String customNetworkErrorHint) {
        this.customNetworkErrorHint = customNetworkErrorHint;
    }

    public String getCustomNetworkErrorHint() {
        return customNetworkErrorHint;
    }

    /**
     * A set hint wins; a null or empty hint falls back to the exception's own message, which can
     * itself be null.
     */
    public String getNetworkErrorHint(IOException throwable) {
        if (TextUtils.isEmpty(customNetworkErrorHint)) {
            return throwable.getMessage();
        }
        return customNetworkErrorHint;
    }
}
