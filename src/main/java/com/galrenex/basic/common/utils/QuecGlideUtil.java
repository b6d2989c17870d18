/*
 * Wraps Glide for two jobs: showing an image from a path in an ImageView, and downloading an image
 * as a File through Glide's download request. The load overloads lead into one method that can set
 * a placeholder and error drawable. Every save overload ends in the private save, which supplies a
 * DefaultGlideRequestListener when no listener is given and then submits the download.
 */
package com.galrenex.basic.common.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.galrenex.basic.common.interfaces.DefaultGlideRequestListener;

import java.io.File;

public class QuecGlideUtil {

    public static void loadImage(Context context, ImageView view, String path) {
        // The value -1 means no fallback drawable, so nothing is shown while loading or after a
        // failure.
        loadImage(context, view, path, -1);
    }

    public static void loadImage(Context context, ImageView view, String path, int defaultResId) {
        RequestOptions options = new RequestOptions();
        if (defaultResId != -1) {
            options.placeholder(defaultResId);
            options.error(defaultResId);
        }
        Glide.with(context)
                .load(path)
                .apply(options)
                .into(view);
    }

    /**
     * 保存图片到沙盒路径（此方式需要用户接收保存返回真实文件路径）
     *
     * @param context
     * @param url           网络路径
     * @param listener
     */
    public static void save(Context context, String url, final RequestListener<File> listener) {
        // An empty download path is passed on here, and the caller's listener receives the
        // downloaded File and decides where it ends up.
        save(context, url, "", listener);
    }

    /**
     * 保存图片到沙盒路径
     *
     * @param context
     * @param url           网络路径
     * @param downloadPath  保存路径
     */
    public static void save(Context context, String url, final String downloadPath) {
        save(context, url, downloadPath, false);
    }


    /**
     * 保存图片到沙盒路径
     *
     * @param context
     * @param url           网络路径
     * @param downloadPath  保存路径
     * @param isOverWrite   是否覆盖
     */
    public static void save(Context context, String url, final String downloadPath, final boolean isOverWrite) {
        // The default listener is built with the target path and overwrite flag and handed to the
        // private overload.
        save(context, url, downloadPath, new DefaultGlideRequestListener(downloadPath, isOverWrite));
    }


    /**
     * 保存图片到沙盒路径
     *
     * @param context
     * @param url           网络路径
     * @param downloadPath  保存路径
     * @param listener
     */
    private static void save(Context context, String url, final String downloadPath, final RequestListener<File> listener) {
        RequestListener<File> l = listener;
        if (l == null) {
            l = new DefaultGlideRequestListener(downloadPath, false);
        }
        // With a null context no request is made and the listener is never called.
        if (context != null) {
            // submit() starts the download with no target view, so the File result reaches the
            // caller only through the listener.
            Glide.with(context)
                    .download(url)
                    .listener(l)
                    .submit();
        }
    }


}
