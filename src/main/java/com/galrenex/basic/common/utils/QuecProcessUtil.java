/*
 * Process helpers that find the current process name, test whether the current process is the main
 * one, turn a process name into a compact string, and end the app. The name is found by matching
 * this pid against the running app processes, and a process counts as the main one when its name
 * equals the package name.
 */
package com.galrenex.basic.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

public final class QuecProcessUtil {

    private QuecProcessUtil() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 判断是否主进程
     *
     * @return 是否主进程
     */
    public static boolean isMainPid(Context context) {
        return TextUtils.equals(getPidName(context), context.getPackageName());
    }

    /**
     * @return 返回进程名
     */
    public static String getPidName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The first entry with a matching pid supplies the name. If none matches, "" is returned,
        // which makes isMainPid return false.
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";
    }

    /**
     * 去掉进程名中的分隔符，拼接成需要的进程名
     *
     * @param psName 进程名
     * @return 进程名
     */
    public static String getPidSpliceName(String psName) {
        if (TextUtils.isEmpty(psName)) {
            return "";
        }
        String name = psName;
        // Only the part after the last colon is kept, so "com.app:push" becomes "push".
        if (name.contains(":")) {
            String[] split = name.split(":");
            name = split[split.length - 1];
        }
        // Dots are removed by joining the pieces, so "com.app.push" becomes "comapppush".
        if (name.contains(".")) {
            String[] splits = name.split("\\.");
            String sub_name = "";
            for (String temp : splits) {
                sub_name = sub_name + temp;
            }
            name = sub_name;
        }
        return name;
    }

    /**
     * 杀死应用程序和退出
     *
     * @param context 上下文
     */
    public static void killProcessAndExit(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> recentTaskList = am.getAppTasks();

        // Each of this app's tasks is finished and removed from the recent tasks list before the
        // process is killed.
        for (ActivityManager.AppTask task : recentTaskList) {
            task.finishAndRemoveTask();
        }

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);

    }
}
