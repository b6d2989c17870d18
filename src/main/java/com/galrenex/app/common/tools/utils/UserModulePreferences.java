/*
 * Opens the user module's private preferences file into a static field that all callers share, and
 * init must run before any use of it.
 */
package com.galrenex.app.common.tools.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the user module, opened once when the SDK starts.
 */
public class UserModulePreferences {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("quec_user_module", Context.MODE_PRIVATE);
    }
}
