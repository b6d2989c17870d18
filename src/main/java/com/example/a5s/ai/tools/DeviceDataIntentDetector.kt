/*
 * Classifies a free-text query in simplified Chinese, traditional Chinese or English as a request
 * for live device data, returning a DeviceDataIntent or null. detect lowercases and collapses the
 * text, then checks for a power-reading question first. Otherwise it asks detectMetrics for energy
 * or battery slots and detectRange for a time window. All matching is plain substring search over
 * fixed keyword lists, so the order of the checks decides precedence, and the object holds no
 * mutable state.
 */
package com.example.a5s.ai.tools

import com.example.a5s.quec.QuecDeviceStatisticsRepository
import java.util.Locale

object DeviceDataIntentDetector {
    /**
     * Values carried in DeviceDataIntent.rangeKey; battery intents use RANGE_CURRENT and power
     * overviews start at RANGE_1H.
     */
    const val RANGE_ALL = "energy_all"
    const val RANGE_DAY = "energy_day"
    const val RANGE_WEEK = "energy_week"
    const val RANGE_MONTH = "energy_month"
    const val RANGE_YEAR = "energy_year"
    const val RANGE_CURRENT = "current"
    const val RANGE_1H = "1h"
    const val RANGE_4H = "4h"
    const val RANGE_12H = "12h"
    const val RANGE_24H = "24h"
    const val RANGE_2D = "2d"
    const val RANGE_4D = "4d"
    const val RANGE_7D = "7d"

    /**
     * Power windows from shortest to longest; detect itself only emits RANGE_1H from this list.
     */
    val POWER_RANGE_KEYS = listOf(RANGE_1H, RANGE_4H, RANGE_12H, RANGE_24H, RANGE_2D, RANGE_4D, RANGE_7D)

    /**
     * deviceQuery holds the normalized text, not the raw input; requiresRangeSelection is always
     * true for PowerOverview.
     */
    data class DeviceDataIntent(
        val queryType: QueryType,
        val metrics: List<QuecDeviceStatisticsRepository.MetricSlot>,
        val rangeKey: String,
        val deviceQuery: String,
        val requiresRangeSelection: Boolean = false
    )

    enum class QueryType {
        Battery,
        Energy,
        PowerOverview
    }

    fun detect(rawQuery: String?): DeviceDataIntent? {
        // Null becomes empty, so it returns null below; for example "  Output   Power " becomes
        // "output power".
        val q = rawQuery.orEmpty()
            .trim()
            .lowercase(Locale.ROOT)
            .replace(Regex("\\s+"), " ")
        if (q.isEmpty()) return null

        // Knowledge cues turn away how-to questions: "how to increase output power" skips this
        // branch, and since it has no QUANTITY_CUES word, detect returns null.
        if (containsAny(q, POWER_QUERY_WORDS) && !containsAny(q, POWER_KNOWLEDGE_CUES)) {
            return DeviceDataIntent(
                queryType = QueryType.PowerOverview,
                metrics = POWER_ORDER,
                rangeKey = RANGE_1H,
                deviceQuery = q,
                requiresRangeSelection = true
            )
        }

        val metrics = detectMetrics(q)
        if (metrics.isEmpty()) return null
        // Battery is only chosen alone, because detectMetrics returns early with that single slot.
        val isBatteryOnly = metrics == listOf(QuecDeviceStatisticsRepository.MetricSlot.Battery)
        // Energy queries need a quantity cue: "solar panel" finds the PV slot but returns null,
        // while "how much solar" yields an Energy intent over RANGE_ALL.
        if (!isBatteryOnly && !containsAny(q, QUANTITY_CUES)) return null
        return DeviceDataIntent(
            queryType = if (isBatteryOnly) QueryType.Battery else QueryType.Energy,
            metrics = metrics,
            rangeKey = if (isBatteryOnly) RANGE_CURRENT else detectRange(q),
            deviceQuery = q,
            requiresRangeSelection = metrics == ENERGY_ORDER &&
                containsAny(q, RANGE_SELECTION_WORDS) &&
                !hasExplicitEnergyRange(q)
        )
    }

    /**
     * Fixes the order of energy slots in every result; detectMetrics filters against it.
     */
    private val ENERGY_ORDER = listOf(
        QuecDeviceStatisticsRepository.MetricSlot.PvGenerationEnergy,
        QuecDeviceStatisticsRepository.MetricSlot.AcChargeEnergy,
        QuecDeviceStatisticsRepository.MetricSlot.DcOutputEnergy,
        QuecDeviceStatisticsRepository.MetricSlot.AcOutputEnergy
    )

    private val POWER_ORDER = listOf(
        QuecDeviceStatisticsRepository.MetricSlot.DcInput,
        QuecDeviceStatisticsRepository.MetricSlot.AcInput,
        QuecDeviceStatisticsRepository.MetricSlot.DcOutput,
        QuecDeviceStatisticsRepository.MetricSlot.AcOutput
    )

    private val POWER_QUERY_WORDS = listOf(
        "输入功率", "輸入功率", "输出功率", "輸出功率", "input power", "output power"
    )
    private val POWER_KNOWLEDGE_CUES = listOf(
        "如何", "怎么", "怎麼", "为什么", "為什麼", "提高", "提升", "设置", "設定",
        "原理", "how to", "why", "increase", "improve", "configure", "setting", "specification", "specs"
    )
    /**
     * Entries such as "generat" and "charg" are stems, matching "generated", "generation",
     * "charging" and so on by substring.
     */
    private val PV_WORDS = listOf("发电", "發電", "光伏", "太阳能", "太陽能", "pv", "solar", "generat")
    private val CHARGE_WORDS = listOf("充电", "充電", "charg")
    private val DISCHARGE_WORDS = listOf("放电", "放電", "输出", "輸出", "output", "discharg")
    private val DC_WORDS = listOf("dc", "直流")
    private val AC_WORDS = listOf("ac", "交流")
    private val BATTERY_LEVEL_WORDS = listOf(
        "剩余电量", "剩餘電量", "当前电量", "當前電量", "电量百分比", "電量百分比",
        "还有多少电", "還有多少電", "battery level", "battery percentage", "state of charge", "soc"
    )
    private val BATTERY_CAPACITY_WORDS = listOf(
        "电池容量", "電池容量", "容量", "battery capacity"
    )
    /**
     * Word boundaries keep "wh" and "ah" from matching inside longer Latin words such as "what".
     */
    private val BATTERY_CAPACITY_UNIT_REGEX = Regex("\\b(?:wh|ah)\\b")
    private val ALL_METRIC_WORDS = listOf(
        "所有电量", "全部电量", "所有用电", "全部用电", "所有电力数据", "全部数据",
        "累计电量", "累積電量", "累计能源", "累積能源",
        "all energy", "all power", "energy stats", "energy statistics", "cumulative energy", "today energy", "total energy"
    )
    private val RANGE_SELECTION_WORDS = listOf(
        "累计电量", "累積電量", "累计能源", "累積能源", "cumulative energy"
    )
    private val QUANTITY_CUES = listOf(
        "电量", "電量", "多少", "几度", "幾度", "度电", "度電", "统计", "統計",
        "累计", "累積", "累计值", "总共", "總共", "一共", "总量", "總量", "数据", "數據",
        "kwh", "kw·h", "how much", "how many", "total", "amount",
        "statistic", "cumulative", "energy", "generated", "generation", "consumption"
    )
    private val TODAY_WORDS = listOf("今天", "今日", "日累计电量", "日累積電量", "daily cumulative energy", "today")
    private val WEEK_WORDS = listOf("本周", "本週", "这周", "這週", "一周", "一週", "周累计电量", "週累積電量", "weekly cumulative energy", "week")
    private val MONTH_WORDS = listOf(
        "本月", "这个月", "這個月", "当月", "當月", "一个月", "月累计电量", "月累積電量", "monthly cumulative energy", "month"
    )
    private val YEAR_WORDS = listOf(
        "今年", "本年", "一年", "全年", "年累计电量", "年累積電量", "yearly cumulative energy", "year"
    )

    private fun detectMetrics(q: String): List<QuecDeviceStatisticsRepository.MetricSlot> {
        // The all-energy phrases win over battery and per-metric checks; toList returns a copy of
        // the shared list.
        if (containsAny(q, ALL_METRIC_WORDS)) return ENERGY_ORDER.toList()

        val metrics = linkedSetOf<QuecDeviceStatisticsRepository.MetricSlot>()
        val hasDc = containsAny(q, DC_WORDS)
        val hasAc = containsAny(q, AC_WORDS)
        val hasPv = containsAny(q, PV_WORDS)
        val hasPower = hasPv || isCharge(q) || containsAny(q, DISCHARGE_WORDS)
        // A bare "电量" only means battery level when no generation/charge/output word is present.
        val generalBatteryLevelQuery = containsAny(q, BATTERY_LEVEL_WORDS) ||
            ((q.contains("电量") || q.contains("電量")) && !hasPower)
        // A unit such as "wh" marks a capacity question, which skips the battery-level return;
        // "还有多少电量 wh" then finds no energy slot, and detect returns null.
        val capacityQuery = containsAny(q, BATTERY_CAPACITY_WORDS) || BATTERY_CAPACITY_UNIT_REGEX.containsMatchIn(q)

        if (generalBatteryLevelQuery && !capacityQuery) {
            return listOf(QuecDeviceStatisticsRepository.MetricSlot.Battery)
        }

        if (containsAny(q, PV_WORDS)) {
            metrics += QuecDeviceStatisticsRepository.MetricSlot.PvGenerationEnergy
        }
        if (isCharge(q)) {
            metrics += QuecDeviceStatisticsRepository.MetricSlot.AcChargeEnergy
        }
        // A DC or AC word narrows output to one slot; "ac output" gives AcOutputEnergy only, while
        // "output" alone or with both words gives both slots.
        if (containsAny(q, DISCHARGE_WORDS)) {
            if (hasDc && !hasAc) {
                metrics += QuecDeviceStatisticsRepository.MetricSlot.DcOutputEnergy
            } else if (hasAc && !hasDc) {
                metrics += QuecDeviceStatisticsRepository.MetricSlot.AcOutputEnergy
            } else {
                metrics += QuecDeviceStatisticsRepository.MetricSlot.DcOutputEnergy
                metrics += QuecDeviceStatisticsRepository.MetricSlot.AcOutputEnergy
            }
        }
        // The linked set drops duplicates, and filtering by ENERGY_ORDER sorts the result whatever
        // order the words appeared in.
        return ENERGY_ORDER.filter { it in metrics }
    }

    /**
     * "discharg" is excluded because "discharge" contains "charg"; so "discharge" alone is not a
     * charge query.
     */
    private fun isCharge(q: String): Boolean =
        q.contains("充电") || q.contains("充電") || (q.contains("charg") && !q.contains("discharg"))

    /**
     * The first match wins, so "today this week" resolves to RANGE_DAY.
     */
    private fun detectRange(q: String): String = when {
        containsAny(q, TODAY_WORDS) -> RANGE_DAY
        containsAny(q, WEEK_WORDS) -> RANGE_WEEK
        containsAny(q, MONTH_WORDS) -> RANGE_MONTH
        containsAny(q, YEAR_WORDS) -> RANGE_YEAR
        else -> RANGE_ALL
    }

    /**
     * True exactly when detectRange would return something other than RANGE_ALL, since it checks
     * the same four lists.
     */
    private fun hasExplicitEnergyRange(q: String): Boolean =
        containsAny(q, TODAY_WORDS) || containsAny(q, WEEK_WORDS) ||
            containsAny(q, MONTH_WORDS) || containsAny(q, YEAR_WORDS)

    /**
     * An empty word list always yields false.
     */
    private fun containsAny(q: String, words: List<String>): Boolean =
        words.any { q.contains(it) }
}
