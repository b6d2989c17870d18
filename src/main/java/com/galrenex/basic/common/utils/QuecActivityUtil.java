/*
 * Static helpers that show or hide the soft keyboard through the window's insets controller, and
 * that check whether a Context is an Activity that is still usable.
 */
package com.galrenex.basic.common.utils;

import android.app.Activity;
import android.content.Context;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * @description: Activity工具类
 */
public class QuecActivityUtil {

    /**
     * 隐藏软键盘
     *
     * @param activity
     */
    public static void hideIme(Activity activity) {
        // A null activity, or one without a window, leaves the keyboard untouched.
        if (activity != null && activity.getWindow() != null) {
            WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView()).hide(WindowInsetsCompat.Type.ime());
        }

    }

    /**
     * 显示软键盘
     *
     * @param activity
     */
    public static void showIme(Activity activity) {
        if (activity != null && activity.getWindow() != null) {
            WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView()).show(WindowInsetsCompat.Type.ime());
        }

    }

    /**
     * Activity是否有效
     * <p>
     * true：有效；false：无效
     *
     * @param context
     */
    public static boolean isAvailable(Context context) {
        // Only an actual Activity instance can pass. Null, an application context or a wrapper
        // around an Activity all return false.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }

        return false;
    }


}
