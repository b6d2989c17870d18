package com.example.a5s.ui.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

private fun ensureKwhUnit(placeholder: String, unit: String, raw: String): String {
    // The placeholder is returned as is so that it never gets a unit suffix.
    if (raw == placeholder) return raw
    val parsed = parseMetricValue(raw)
    val expectedUnitLabel = unit.uppercase(Locale.ROOT)
    return when {
        // A parsed number is reformatted and the unit is appended with no space; unparsable text
        // that already names kWh is kept unchanged.
        parsed.number != null -> "${formatMetricNumber(parsed.number, parsed.decimals, parsed.preserveTrailingZero)}$expectedUnitLabel"
        raw.contains("KWH", ignoreCase = true) -> raw
        else -> "$raw $expectedUnitLabel"
    }
}

private fun buildChartSamples(
    state: PvDcDetailUiState,
): List<Float> {
    if (state.chartSamples.isEmpty()) return emptyList()
    val positive = state.chartSamples.map { it.coerceAtLeast(0f) }
    val max = maxOf(positive.maxOrNull() ?: 0f, 1f)
    // Scales against the largest non-negative sample, but never below 1, so small series are not
    // stretched: samples [0.2, 0.5] stay [0.2, 0.5], while [2, 4] become [0.5, 1.0].
    return positive.map { (it / max).coerceIn(0f, 1f) }
}

private fun buildAdaptiveLabeledMetrics(
    state: PvDcDetailUiState,
): List<PvDcMetricUiState> {
    val powerCode = when (state.kind) {
        EnergyDetailKind.PvDcInput -> "dc_input_power"
        EnergyDetailKind.AcOutput -> "ac_output_power"
        EnergyDetailKind.DcOutput -> "dc_output_power"
        EnergyDetailKind.AcInput -> "ac_power"
    }

    return state.ports
        .flatMap { it.metrics }
        .filterNot { metric ->
            metric.code.equals(powerCode, ignoreCase = true) ||
                metric.code.contains("energy", ignoreCase = true) ||
                metric.value.isBlank()
        }
        .distinctBy { it.code.lowercase(Locale.ROOT) }
}

@Composable
private fun LabeledMetricsGrid(
    metrics: List<PvDcMetricUiState>,
    placeholderText: String,
) {
    if (metrics.isEmpty()) return
    // Adaptive column count based on number of metrics
    val itemsPerRow = when {
        // One or two metrics fill a single row; four form a 2x2 grid, and every other count uses
        // three per row, so five metrics split into rows of 3 and 2.
        metrics.size <= 2 -> metrics.size  // 1 row
        metrics.size == 4 -> 2             // 2x2 grid
        else -> 3                          // 3 columns otherwise
    }
    val rows = metrics.chunked(itemsPerRow)
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        rows.forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                row.forEachIndexed { index, metric ->
                    val targetAlignment = when {
                        row.size == 1 -> Alignment.CenterStart
                        row.size == 2 -> if (index == 0) Alignment.CenterStart else Alignment.CenterEnd
                        else -> when (index) {
                            0 -> Alignment.CenterStart
                            row.lastIndex -> Alignment.CenterEnd
                            else -> Alignment.Center
                        }
                    }
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = targetAlignment,
                    ) {
                        AnimatedMetricText(
                            value = metric.value.ifBlank { placeholderText },
                            size = 16.sp,
                            lineHeight = 11.sp,
                            weight = FontWeight.SemiBold,
                            color = getPvText().copy(alpha = 0.78f),
                            placeholderText = placeholderText,
                        )
                    }
                }
            }
        }
    }
}
