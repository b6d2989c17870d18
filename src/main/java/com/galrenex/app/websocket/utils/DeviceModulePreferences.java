/*
 * Process-wide holder of one private SharedPreferences file, "quec_device_module", that stores
 * boolean flags by key.
 */
package com.galrenex.app.websocket.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the device module (for example the WebSocket login state).
 */
public class DeviceModulePreferences {
    private static DeviceModulePreferences instance;
    private final SharedPreferences preferences;

    private DeviceModulePreferences(Context context) {
        preferences = context.getSharedPreferences("quec_device_module", Context.MODE_PRIVATE);
    }

    /**
     * Must run before getInstance, which returns null until then; calling it again replaces the
     * instance.
     */
    public static void init(Context context) {
        instance = new DeviceModulePreferences(context);
    }

    public static DeviceModulePreferences getInstance() {
        return instance;
    }

    public boolean get(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a get
     * right after sees the new value.
     */
    public void update(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
