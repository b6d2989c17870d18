/*
 * Caches string payloads such as device, room and TSL lists by key, in a process-wide memory map
 * backed by text files under the app's files directory. Each public save or get method builds a
 * key that starts with "home" from its IDs, then hands off to setData or getData. setData updates
 * the memory map at once. It then replaces the old file on a worker thread and stores the new
 * file's path in MMKV under the same key. getData checks the memory map first and otherwise
 * follows the MMKV path to the file.
 */
package com.galrenex.basic.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.galrenex.basic.queclog.QLog;
import com.galrenex.basic.quecmmkv.MmkvManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QuecCacheDataUtils {

    private static final String CACHE_NAME = "quec_stl_data_cache";
    private static final String HOME = "home";
    /**
     * Holds the latest value for each key for the life of the process only; deleteCacheDir does
     * not clear it.
     */
    private static final Map<String, String> cacheMap = new ConcurrentHashMap<>();

    public static String getUserDeviceListCacheData(String userId) {

        // Parts are joined with underscores: userId "u1" gives "home_u1", and adding familyId "f2"
        // gives "home_u1_f2" for the family list.
        return getData(HOME + "_" + userId);
    }

    public static void saveUserDeviceListData(Context context, String userId, String index) {

        setData(context, HOME + "_" + userId, index);

    }

    public static void saveFamilyDeviceListData(Context context, String userId, String familyId, String index) {

        setData(context, HOME + "_" + userId + "_" + familyId, index);

    }

    public static String getFamilyDeviceListCacheData(String userId, String familyId) {

        return getData(HOME + "_" + userId + "_" + familyId);
    }

    public static String getUserRoomListCacheData(String userId, String familyId, String roomId) {

        return getData(HOME + "_" + userId + "_" + familyId + "_" + roomId);
    }

    public static String getFamilyAllDeviceListCacheData(String userId, String familyId) {

        return getData(HOME + "_" + userId + "_" + familyId + "_" + "all");
    }

    public static void saveUserRoomListData(Context context, String userId, String familyId, String roomId, String index) {

        setData(context, HOME + "_" + userId + "_" + familyId + "_" + roomId, index);

    }

    public static void saveDeviceTSLData(Context context, String productKey, String index) {

        setData(context, HOME + "_" + productKey, index);

    }


    public static void setFamilyAllDeviceListCacheData(Context context, String userId, String familyId, String index) {

        setData(context, HOME + "_" + userId + "_" + familyId + "_" + "all", index);

    }

    public static String getDeviceTSLCacheData(String productKey) {

        return getData(HOME + "_" + productKey);
    }


    /**
     * 保存指定设备业务变量
     *
     * @param context
     * @param userId              用户 id
     * @param familyId            家庭 id
     * @param deviceKey           产品 deviceKey
     * @param businessVariableKey 业务字段
     * @param businessVariable    业务配置
     * @param index               保存内容
     */
    public static void saveDeviceBusinessAttributes(Context context, String userId, String familyId, String deviceKey, String businessVariableKey, String businessVariable, String index) {
        String key;
        // If either business field is empty, the key falls back to the device-level form. With
        // deviceKey "d3", key "mode" and value "auto" the full key is "home_u1_f2_d3_mode_auto";
        // otherwise it is "home_u1_f2_d3".
        if (TextUtils.isEmpty(businessVariableKey) || TextUtils.isEmpty(businessVariable)) {
            key = HOME + "_" + userId + "_" + familyId + "_" + deviceKey;
        } else {
            key = HOME + "_" + userId + "_" + familyId + "_" + deviceKey + "_" + businessVariableKey + "_" + businessVariable;
        }
        setData(context, key, index);

    }

    /**
     * 获取指定设备业务变量
     *
     * @param userId              用户 id
     * @param familyId            家庭 id
     * @param deviceKey           产品 deviceKey
     * @param businessVariableKey 业务字段
     * @param businessVariable    业务配置
     */
    public static String getDeviceBusinessAttributes(String userId, String familyId, String deviceKey, String businessVariableKey, String businessVariable) {
        String key;
        // Uses the same key choice as saveDeviceBusinessAttributes, so a read finds a value only
        // when its business fields are empty or non-empty in the same way as at save time.
        if (TextUtils.isEmpty(businessVariableKey) || TextUtils.isEmpty(businessVariable)) {
            key = HOME + "_" + userId + "_" + familyId + "_" + deviceKey;
        } else {
            key = HOME + "_" + userId + "_" + familyId + "_" + deviceKey + "_" + businessVariableKey + "_" + businessVariable;
        }
        return getData(key);
    }

    public static void saveJsonString(File saveFile, String index) {

        // Write failures are only logged. setData has already stored this path in MMKV, so a later
        // getData then meets a missing, empty or partial file.
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(saveFile);
            BufferedOutputStream outputStream = new BufferedOutputStream(fileOutputStream);
            outputStream.write(index.getBytes());
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            QLog.e(e.getMessage());
        }

    }

    /**
     * Reads the whole file into memory one byte at a time and decodes it as UTF-8. Any exception,
     * including a missing file, is logged and returns null.
     */
    public static String getStringJsonData(File readFile) {
        try {
            FileInputStream fileInputStream = new FileInputStream(readFile);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int b;
            while ((b = bufferedInputStream.read()) != -1) {
                outputStream.write(b);
            }
            bufferedInputStream.close();
            byte[] bytes = outputStream.toByteArray();
            outputStream.close();
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            QLog.e(e.getMessage());
            return null;
        }

    }

    public static String getData(String key) {
        String indexMemory = cacheMap.get(key);
        log("get data: " + key + " , have memory cache: " + TextUtils.isEmpty(indexMemory));
        // An empty string in memory counts as a miss and falls through to the file lookup.
        if(!TextUtils.isEmpty(indexMemory)){
            //优先使用内存中数据
            return indexMemory;
        }
        // No stored path, a deleted file, an unreadable file and an empty file all return null, so
        // callers cannot tell these cases apart.
        String ret = MmkvManager.getInstance().get(key, "");
        if (TextUtils.isEmpty(ret)) {
            return null;
        } else {
            File file = new File(ret);
            if (!file.exists()) {
                return null;
            } else {
                String index = getStringJsonData(file);
                if (TextUtils.isEmpty(index)) {
                    return null;
                }
                return index;
            }
        }

    }

    public static void setData(Context context, String key, String index) {
        // Does nothing when the stored value equals the new one. If memory holds no copy, this
        // check may read the file on the calling thread.
        String oldIndex = getData(key);
        if(oldIndex!=null && oldIndex.equals(index)){
            return;
        }
        // The memory map is updated before the background write, so getData in this process sees
        // the new value at once. A null index throws here, because ConcurrentHashMap rejects null
        // values.
        cacheMap.put(key,index);
        log("save data: " + key + " ,size: " + index.length());
        QuecThreadUtil.RunSubThread(() -> {
            // Deletes the file recorded by the previous save before writing a new one, so each key
            // normally keeps a single file.
            String cachepath = MmkvManager.getInstance().get(key, "");
            if (!TextUtils.isEmpty(cachepath)) {
                log("delete old cache");
                //删除之前的缓存文件
                File oldCacheFile = new File(cachepath);
                if (oldCacheFile.exists()) {
                    boolean result = oldCacheFile.delete();
                    log("delete file ret: " + result);
                }
            }

            File cacheFileDir = new File(context.getFilesDir(), CACHE_NAME);
            if (!cacheFileDir.exists()) {
                boolean result = cacheFileDir.mkdir();
                log("mkdir ret: " + result);
            }

            // The name joins encryptMD5ToString of the key with the current time in milliseconds,
            // so each save writes a new file instead of overwriting the old one.
            File cacheFile = new File(cacheFileDir, QuecEncryptUtil.encryptMD5ToString(key) + "_" + System.currentTimeMillis() + ".txt");
            String cacheFilePath = cacheFile.getAbsolutePath();
            // The path is stored before the content is written. If the process ends between the
            // two steps, the next run finds the path but no content, which getData treats as no
            // data.
            MmkvManager.getInstance().put(key, cacheFilePath);
            saveJsonString(cacheFile, index);
            log("save data file success");
        });
    }

    /**
     * 删除缓存目录
     *
     * @param context
     */
    public static void deleteCacheDir(Context context) {
        // Removes every cache file but leaves the MMKV paths and the memory map in place. Later
        // reads return memory values while the process lives and null after that, because the
        // recorded files are gone.
        File cacheFileDir = new File(context.getFilesDir(), CACHE_NAME);
        if (cacheFileDir.exists()) {
            deleteRecursively(cacheFileDir);
        }

    }

    private static void deleteRecursively(File file) {
        // Children are deleted before their directory because File.delete fails on a non-empty
        // directory; the delete results are ignored.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        file.delete();
    }

    private static void log(String str) {
        QLog.i("QuecCacheDataUtils", str);
    }

}
