/*
 * Loads a country list from a bundled JSON asset on first use and serves it, along with lookup
 * maps keyed by international code and by ISO code. Each public getter calls initCountryList
 * first, so the list is filled before any map is built from it. Each map is built once, on its
 * first read, from whatever the list holds at that moment. An empty list or map counts as not
 * loaded, so a failed or empty read is tried again on the next access.
 */
package com.galrenex.sdk.iot.utils

import android.content.Context
import android.text.TextUtils
import com.galrenex.basic.common.base.QuecBaseApp
import com.galrenex.basic.common.utils.QuecGsonUtil
import com.galrenex.basic.queclog.QLog
import com.galrenex.sdk.iot.bean.CountryBean
import com.galrenex.sdk.iot.bean.QuecCountryModel
import java.io.IOException

object CountryListManager {
    private var list = listOf<QuecCountryModel>()
    /**
     * Stays empty until internationalCodeMap is first read; isoMap below follows the same rule for
     * its own getter.
     */
    private var internationCodeMap: Map<String, QuecCountryModel> = hashMapOf()
    private var isoMap: Map<String, QuecCountryModel> = hashMapOf()

    val countryList: List<QuecCountryModel>
        get() {
            initCountryList()
            return list
        }


    val internationalCodeMap: Map<String, QuecCountryModel>
        get() {
            initCountryList()
            // An empty map means not built yet; if the list is also empty, the map stays empty and
            // is rebuilt on every read.
            if (internationCodeMap.isEmpty()) {
                internationCodeMap = getInternationCodeMap()
            }
            return internationCodeMap
        }


    val iSOMap: Map<String, QuecCountryModel>
        get() {
            initCountryList()
            if (isoMap.isEmpty()) {
                isoMap = getIsoMap()
            }
            return isoMap
        }


    private fun initCountryList() {
        // The asset is read only while the list is empty, so after a non-empty load the same list
        // is reused.
        list = if (list.isEmpty()) {
            getCountryList("country/CountryList.json")
        } else {
            list
        }
    }

    private fun getInternationCodeMap(): Map<String, QuecCountryModel> {
        // associateBy keeps the last model for a repeated key, so two countries sharing an
        // international code yield a single entry.
        return list.associateBy { it.internationalCode }
    }

    private fun getIsoMap(): Map<String, QuecCountryModel> {
        return list.associateBy { it.iso }
    }


    private fun getCountryList(url: String): List<QuecCountryModel> {
        val country =
            try {
                val `is` = QuecBaseApp.getInstance().assets.open(url)
                val dateString: String = JsonUtil.convertStraemToString(`is`)
                val bean = QuecGsonUtil.gsonToBean(dateString, CountryBean::class.java)
                bean?.country ?: listOf()
            } catch (e: IOException) {
                QLog.e(e.message)
                listOf()
            }
        getAscCountryList(country)
        return country
    }

    private fun getAscCountryList(list: List<QuecCountryModel>): List<QuecCountryModel> {
        val context = QuecBaseApp.getInstance().applicationContext
        // Chooses the true flag for Cn2Spell.getSortAsc only when the device language is zh.
        return if ("zh" == getLanguage(context)) {
            Cn2Spell.getSortAsc(list, true)
        } else {
            Cn2Spell.getSortAsc(list, false)
        }
    }


    private fun getLanguage(context: Context): String {
        val language = context.resources.configuration.locale.language
        // An empty language code falls back to zh, which selects the true branch in
        // getAscCountryList.
        return if (TextUtils.isEmpty(language)) "zh" else language
    }
}
