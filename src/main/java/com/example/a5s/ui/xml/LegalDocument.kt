/*
 * Links each legal document to a title string resource and a Chinese and an English HTML asset.
 * The asset is chosen from the language that LocaleManager reports for the app. fromName turns a
 * stored constant name back into a document.
 */
package com.example.a5s.ui.xml

import android.content.Context
import androidx.annotation.StringRes
import com.example.a5s.R
import com.example.a5s.ui.base.LocaleManager

enum class LegalDocument(
    @StringRes val titleResId: Int,
    private val zhAssetName: String,
    private val enAssetName: String
) {
    PrivacyPolicy(
        titleResId = R.string.privacy_policy,
        zhAssetName = "privacy_zh.html",
        enAssetName = "privacy_en.html"
    ),
    UserAgreement(
        titleResId = R.string.user_agreement,
        zhAssetName = "service_zh.html",
        enAssetName = "service_en.html"
    );

    fun title(context: Context): String = context.getString(titleResId)

    /**
     * Any "zh" language, whatever its region, picks the Chinese file, and every other language
     * falls back to English. The URL points into the app's assets/legal folder.
     */
    fun assetUrl(context: Context): String {
        val fileName = if (useChineseDocument(context)) zhAssetName else enAssetName
        return "file:///android_asset/legal/$fileName"
    }

    companion object {
        fun fromName(name: String?): LegalDocument? {
            // The match is exact and case-sensitive, so null or an unknown name gives null.
            return values().firstOrNull { it.name == name }
        }

        fun useChineseDocument(context: Context): Boolean {
            return LocaleManager.currentLocale(context).language.equals("zh", ignoreCase = true)
        }
    }
}
