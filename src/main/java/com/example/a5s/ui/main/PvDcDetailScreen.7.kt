package com.example.a5s.ui.main

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit

// Shows a metric value whose number animates, followed by its unit in a smaller, lighter style.
@Composable
private fun AnimatedMetricText(value: String, numberFontSize: TextUnit, unitFontSize: TextUnit, weight: FontWeight, modifier: Modifier = Modifier, color: Color = getPvText(), brush: Brush? = null, textAlign: TextAlign? = null, placeholderText: String) {
    val parsed = remember(value) { parseMetricValue(value) }
    // A non-numeric value animates toward 0 but is never shown, since the raw text or placeholder
    // is displayed instead.
    val animatedNumber by animateFloatAsState(targetValue = (parsed.number ?: 0f), animationSpec = tween(durationMillis = 650, easing = LinearEasing), label = "metric_value")
    // Parseable values show the interpolated number, formatted with the parsed decimals so the
    // digit count stays steady while the number moves.
    val numberText = if (parsed.number != null) formatMetricNumber(animatedNumber, parsed.decimals, parsed.preserveTrailingZero) else value.ifBlank { placeholderText }
    val annotatedText = buildAnnotatedString {
        // A brush replaces the plain color for the number only. The unit always uses the color at
        // 88% alpha.
        withStyle(if (brush != null) SpanStyle(
            brush = brush,
            fontSize = numberFontSize,
            fontWeight = weight
        ) else SpanStyle(color = color, fontSize = numberFontSize, fontWeight = weight)) { append(numberText) }
        if (parsed.unit.isNotBlank()) {
            append(" ")
            withStyle(SpanStyle(color = color.copy(alpha = 0.88f), fontSize = unitFontSize, fontWeight = FontWeight.Medium)) { append(parsed.unit) }
        }
    }
    Text(text = annotatedText, modifier = modifier, textAlign = textAlign, style = MaterialTheme.typography.bodyMedium)
}
private fun PvDcPortUiState.metricForKeys(primaryKeys: List<String>, alternateKeys: List<String> = emptyList()): PvDcMetricUiState? = metrics.firstOrNull { metric ->
    val code = metric.code.lowercase()
    val label = metric.label.lowercase()
    // Both key lists use substring matching, so the endsWith checks add nothing. Alternate keys
    // matter only in that any match from either list ends the search at the earliest metric.
    primaryKeys.any { key -> code.contains(key) || label.contains(key) } || alternateKeys.any { key -> code.endsWith(key) || label.endsWith(key) || code.contains(key) || label.contains(key) }
}
private fun buildSummaryRows(state: PvDcDetailUiState, placeholderText: String, totalPowerSincePowerOnLabel: String, totalPowerLabel: String, pvTotalGenerationLabel: String, co2SavingsLabel: String, earningLabel: String, kwhUnit: String): List<Pair<String, String>> {
    val metrics = state.summaryMetrics
    if (state.kind == EnergyDetailKind.AcInput) {
        // Returns only when at least one AC charge metric matched. Otherwise this falls through to
        // the generic rows at the end.
        val rows = listOfNotNull(findSummaryMetric(metrics, "ac_charge_energy")?.let { metric ->
            metric.label to ensureKwhUnit(placeholderText, kwhUnit, metric.value)
        }, findSummaryMetric(metrics, "total_ac_charge_energy")?.let { metric ->
            metric.label to ensureKwhUnit(placeholderText, kwhUnit, metric.value)
        })
        if (rows.isNotEmpty()) return rows
    }
    if (state.kind == EnergyDetailKind.DcOutput) {
        val rows = listOfNotNull(findSummaryMetric(metrics, "dc_output_energy")?.let { metric ->
            metric.label to ensureKwhUnit(placeholderText, kwhUnit, metric.value)
        }, findSummaryMetric(metrics, "total_dc_output_energy")?.let { metric ->
            metric.label to ensureKwhUnit(placeholderText, kwhUnit, metric.value)
        })
        if (rows.isNotEmpty()) return rows
    }
    if (state.kind == EnergyDetailKind.AcOutput) {
        val rows = listOfNotNull(findSummaryMetric(metrics, "ac_output_energy")?.let { metric ->
            metric.label to ensureKwhUnit(placeholderText, kwhUnit, metric.value)
        },
            findSummaryMetric(metrics, "total_ac_output_energy")?.let { metric ->
                metric.label to ensureKwhUnit(placeholderText, kwhUnit, metric.value)
            })
        if (rows.isNotEmpty()) return rows
    }
    // The PV branch always returns, even an empty list, so PV input never reaches the generic
    // fallback rows.
    if (state.kind == EnergyDetailKind.PvDcInput) {
        val currentMetric = findSummaryMetric(metrics,
            "solar_panel_power_generation", "generate_total_energy", "pv_generation_energy", "solar_generation_energy")
        val totalMetric = findSummaryMetric(metrics,
            "total_energy", "pv_total_energy", "total_input_energy")?.takeIf { currentMetric == null || it.code != currentMetric.code }
        val co2Metric = findSummaryMetric(metrics, "co2")
        val earningMetric = findSummaryMetric(metrics, "earning", "income", "revenue")
        return listOfNotNull(currentMetric?.let { metric ->
            metric.label to ensureKwhUnit(placeholderText, kwhUnit, metric.value)
        }, totalMetric?.let { metric ->
            pvTotalGenerationLabel to ensureKwhUnit(placeholderText, kwhUnit, metric.value)
        },
            co2Metric?.let { metric -> co2SavingsLabel to metric.value.ifBlank { placeholderText } }
                ?.takeUnless { it.second == placeholderText },
            earningMetric?.let { metric -> earningLabel to metric.value.ifBlank { placeholderText } }
                ?.takeUnless { it.second == placeholderText })
    }
    // Fallback for kinds without a dedicated branch, and for AC kinds when none of their metrics
    // matched. Four rows are built but only the first two are kept, so the CO2 and earning rows
    // never appear here. Rows whose value is still the placeholder are dropped.
    return listOf(
        totalPowerSincePowerOnLabel to ensureKwhUnit(
            placeholderText,
            kwhUnit,
            matchSummaryValue(
                placeholderText,
                metrics,
                "tpsp",
                "total_input_power",
                "power_on",
                "since_power_on",
                "total_input_energy"
            )
        ),
        totalPowerLabel to ensureKwhUnit(
            placeholderText,
            kwhUnit,
            matchSummaryValue(placeholderText, metrics, "total_energy", "pv_total_energy")
        ),
        co2SavingsLabel to matchSummaryValue(placeholderText, metrics, "co2"),
        earningLabel to matchSummaryValue(placeholderText, metrics, "earning", "income", "revenue")
    ).take(2).filter { it.second != placeholderText }
}
/**
 * Matching is a case-insensitive substring test on code or label. Metric order decides the winner,
 * not pattern order, so a broad pattern like "co2" takes the first metric mentioning it.
 */
private fun findSummaryMetric(metrics: List<PvDcMetricUiState>, vararg patterns: String): PvDcMetricUiState? = metrics.firstOrNull { metric ->
    patterns.any { pattern ->
        metric.code.contains(pattern,
            ignoreCase = true) || metric.label.contains(pattern, ignoreCase = true)
    }
}
/**
 * Returns the value of the first metric whose code or label contains any pattern, ignoring case. A
 * missing metric and a blank value both become the placeholder, so callers can filter on one
 * sentinel.
 */
private fun matchSummaryValue(placeholderText: String, metrics: List<PvDcMetricUiState>, vararg patterns: String): String = findSummaryMetric(metrics, *patterns)?.value?.ifBlank {
    placeholderText
}?:placeholderText
