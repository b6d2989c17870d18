package com.galrenex.basic.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.galrenex.basic.common.constant.QuecAppFileDir;
import com.galrenex.basic.common.interfaces.DownloadFileListener;
import com.galrenex.basic.queclog.QLog;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Lazily created singleton sharing one OkHttpClient across downloads.
 */
public class QuecDownloadUtil {
    private static  QuecDownloadUtil downloadUtil;
    private static OkHttpClient httpClient;

    public static  QuecDownloadUtil getInstance() {
        synchronized (QuecDownloadUtil.class) {
            if (downloadUtil == null) {
                downloadUtil = new QuecDownloadUtil();
            }
            return downloadUtil;
        }
    }

    /**
     * Each construction replaces the shared static client, including for instances created
     * directly instead of through getInstance.
     */
    public QuecDownloadUtil() {
        httpClient = new OkHttpClient.Builder().build();
    }

    /**
     * download File with context && url && fileName into the panel download cache dir.
     *
     * @param context      a context for permission check.
     * @param url          The url download from
     * @param fileName     the name the file after downloaded
     * @param listener     callback for reporting event
     */
    public void downloadFile(Context context, String url, String fileName,DownloadFileListener listener) {
        downloadFile(context, url, QuecAppFileDir.INSTANCE.getPANEL_DOWNLOAD_CACHE_PATH(), fileName, listener);
    }

    /**
     * download File with context && url && destFileDir && fileName.
     *
     * @param context      a context for permission check.
     * @param url          The url download from
     * @param destFileDir  The file path that it store in
     * @param fileName     the name the file after downloaded
     * @param listener     callback for reporting event
     */
    public void downloadFile(final Context context, final String url, String destFileDir, String fileName, final DownloadFileListener listener) {
        if (context == null || TextUtils.isEmpty(url)) {
            setListenerFail(listener, new Exception("context or url is empty！"));
            return;
        }
        // Only a prefix check: both http and https pass, and anything else fails before any path
        // is built.
        if (!url.startsWith("http")) {
            setListenerFail(listener, new Exception("it can not download,not http url"));
            return;
        }
        // Empty destination directory falls back to the panel download cache, and an empty file
        // name is derived from the url.
        String destFile = TextUtils.isEmpty(destFileDir) ? QuecAppFileDir.INSTANCE.getPANEL_DOWNLOAD_CACHE_PATH() : destFileDir;
        String destFileName = TextUtils.isEmpty(fileName) ? QuecFileUtil.getNameForUrl(url) : fileName;
        final String filePath = QuecFileUtil.appendPath(destFile, destFileName);

        String baseCachePath = QuecAppFileDir.INSTANCE.getAPP_BASE_CACHE_PAHT();

        QLog.e("filePath: " + filePath);
        QLog.e("cachePath: " + baseCachePath);
        if (filePath == null || baseCachePath == null) {
            QLog.e("path is null!");
            setListenerFail(listener, new Exception("path is null!"));
            return;
        }
        // Writes inside the app's base cache directory need no permission check; any other target
        // requires the storage write permission to be granted first.
        boolean isBaseCachePath = filePath.startsWith(baseCachePath);
        if (!isBaseCachePath) {
            int checkPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                QLog.e("please request storage permission first!");
                setListenerFail(listener, new Exception("please check storage permission！"));
                return;
            }
        }
        Request request = new Request.Builder().url(url).build();
        Call call = httpClient.newCall(request);
        // Runs asynchronously; both callbacks come on an OkHttp worker thread, so listener calls
        // are posted to the main thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                setListenerFail(listener, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    setListenerFail(listener, new IOException("HTTP " + response.code()));
                    return;
                }
                File file;
                try {
                    // 下载文件
                    file = QuecFileUtil.getFileByPath(filePath);
                    // A file that already exists is reused and overwritten by the write below.
                    if (!QuecFileUtil.isFileExists(file)) {
                        //如果文件不存在，则创建文件
                        if (!QuecFileUtil.createOrExistsFile(filePath)) {
                            setListenerFail(listener, new Exception("create file failed!"));
                            return;
                        }
                    }
                    // A null body lands in the catch as a failure.
                    boolean writeFile = QuecFileIOUtil.writeFileFromIS(file, response.body().byteStream());
                    if (writeFile){
                        setListenerSuccess(listener, file);
                    }else{
                        setListenerFail(listener, new Exception("write file error"));
                    }
                } catch (Exception e) {
                    setListenerFail(listener, e);
                }
            }
        });
    }


    /**
     * Null listener is allowed; results are then silently dropped.
     */
    private void setListenerFail(DownloadFileListener listener, Exception e) {
        if (listener != null) {
            QuecThreadUtil.RunMainThread(() -> {
                listener.onFail(e);
            });
        }
    }


    private void setListenerSuccess(DownloadFileListener listener, File file) {
        if (listener != null) {
            QuecThreadUtil.RunMainThread(() -> {
                listener.onSuccess(file);
            });
        }
    }
}
