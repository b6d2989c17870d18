/*
 * Stores, per product and device key pair, whether the OTA upgrade prompt was dismissed, in a
 * private SharedPreferences file; unknown pairs read as false, and writes are applied
 * asynchronously.
 */
package com.example.a5s.ui.xml

import android.content.Context
import android.content.SharedPreferences

/** OTA 升级提示的忽略记录持久化，按 productKey 与 deviceKey 区分。 */
object OtaDismissStore {

    private const val PREFS_NAME = "ota_upgrade_dismiss"

    fun isDismissed(context: Context, productKey: String, deviceKey: String): Boolean {
        return prefs(context).getBoolean(key(productKey, deviceKey), false)
    }

    fun markDismissed(context: Context, productKey: String, deviceKey: String) {
        prefs(context).edit().putBoolean(key(productKey, deviceKey), true).apply()
    }

    /** 清除全部忽略记录 */
    fun clear(context: Context) {
        prefs(context).edit().clear().apply()
    }

    /**
     * Joins the two keys with an underscore, e.g. ("p1", "d2") gives "p1_d2".
     */
    private fun key(productKey: String, deviceKey: String) = "${productKey}_$deviceKey"

    /**
     * Uses the application context rather than the caller's.
     */
    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
