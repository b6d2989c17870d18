/*
 * Keeps the signed-in access and refresh tokens in a private preferences file, so they outlive the
 * process, and keeps the user domain, its secret and the service type in memory only, so those are
 * lost on restart. One lazily created instance is shared by all callers. init must run before any
 * token getter or setter, because those methods use the preferences that init opens.
 */
package com.galrenex.app.common.tools.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the signed-in tokens (kept in the app's preferences) and the user domain, its secret and
 * the cloud service type that QuecIotSdk configures at start.
 */
public class QuecCommonManager {
    private static final String KEY_TOKEN = "token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static QuecCommonManager instance;

    private SharedPreferences preferences;
    private String userDomain = "";
    private String domainSecret = "";
    private int serviceType;

    private QuecCommonManager() {
    }

    /**
     * Synchronized so that two threads calling this for the first time at once cannot build two
     * instances.
     */
    public static synchronized QuecCommonManager getInstance() {
        if (instance == null) {
            instance = new QuecCommonManager();
        }
        return instance;
    }

    public void init(Application application) {
        preferences = application.getSharedPreferences("quec_common", Context.MODE_PRIVATE);
    }

    public String getToken() {
        return preferences.getString(KEY_TOKEN, "");
    }

    /**
     * apply writes to memory at once and to disk in the background, so a getToken call right after
     * this already sees the new value.
     */
    public void saveToken(String token) {
        preferences.edit().putString(KEY_TOKEN, token).apply();
    }

    public String getRefreshToken() {
        return preferences.getString(KEY_REFRESH_TOKEN, "");
    }

    public void saveRefreshToken(String refreshToken) {
        preferences.edit().putString(KEY_REFRESH_TOKEN, refreshToken).apply();
    }

    public String getUserDomain() {
        return userDomain;
    }

    public String getDomainSecret() {
        return domainSecret;
    }

    public void configUserDomain(String userDomain) {
        this.userDomain = userDomain;
    }

    public void configDomainSecret(String domainSecret) {
        this.domainSecret = domainSecret;
    }

    public void configServiceType(int serviceType) {
        this.serviceType = serviceType;
    }
}
