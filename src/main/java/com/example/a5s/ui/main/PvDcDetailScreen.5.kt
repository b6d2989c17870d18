package com.example.a5s.ui.main

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// One compact row per PV port: its title, then its voltage, current and power values,
// each falling back to the placeholder when missing or blank.
@Composable
private fun PvPortCompactRow(
    port: PvDcPortUiState,
    placeholderText: String
) {
    // Voltage is looked up by "voltage" first, with "_v" and " v" as alternate keys; the leading
    // underscore or space keeps a bare "v" inside another word from being taken as voltage.
    val voltageMetric = port.metricForKeys(
        primaryKeys = listOf("voltage"),
        alternateKeys = listOf("_v", " v")
    )
    val currentMetric = port.metricForKeys(
        primaryKeys = listOf("current"),
        alternateKeys = listOf("_a", " a")
    )
    // Power has no alternate keys, so a port that reports it under any other name shows the
    // placeholder.
    val powerMetric = port.metricForKeys(
        primaryKeys = listOf("power")
    )

    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier.width(54.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            Text(
                text = port.title,
                color = pvLabel,
                style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Medium)
            )
        }

        // The three value cells share the width left after the fixed 54.dp title cell in equal
        // thirds, so long values shrink rather than push the row wider.
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.CenterStart
        ) {
            AnimatedMetricText(
                targetValue = voltageMetric?.value?.takeIf { it.isNotBlank() } ?: placeholderText,
                largeValueFontSize = 14.sp,
                compactValueFontSize = 10.sp,
                valueColor = pvLabel,
                numericFontWeight = FontWeight.Medium,
                emptyValueText = placeholderText
            )
        }

        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.Center
        ) {
            AnimatedMetricText(
                targetValue = currentMetric?.value?.takeIf { it.isNotBlank() } ?: placeholderText,
                largeValueFontSize = 14.sp,
                compactValueFontSize = 10.sp,
                valueColor = pvLabel,
                numericFontWeight = FontWeight.Medium,
                emptyValueText = placeholderText
            )
        }

        // The value cells align start, centre and end so the three columns line up across stacked
        // port rows.
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.CenterEnd
        ) {
            AnimatedMetricText(
                targetValue = powerMetric?.value?.takeIf { it.isNotBlank() } ?: placeholderText,
                largeValueFontSize = 14.sp,
                compactValueFontSize = 10.sp,
                valueColor = pvLabel,
                numericFontWeight = FontWeight.Medium,
                emptyValueText = placeholderText
            )
        }
    }
}
