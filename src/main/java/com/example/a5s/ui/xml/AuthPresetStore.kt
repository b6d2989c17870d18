package com.example.a5s.ui.xml

import android.content.Context
import android.content.SharedPreferences
import com.example.a5s.BuildConfig
import com.example.a5s.iot.Region
import java.util.Locale

/**
 * Sign-in presets: the chosen country and region, the recent account per region, and the cloud
 * user domain and secret per region. BuildConfig's DEV_* fields are the defaults.
 */
object AuthPresetStore {
    private const val PREFS = "auth_preset_prefs"
    private const val KEY_ACCOUNT = "account"
    private const val KEY_REGION = "default_region"
    private const val PASSWORD_MIN_LENGTH = 6
    private const val PASSWORD_MAX_LENGTH = 20

    fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun secretKey(region: Region): String = "user_domain_secret_${region.key}"

    private fun accountKey(region: Region): String = "account_${region.key}"

    fun defaultRegion(prefs: SharedPreferences): Region {
        val key = prefs.getString(KEY_REGION, null) ?: BuildConfig.DEV_DEFAULT_REGION
        return Region.values().firstOrNull { it.key == key.lowercase(Locale.ROOT) } ?: Region.EU
    }

    /** The secret saved for the region, else the build's default for it. */
    fun effectiveSecret(prefs: SharedPreferences, region: Region): String =
        prefs.getString(secretKey(region), null)?.trim()?.takeIf { it.isNotBlank() } ?: when (region) {
            Region.NA -> BuildConfig.DEV_USER_DOMAIN_SECRET_NA
            Region.EU -> BuildConfig.DEV_USER_DOMAIN_SECRET_EU
            Region.CN -> BuildConfig.DEV_USER_DOMAIN_SECRET_CN
        }

    fun userDomainOverride(region: Region): String = when (region) {
        Region.NA -> BuildConfig.DEV_USER_DOMAIN_NA
        Region.EU -> BuildConfig.DEV_USER_DOMAIN_EU
        Region.CN -> BuildConfig.DEV_USER_DOMAIN_CN
    }

    fun defaultAccount(prefs: SharedPreferences): String =
        prefs.getString(KEY_ACCOUNT, null)?.takeIf { it.isNotBlank() } ?: BuildConfig.DEV_ACCOUNT

    fun recentAccountFor(prefs: SharedPreferences, region: Region): String =
        prefs.getString(accountKey(region), null)
            ?: if (region == defaultRegion(prefs)) defaultAccount(prefs) else ""

    fun isPasswordValid(password: String): Boolean = password.length in PASSWORD_MIN_LENGTH..PASSWORD_MAX_LENGTH

    /** Keeps the account as the recent one for the region; the password itself is not stored. */
    fun saveAccountPassword(prefs: SharedPreferences, account: String, password: String, region: Region) {
        saveAccount(prefs, account, region)
    }

    fun saveGoogleAccount(prefs: SharedPreferences, account: String, region: Region) {
        saveAccount(prefs, account, region)
    }

    private fun saveAccount(prefs: SharedPreferences, account: String, region: Region) {
        prefs.edit()
            .putString(KEY_ACCOUNT, account.trim())
            .putString(accountKey(region), account.trim())
            .putString(KEY_REGION, region.key)
            .apply()
    }

    fun saveDomainSecret(prefs: SharedPreferences, region: Region, secret: String) {
        prefs.edit().putString(secretKey(region), secret.trim()).apply()
    }

    fun saveSelectedCountry(prefs: SharedPreferences, country: AuthCountry) {
        prefs.edit()
            .putString(AuthCountryCatalog.KEY_SELECTED_COUNTRY_ISO, country.iso)
            .putString(KEY_REGION, country.region.key)
            .apply()
    }
}
