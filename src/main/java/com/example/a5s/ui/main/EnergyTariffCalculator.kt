/*
 * Turns hourly PV energy into money saved and CO2 avoided under a fixed or time-of-use tariff.
 * calculateSavings prices each sample either at the fixed price or through priceForTimestamp,
 * which maps the sample's time to a minute of the day and takes the first rule that covers it. A
 * rule's start is inclusive and its end exclusive, and it wraps past midnight when start is not
 * below end. validateRules rejects out-of-range, empty, negative-price or overlapping rules but
 * does not require full-day coverage, and a lookup that finds no rule falls back to the fixed
 * price.
 */
package com.example.a5s.ui.main

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

object EnergyTariffCalculator {
    /**
     * The five defaults cover the whole day without overlap; for example, 08:00 to 11:00 is
     * minutes 480 to 660 at 0.18.
     */
    fun defaultTimeOfUseRules(): List<EnergyTariffRule> = listOf(
        EnergyTariffRule(name = "Valley", startMinute = 0, endMinute = 8 * 60, price = 0.06f),
        EnergyTariffRule(name = "Peak", startMinute = 8 * 60, endMinute = 11 * 60, price = 0.18f),
        EnergyTariffRule(name = "Flat", startMinute = 11 * 60, endMinute = 18 * 60, price = 0.12f),
        EnergyTariffRule(name = "Peak", startMinute = 18 * 60, endMinute = 22 * 60, price = 0.18f),
        EnergyTariffRule(name = "Valley", startMinute = 22 * 60, endMinute = 24 * 60, price = 0.06f),
    )

    /**
     * Calculates monetary savings from PV generation.
     *
     * Supports fixed and time-of-use billing modes.
     */
    fun calculateSavings(
        hourlyPv: List<HourlyPvEnergy>,
        settings: EnergyTariffSettings,
        timeZone: TimeZone = TimeZone.getDefault(),
        locale: Locale = Locale.getDefault(),
    ): Double {
        var total = 0.0
        hourlyPv.forEach { sample ->
            val pricePerKwh = when (settings.billingMode) {
                EnergyBillingMode.Fixed -> settings.fixedPrice
                EnergyBillingMode.TimeOfUse -> priceForTimestamp(
                    timestampMillis = sample.timestampMillis,
                    settings = settings,
                    timeZone = timeZone,
                    locale = locale,
                )
            }.toDouble()
            // Negative energy or prices are clamped to zero, so a sample never lowers the total;
            // for example, 2.5 kWh at 0.18 adds 0.45.
            total += sample.kwh.coerceAtLeast(0.0) * pricePerKwh.coerceAtLeast(0.0)
        }
        return total
    }

    fun co2ReductionKg(pvKwh: Double, settings: EnergyTariffSettings): Double {
        return pvKwh.coerceAtLeast(0.0) * settings.co2Factor.coerceAtLeast(0f)
    }

    fun priceForTimestamp(
        timestampMillis: Long,
        settings: EnergyTariffSettings,
        timeZone: TimeZone = TimeZone.getDefault(),
        locale: Locale = Locale.getDefault(),
    ): Float {
        val calendar = Calendar.getInstance(timeZone, locale).apply { timeInMillis = timestampMillis }
        // For example, 18:30 in the given time zone gives 1110, which the defaults price as Peak.
        val minuteOfDay = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
        val matching = settings.timeOfUseRules.firstOrNull { rule ->
            containsMinute(rule, minuteOfDay)
        }
        return matching?.price ?: settings.fixedPrice
    }

    /**
     * Validates tariff rules in minute precision.
     *
     * Rules are expressed in minutes of day [0, 1440) and may wrap around midnight.
     */
    fun validateRules(rules: List<EnergyTariffRule>): Boolean {
        val covered = BooleanArray(24 * 60)
        rules.forEach { rule ->
            if (rule.startMinute !in 0..(24 * 60 - 1) || rule.endMinute !in 0..(24 * 60)) {
                return false
            }
            if (rule.startMinute == rule.endMinute) return false
            if (rule.price < 0f) return false
            val minutes = coveredMinutes(rule)
            // A minute already claimed by an earlier rule means an overlap, so validation fails.
            minutes.forEach { minuteOfDay ->
                if (covered[minuteOfDay]) return false
                covered[minuteOfDay] = true
            }
        }
        return true
    }

    private fun containsMinute(rule: EnergyTariffRule, minuteOfDay: Int): Boolean {
        return if (rule.startMinute < rule.endMinute) {
            minuteOfDay >= rule.startMinute && minuteOfDay < rule.endMinute
        } else {
            // Wrapping case: start 1320 and end 120 match both 23:00 (1380) and 01:00 (60).
            minuteOfDay >= rule.startMinute || minuteOfDay < rule.endMinute
        }
    }

    private fun coveredMinutes(rule: EnergyTariffRule): List<Int> {
        return if (rule.startMinute < rule.endMinute) {
            (rule.startMinute until rule.endMinute).toList()
        } else {
            ((rule.startMinute until (24 * 60)).toList()) + ((0 until rule.endMinute).toList())
        }
    }
}
