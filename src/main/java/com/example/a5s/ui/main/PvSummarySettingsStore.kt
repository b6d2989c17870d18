/*
 * Stores the PV summary settings in private shared preferences and reads them back with fallbacks:
 * CO2 factor, fixed price, currency unit, billing mode and time-of-use tariff rules. Each getter
 * reads one key with a default, and tariffSettings combines the getters into an
 * EnergyTariffSettings. saveTariffSettings writes every key back at once. The tariff rules are
 * kept as one delimited string through encodeRules and decodeRules. On every write, negative
 * numbers are clamped to zero and a blank currency is replaced with the default.
 */
package com.example.a5s.ui.main

import android.content.Context
import java.util.Locale

object PvSummarySettingsStore {
    private const val PREFS_NAME = "pv_summary_settings"
    private const val KEY_CO2_FACTOR = "co2_factor"
    private const val KEY_EARNING_FACTOR = "earning_factor"
    private const val KEY_CURRENCY_UNIT = "currency_unit"
    private const val KEY_BILLING_MODE = "billing_mode"
    private const val KEY_TOU_RULES = "time_of_use_rules"
    private const val DEFAULT_CO2_FACTOR = 0.998f
    private const val DEFAULT_EARNING_FACTOR = 0.12f
    private const val DEFAULT_CURRENCY_UNIT = "$"

    fun co2Factor(context: Context): Float =
        prefs(context).getFloat(KEY_CO2_FACTOR, DEFAULT_CO2_FACTOR)

    fun earningFactor(context: Context): Float =
        prefs(context).getFloat(KEY_EARNING_FACTOR, DEFAULT_EARNING_FACTOR)

    /**
     * A null read or a stored blank unit falls back to the default symbol.
     */
    fun currencyUnit(context: Context): String =
        prefs(context).getString(KEY_CURRENCY_UNIT, DEFAULT_CURRENCY_UNIT)
            .orEmpty()
            .ifBlank { DEFAULT_CURRENCY_UNIT }

    fun tariffSettings(context: Context): EnergyTariffSettings =
        EnergyTariffSettings(
            billingMode = billingMode(context),
            currencyUnit = currencyUnit(context),
            co2Factor = co2Factor(context),
            fixedPrice = earningFactor(context),
            timeOfUseRules = timeOfUseRules(context),
        )

    /**
     * valueOf throws for a stored name that matches no constant, and runCatching turns that into
     * Fixed.
     */
    fun billingMode(context: Context): EnergyBillingMode =
        runCatching {
            EnergyBillingMode.valueOf(
                prefs(context).getString(KEY_BILLING_MODE, EnergyBillingMode.Fixed.name)
                    ?: EnergyBillingMode.Fixed.name,
            )
        }.getOrDefault(EnergyBillingMode.Fixed)

    /**
     * The calculator's defaults replace the stored rules when nothing usable is decoded or when
     * the stored rules equal the legacy default set.
     */
    fun timeOfUseRules(context: Context): List<EnergyTariffRule> {
        val rawRules = decodeRules(prefs(context).getString(KEY_TOU_RULES, null))
        return when {
            rawRules.isEmpty() -> EnergyTariffCalculator.defaultTimeOfUseRules()
            rawRules.isLegacyDefaultTimeOfUseRules() -> EnergyTariffCalculator.defaultTimeOfUseRules()
            else -> rawRules
        }
    }

    fun saveCo2Factor(context: Context, value: Float) {
        // Negative input is clamped to zero, so -0.5 is saved as 0.
        prefs(context).edit().putFloat(KEY_CO2_FACTOR, value.coerceAtLeast(0f)).apply()
    }

    fun saveEarningFactor(context: Context, value: Float) {
        prefs(context).edit().putFloat(KEY_EARNING_FACTOR, value.coerceAtLeast(0f)).apply()
    }

    fun saveCurrencyUnit(context: Context, value: String) {
        prefs(context).edit().putString(KEY_CURRENCY_UNIT, value.ifBlank { DEFAULT_CURRENCY_UNIT }).apply()
    }

    fun saveBillingMode(context: Context, value: EnergyBillingMode) {
        prefs(context).edit().putString(KEY_BILLING_MODE, value.name).apply()
    }

    fun saveTimeOfUseRules(context: Context, rules: List<EnergyTariffRule>) {
        prefs(context).edit().putString(KEY_TOU_RULES, encodeRules(rules)).apply()
    }

    /**
     * All five keys go through one editor and one apply, so they are written together rather than
     * key by key.
     */
    fun saveTariffSettings(context: Context, settings: EnergyTariffSettings) {
        prefs(context).edit()
            .putString(KEY_BILLING_MODE, settings.billingMode.name)
            .putString(KEY_CURRENCY_UNIT, settings.currencyUnit.ifBlank { DEFAULT_CURRENCY_UNIT })
            .putFloat(KEY_CO2_FACTOR, settings.co2Factor.coerceAtLeast(0f))
            .putFloat(KEY_EARNING_FACTOR, settings.fixedPrice.coerceAtLeast(0f))
            .putString(KEY_TOU_RULES, encodeRules(settings.timeOfUseRules))
            .apply()
    }

    /**
     * Looks up the preferences again on each call, so the object holds no context of its own.
     */
    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Fields are joined with | and rules with ;, so those characters in names become spaces to
     * keep decoding aligned. Minutes are clamped to 0..1440 and prices to at least 0, so a rule
     * named Peak with 1020, 1320 and 0.3 encodes as Peak|1020|1320|0.3.
     */
    private fun encodeRules(rules: List<com.example.a5s.ui.main.EnergyTariffRule>): String =
        rules.joinToString(";") { rule ->
            listOf(
                rule.name.replace("|", " ").replace(";", " "),
                rule.startMinute.coerceIn(0, 24 * 60).toString(),
                rule.endMinute.coerceIn(0, 24 * 60).toString(),
                rule.price.coerceAtLeast(0f).toString(),
            ).joinToString("|")
        }

    private fun decodeRules(raw: String?): List<com.example.a5s.ui.main.EnergyTariffRule> {
        val source = raw.orEmpty()
        // A null read becomes an empty string, whose single piece has one field and is dropped, so
        // the result is an empty list.
        return source.split(';').mapNotNull { item ->
            val parts = item.split('|')
            // A piece with the wrong field count or a number that does not parse is skipped, so a
            // corrupt rule removes only itself.
            if (parts.size != 4) return@mapNotNull null
            val start = parts[1].toIntOrNull() ?: return@mapNotNull null
            val end = parts[2].toIntOrNull() ?: return@mapNotNull null
            val price = parts[3].toFloatOrNull() ?: return@mapNotNull null
            com.example.a5s.ui.main.EnergyTariffRule(parts[0].ifBlank { "" }, start, end, price)
        }
    }

    /**
     * Compares sets of start|end|price strings, so rule order, duplicates and names do not affect
     * the result.
     */
    private fun List<EnergyTariffRule>.isLegacyDefaultTimeOfUseRules(): Boolean {
        val asTuples = map { rule ->
            "${rule.startMinute}|${rule.endMinute}|${String.format(Locale.US, "", rule.price)}"
        }
        val legacyTuples = setOf(
            "",
            "",
            "",
            "",
        )
        return asTuples.toSet() == legacyTuples
    }
}
