/*
 * Wraps MMKV key-value storage behind one default store plus named stores cached per scope id, all
 * opened in multi-process mode. put picks the typed encode call from the runtime class of the
 * value, and get picks the decode call from the runtime class of the default, so a key must be
 * read with a default of the type it was written with. MMKV.initialize has to have run, for
 * example through the no-argument getInstance, before a scoped store is created.
 */
package com.galrenex.basic.quecmmkv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcelable;

import com.galrenex.basic.common.base.QuecBaseApp;
import com.tencent.mmkv.MMKV;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MmkvManager {

    private MMKV mmkv;
    private boolean isInit = false;
    private static MmkvManager instance = null;
    private static final String USER_SP_NAME = "quec_user_module_sp";
    private static final String DEVICE_SP_NAME = "quec_device_module_sp";
    /**
     * Maps each scope id to its manager; entries are never removed here, so removeScope empties a
     * store but keeps its manager.
     */
    private static ConcurrentHashMap<String, MmkvManager> instanceMap = new ConcurrentHashMap<>();

    public static MmkvManager getInstance() {
        if (instance == null) {
            synchronized (MmkvManager.class) {
                if (instance == null) {
                    instance = new MmkvManager();
                    // Opens the default store; the private constructor leaves mmkv null until init
                    // runs.
                    instance.init(QuecBaseApp.getInstance());
                }
            }
        }
        return instance;
    }

    public static MmkvManager getInstance(String scope) {
        // Checked again under the map lock so concurrent first calls for one scope create a single
        // manager; a null scope makes the ConcurrentHashMap lookup throw.
        if (!instanceMap.containsKey(scope)) {
            synchronized (instanceMap) {
                if (!instanceMap.containsKey(scope)) {
                    instanceMap.put(scope, new MmkvManager(scope));
                }
            }
        }
        return instanceMap.get(scope);
    }

    private MmkvManager() {
    }

    private MmkvManager(String mmkvId) {
        mmkv = MMKV.mmkvWithID(mmkvId, MMKV.MULTI_PROCESS_MODE);
    }

    private void migrate(Context context, String spName) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        if (sp == null || sp.getAll().isEmpty()) {
            return;
        }
        mmkv.importFromSharedPreferences(sp);
    }

    public void init(Context context) {
        // Only the first call initializes MMKV; later calls keep the existing default store.
        if (isInit) {
            return;
        }
        isInit = true;
        MMKV.initialize(context);
        mmkv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
    }

    public void init(Context context, String folderPath) {
        // Sets the flag and initializes under folderPath on every call, without checking isInit.
        isInit = true;
        MMKV.initialize(context, folderPath);
        mmkv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
    }

    /**
     * Types outside the listed ones are stored as their toString text, and null as an empty
     * string; for example a Short 5 falls through to the last branch, becomes the string "5" and
     * must be read back with a String default.
     */
    public <T> void put(String key, T value) {
        if (value instanceof String) {
            mmkv.encode(key, (String) value);
        } else if (value instanceof Integer) {
            mmkv.encode(key, (Integer) value);
        } else if (value instanceof Boolean) {
            mmkv.encode(key, (Boolean) value);
        } else if (value instanceof Float) {
            mmkv.encode(key, (Float) value);
        } else if (value instanceof Long) {
            mmkv.encode(key, (Long) value);
        } else if (value instanceof Double) {
            mmkv.encode(key, (Double) value);
        } else if (value instanceof Set) {
            mmkv.encode(key, (Set<String>) value);
        } else if (value instanceof Parcelable) {
            mmkv.encode(key, (Parcelable) value);
        } else {
            mmkv.encode(key, value == null ? "" : value.toString());
        }
    }

    public <T> T get(String key, T defaultValue) {
        // A null default takes the String branch, so get(key, null) returns the stored string or
        // null.
        if (defaultValue instanceof String || defaultValue == null) {
            return (T) mmkv.decodeString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return (T) (Integer) mmkv.decodeInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return (T) (Boolean) mmkv.decodeBool(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return (T) (Float) mmkv.decodeFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return (T) (Long) mmkv.decodeLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Double) {
            return (T) (Double) mmkv.decodeDouble(key, (Double) defaultValue);
        } else if (defaultValue instanceof Parcelable) {
            // Only the class of the default is passed to MMKV; the default object itself is not
            // returned when the key is absent.
            Class<? extends Parcelable> clazz = ((Parcelable) defaultValue).getClass();
            return (T) mmkv.decodeParcelable(key, clazz);
        }
        // Reached for defaults such as a Set, which put can store but this method does not read.
        return null;
    }

    public void remove(String key) {
        mmkv.remove(key);
    }

    public boolean contains(String key) {
        return mmkv.contains(key);
    }

    /**
     * Clears the store named by scope, creating its manager first if absent; the receiving
     * instance's own store is untouched.
     */
    public void removeScope(String scope) {
        getInstance(scope).mmkv.clearAll();
    }

}
