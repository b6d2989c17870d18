/*
 * Turns a DeviceStatsData result into a localized chat answer. format picks one of two layouts: a
 * scalar layout for battery and energy answers, or a power layout that adds min/max and an
 * optional energy estimate. Both layouts write a header naming the device and range, then one line
 * per metric, then notes for missing metrics, then a cache note when the data came from cache. All
 * text goes through AiAssistantStrings in the caller's language, and every number passes through
 * one shared formatter.
 */
package com.example.a5s.ai.tools

import android.content.Context
import com.example.a5s.R
import com.example.a5s.ai.AiAssistantStrings
import com.example.a5s.ai.tools.DeviceStatsAnswerProvider.DeviceStatsData
import com.example.a5s.quec.QuecDeviceStatisticsRepository.MetricSlot
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object DeviceStatsAnswerFormatter {
    /**
     * Locale.US symbols keep the decimal separator a dot whatever the device locale. The "0.##"
     * pattern drops trailing zeros and keeps at most two decimals, so 3.0 prints "3", 12.5 prints
     * "12.5" and 0.1234 prints "0.12".
     */
    private val valueFormat = DecimalFormat("0.##", DecimalFormatSymbols(Locale.US))

    fun format(context: Context, lang: String, data: DeviceStatsData): String {
        // Only PowerOverview gets the min/max layout; Battery and Energy queries both go through
        // formatScalarMetrics.
        return if (data.queryType == DeviceDataIntentDetector.QueryType.PowerOverview) {
            formatPowerOverview(context, lang, data)
        } else {
            formatScalarMetrics(context, lang, data)
        }
    }

    private fun formatScalarMetrics(context: Context, lang: String, data: DeviceStatsData): String {
        val rangeLabel = rangeLabel(context, lang, data.rangeKey)
        // This check must come before the empty-metrics check. fetchEnergy returns
        // hasSupportedMetrics = false together with an empty metrics list, so reversing the order
        // would show the generic no-data text instead. The range label is computed but not used in
        // this message.
        if (!data.hasSupportedMetrics) {
            return AiAssistantStrings.getString(
                context,
                lang,
                R.string.ai_stats_no_supported_energy_metrics,
                data.deviceName
            )
        }
        // Reached when the device supports the metrics but no value survived the fetch. Examples
        // are a battery reading outside 0..100, or a failed load with no cached copy.
        if (data.metrics.isEmpty()) {
            return AiAssistantStrings.getString(
                context,
                lang,
                R.string.ai_stats_no_data,
                data.deviceName,
                rangeLabel
            )
        }

        return buildString {
            append(
                AiAssistantStrings.getString(
                    context,
                    lang,
                    R.string.ai_stats_answer_header,
                    data.deviceName,
                    rangeLabel
                )
            )
            // Values are formatted with valueFormat, while the unit string is passed through
            // unchanged from the series.
            data.metrics.forEach { metric ->
                append('\n')
                append(
                    AiAssistantStrings.getString(
                        context,
                        lang,
                        R.string.ai_stats_answer_line,
                        metricLabel(context, lang, metric.slot),
                        valueFormat.format(metric.value),
                        metric.unit
                    )
                )
            }
            // All missing slots are folded into one sentence, joined with a separator chosen by
            // language.
            if (data.missingMetrics.isNotEmpty()) {
                append('\n')
                append(
                    AiAssistantStrings.getString(
                        context,
                        lang,
                        R.string.ai_stats_missing_metric,
                        data.missingMetrics.joinToString(separator(lang)) { metricLabel(context, lang, it) }
                    )
                )
            }
            // The blank line keeps the cache note visually apart from the metric lines.
            if (data.fromCache) {
                append("\n\n")
                append(AiAssistantStrings.getString(context, lang, R.string.ai_stats_cache_note))
            }
        }
    }

    private fun formatPowerOverview(context: Context, lang: String, data: DeviceStatsData): String {
        val rangeLabel = rangeLabel(context, lang, data.rangeKey)
        // No hasSupportedMetrics check is made here. Power data is built with the default of true,
        // so an empty list is the only failure shape this layout handles.
        if (data.metrics.isEmpty()) {
            return AiAssistantStrings.getString(
                context,
                lang,
                R.string.ai_stats_no_data,
                data.deviceName,
                rangeLabel
            )
        }

        return buildString {
            append(
                AiAssistantStrings.getString(
                    context,
                    lang,
                    R.string.ai_stats_answer_header,
                    data.deviceName,
                    rangeLabel
                )
            )
            data.metrics.forEach { metric ->
                val energyText = metric.estimatedEnergyKwh?.let {
                    AiAssistantStrings.getString(
                        context,
                        lang,
                        R.string.ai_stats_power_estimated_energy,
                        valueFormat.format(it)
                    )
                }.orEmpty()
                append('\n')
                append(
                    AiAssistantStrings.getString(
                        context,
                        lang,
                        R.string.ai_stats_power_answer_line,
                        metricLabel(context, lang, metric.slot),
                        valueFormat.format(metric.value),
                        metric.unit,
                        valueFormat.format(metric.minValue ?: metric.value),
                        valueFormat.format(metric.maxValue ?: metric.value),
                        energyText
                    )
                )
            }
            // Unlike the scalar layout, each missing slot gets its own line here.
            data.missingMetrics.forEach { slot ->
                append('\n')
                append(
                    AiAssistantStrings.getString(
                        context,
                        lang,
                        R.string.ai_stats_power_missing_line,
                        metricLabel(context, lang, slot)
                    )
                )
            }
            if (data.fromCache) {
                append("\n\n")
                append(AiAssistantStrings.getString(context, lang, R.string.ai_stats_cache_note))
            }
        }
    }

    /**
     * These three helpers take no device data and each returns one fixed localized message.
     */
    fun noDevice(context: Context, lang: String): String {
        return AiAssistantStrings.getString(context, lang, R.string.ai_stats_no_device)
    }

    fun noMatchingDevice(context: Context, lang: String): String {
        return AiAssistantStrings.getString(context, lang, R.string.ai_stats_no_matching_device)
    }

    fun deviceSelectionPrompt(context: Context, lang: String): String {
        return AiAssistantStrings.getString(context, lang, R.string.ai_stats_pick_device)
    }

    /**
     * The when has no else branch, so it must cover every MetricSlot. A new slot needs a label
     * here, or this expression no longer compiles.
     */
    private fun metricLabel(context: Context, lang: String, slot: MetricSlot): String = when (slot) {
        MetricSlot.Battery -> AiAssistantStrings.getString(context, lang, R.string.ai_stats_metric_battery)
        MetricSlot.DcInput -> AiAssistantStrings.getString(context, lang, R.string.device_info_pv_dc_input)
        MetricSlot.AcInput -> AiAssistantStrings.getString(context, lang, R.string.device_statistics_metric_ac_input_power)
        MetricSlot.DcOutput -> AiAssistantStrings.getString(context, lang, R.string.device_statistics_metric_dc_output_power)
        MetricSlot.AcOutput -> AiAssistantStrings.getString(context, lang, R.string.device_statistics_metric_ac_output_power)
        MetricSlot.PvGenerationEnergy -> AiAssistantStrings.getString(context, lang, R.string.ai_stats_metric_pv)
        MetricSlot.AcChargeEnergy -> AiAssistantStrings.getString(context, lang, R.string.ai_stats_metric_ac_charge)
        MetricSlot.DcOutputEnergy -> AiAssistantStrings.getString(context, lang, R.string.ai_stats_metric_dc_output)
        MetricSlot.AcOutputEnergy -> AiAssistantStrings.getString(context, lang, R.string.ai_stats_metric_ac_output)
    }

    // Power range keys are shown as-is in upper case; energy ranges use localized labels.
    internal fun rangeLabel(context: Context, lang: String, rangeKey: String): String = when {
        // Any key not matched below, including "energy_all", falls through to the total label.
        rangeKey in DeviceDataIntentDetector.POWER_RANGE_KEYS -> rangeKey.uppercase(Locale.ROOT)
        rangeKey == "current" -> AiAssistantStrings.getString(
            context,
            lang,
            R.string.ai_stats_range_current
        )
        rangeKey == "energy_day" -> AiAssistantStrings.getString(
            context,
            lang,
            R.string.ai_stats_range_today
        )
        rangeKey == "energy_week" -> AiAssistantStrings.getString(
            context,
            lang,
            R.string.ai_stats_range_week
        )
        rangeKey == "energy_month" -> AiAssistantStrings.getString(
            context,
            lang,
            R.string.ai_stats_range_month
        )
        rangeKey == "energy_year" -> AiAssistantStrings.getString(
            context,
            lang,
            R.string.ai_stats_range_year
        )
        else -> AiAssistantStrings.getString(context, lang, R.string.ai_stats_range_total)
    }

    /**
     * zh and ja use the ideographic enumeration comma with no space; all other languages use a
     * comma followed by a space.
     */
    private fun separator(lang: String): String = if (lang == "zh" || lang == "ja") "、" else ", "
}
