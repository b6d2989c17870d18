package com.example.a5s.ui.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.a5s.R

// Canvas body of the power chart: grid, area fill under the curve and the smoothed line.
private fun DrawScope.drawPvPowerChart(gridBase: Color, samples: List<Float>, lineStart: Color, lineEnd: Color) {
    val gridColor = gridBase.copy(alpha = 0.45f)
    val columnStep = size.width / 12f
    val rowStep = size.height / 6f
    // 13 vertical and 7 horizontal lines include both edges of the 12 by 6 grid.
    for (i in 0 until 13) {
        val x = i * columnStep
        drawLine(gridColor, Offset(x, 0f), Offset(x, size.height), strokeWidth = 1f)
    }
    for (i in 0 until 7) {
        val y = i * rowStep
        drawLine(gridColor, Offset(0f, y), Offset(size.width, y), strokeWidth = 1f)
    }
    // Padding keeps a value of 1 from touching the top edge and 0 slightly above the bottom.
    val topPadding = size.height * 0.08f
    val bottomPadding = size.height * 0.04f
    val baseline = size.height - bottomPadding

    // Maps a sample in 0..1 to a y between the baseline and the top padding.
    fun sampleToY(value: Float): Float = baseline - (baseline - topPadding) * value.coerceIn(0f, 1f)

    // With no samples, a faint flat line at the baseline stands in for the curve, and nothing else
    // is drawn.
    if (samples.isEmpty()) {
        drawLine(
            lineStart.copy(alpha = 0.55f),
            Offset(0f, baseline),
            Offset(size.width, baseline),
            strokeWidth = 4f,
            cap = StrokeCap.Round
        )
        return
    }
    // A single sample has no second x to spread over, so it becomes a flat line across the full
    // width; the general branch would divide by lastIndex = 0.
    val points = if (samples.size == 1) {
        val y = sampleToY(samples.first())
        listOf(Offset(0f, y), Offset(size.width, y))
    } else {
        // Samples are spaced evenly: with 5 samples, index 2 lands at width * 2 / 4, the midpoint.
        samples.mapIndexed { index, value ->
            Offset(size.width * index / samples.lastIndex, sampleToY(value))
        }
    }
    val linePath = smoothPath(points)
    // The fill reuses the curve and closes along the bottom edge, so the shaded area sits under
    // the line down to the canvas floor.
    val fillPath = Path()
    fillPath.addPath(linePath)
    fillPath.lineTo(size.width, size.height)
    fillPath.lineTo(0f, size.height)
    fillPath.close()
    // All-zero or negative samples sit on the baseline, so the gradient fill is skipped to leave
    // no tinted strip.
    if (samples.any { it > 0f }) {
        drawPath(
            fillPath,
            Brush.verticalGradient(listOf(lineStart.copy(alpha = 0.3f), lineStart.copy(alpha = 0.02f)))
        )
    }
    // A wide translucent stroke under the main line gives a glow; it must be drawn first to stay
    // beneath.
    drawPath(
        linePath,
        lineStart.copy(alpha = 0.18f),
        style = Stroke(width = 10f, cap = StrokeCap.Round)
    )
    drawPath(
        linePath,
        Brush.horizontalGradient(listOf(lineStart, lineEnd)),
        style = Stroke(width = 4f, cap = StrokeCap.Round)
    )
}

@Composable
private fun PvSummarySection(rows: List<Pair<String, String>>) {
    val dash = stringResource(R.string.common_double_dash)
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        rows.forEachIndexed { index, (label, value) ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = label, color = getPvLabel(), style = MaterialTheme.typography.bodyMedium)
                AnimatedMetricText(
                    text = value,
                    largeSp = 18.sp,
                    smallSp = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = getPvText(),
                    suffix = dash
                )
            }
            // Dividers go only between rows, never after the last one.
            if (index != rows.lastIndex) {
                HorizontalDivider(thickness = 1.dp, color = getPvDivider())
            }
        }
    }
}
