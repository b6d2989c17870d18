/*
 * Every level method funnels into print with an Android log priority; print maps the tag through
 * QLogManager.getTag and writes one logcat line, and the Throwable overloads log the full stack
 * trace text at ERROR.
 */
package com.galrenex.basic.queclog;

import android.util.Log;

/**
 * SDK log entry point; writes to logcat while QLogManager's console switch is on. An empty tag falls
 * back to QLogConfig.defaultTag.
 */
public class QLog {

    public static void d(String msg) {
        print(Log.DEBUG, "", msg);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void i(String msg) {
        print(Log.INFO, "", msg);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void w(String msg) {
        print(Log.WARN, "", msg);
    }

    public static void w(String tag, String msg) {
        print(Log.WARN, tag, msg);
    }

    public static void e(String msg) {
        print(Log.ERROR, "", msg);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void e(Throwable tr) {
        print(Log.ERROR, "", Log.getStackTraceString(tr));
    }

    public static void e(String tag, Throwable tr) {
        print(Log.ERROR, tag, Log.getStackTraceString(tr));
    }

    private static void print(int level, String tag, String msg) {
        // Checked on every call, so switching the console off silences all later calls at once.
        if (!QLogManager.INSTANCE.getConsoleOpen()) {
            return;
        }
        // A null tag becomes "" so getTag applies the default, and a null message is logged as the
        // text null because Log.println does not accept a null message.
        Log.println(level, QLogManager.INSTANCE.getTag(tag == null ? "" : tag), msg == null ? "null" : msg);
    }
}
