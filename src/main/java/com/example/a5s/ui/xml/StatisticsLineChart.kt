/*
 * Draws metric series on a Compose Canvas, either as lines or as stacked bars, and shows a tooltip
 * for a tapped point. The measured size sets the plot rectangle. renderLines or renderBars turns
 * the series into pixel offsets for that rectangle, and the results are remembered until their
 * inputs change. The Canvas draws the grid, axis labels, bars, lines and the selection, in that
 * order. The same rendered shapes feed nearestPoint, which maps a tap to a point. The selection is
 * held in state keyed on the series, so new data drops it.
 */
package com.example.a5s.ui.xml

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.a5s.ui.theme.FiveSTheme
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Number of grid intervals: 4 gives 5 horizontal lines and, on a sequential axis, 5 time labels.
 */
private const val CHART_AXIS_TICKS = 4

/**
 * Line or stacked-bar chart of the given series over the viewport. Series named in
 * onSecondaryAxisSeriesIds get their own value scale. A tap selects the nearest point and shows its
 * value; a second tap on the same point clears it.
 */
@Composable
internal fun StatisticsLineChart(
    series: List<DeviceStatisticsMetricSeriesItem>,
    viewportStartMillis: Long?,
    viewportEndMillis: Long?,
    startLabel: String,
    endLabel: String,
    modifier: Modifier = Modifier,
    height: Dp = 180.dp,
    fillViewport: Boolean = false,
    useOriginSequentialAxis: Boolean = false,
    sequentialXAxisLabelPattern: String? = null,
    chartStyle: DeviceStatisticsChartStyle = DeviceStatisticsChartStyle.Line,
    showCardMissingValue: Boolean = true,
    onSecondaryAxisSeriesIds: Set<String> = emptySet(),
) {
    val textMeasurer = rememberTextMeasurer()
    val labelColor = FiveSTheme.colors.textSecondary
    val gridColor = StatisticsThemeColors.divider
    val tooltipColor = StatisticsThemeColors.surfaceRaised
    val textColor = FiveSTheme.colors.textPrimary
    // Stays IntSize.Zero until the first layout pass; the coercions on the plot keep right above
    // left and bottom above top even then.
    var size by remember { mutableStateOf(IntSize.Zero) }
    // Keyed on series, so passing a new list clears any open tooltip.
    var selected by remember(series) { mutableStateOf<DeviceStatisticsSelectedChartPoint?>(null) }
    val plot = remember(size) {
        // Leaves 8 px at each side, 12 px on top and 22 px at the bottom for the axis labels drawn
        // at plot.bottom + 4. For example, a 400x180 canvas gives Rect(8, 12, 392, 158).
        Rect(8f, 12f, (size.width - 8f).coerceAtLeast(9f), (size.height - 22f).coerceAtLeast(13f))
    }
    // Without a viewport, the range comes from the earliest and latest timestamps over all series.
    // If no point has a timestamp the bound is null, and renderLines then spaces points by index.
    val xStart = viewportStartMillis ?: series.flatMap { it.points }.mapNotNull { it.timestamp }.minOrNull()
    val xEnd = viewportEndMillis ?: series.flatMap { it.points }.mapNotNull { it.timestamp }.maxOrNull()
    // Bar style draws no lines. Lines are recomputed only when geometry, range, style or the
    // secondary-axis set changes.
    val rendered = remember(series, plot, xStart, xEnd, chartStyle, onSecondaryAxisSeriesIds) {
        if (chartStyle == DeviceStatisticsChartStyle.Bar) emptyList()
        else renderLines(series, plot, xStart, xEnd, onSecondaryAxisSeriesIds)
    }
    // Bars ignore timestamps and the viewport; they are placed by point index alone.
    val bars = remember(series, plot, chartStyle) {
        if (chartStyle == DeviceStatisticsChartStyle.Bar) renderBars(series, plot) else emptyList()
    }
    val sizing = if (fillViewport) Modifier.fillMaxSize() else Modifier.fillMaxWidth().height(height)
    Canvas(
        modifier = modifier
            .then(sizing)
            .onSizeChanged { size = it }
            .pointerInput(rendered, bars) {
                // The pointerInput key restarts this detector whenever the rendered shapes change,
                // so a tap is always tested against the current geometry.
                detectTapGestures { tap ->
                    val hit = nearestPoint(tap, rendered, bars)
                    // A second tap on the same series and point clears the selection. A tap that
                    // hits nothing also clears it, because hit is null.
                    selected = if (hit != null && hit.point == selected?.point && hit.series == selected?.series) null else hit
                }
            }
    ) {
        // Draws lines at i/4 of the plot height for i = 0..4, so both the top and bottom edges are
        // included.
        repeat(CHART_AXIS_TICKS + 1) { i ->
            val y = plot.top + plot.height * i / CHART_AXIS_TICKS
            drawLine(gridColor, Offset(plot.left, y), Offset(plot.right, y), strokeWidth = 1f)
        }
        val labelStyle = TextStyle(color = labelColor, fontSize = 10.sp)
        // Evenly spaced date labels need a pattern and a positive range; otherwise only the
        // caller's start and end labels are drawn.
        val axisLabels = if (useOriginSequentialAxis && sequentialXAxisLabelPattern != null && xStart != null && xEnd != null && xEnd > xStart) {
            val format = SimpleDateFormat(sequentialXAxisLabelPattern, Locale.getDefault())
            (0..CHART_AXIS_TICKS).map { i -> format.format(Date(xStart + (xEnd - xStart) * i / CHART_AXIS_TICKS)) }
        } else {
            listOf(startLabel, endLabel)
        }
        axisLabels.forEachIndexed { i, label ->
            val measured = textMeasurer.measure(label, labelStyle)
            // Spreads the labels across the plot width: with two labels, i = 0 sits at the left
            // edge and i = 1 at the right. The coerceAtLeast(1) avoids a zero divisor when there
            // is a single label.
            val x = plot.left + plot.width * i / (axisLabels.size - 1).coerceAtLeast(1)
            // Centres the text on its tick, then clamps it so it never runs past either canvas
            // edge.
            val left = (x - measured.size.width / 2f).coerceIn(0f, (this.size.width - measured.size.width).coerceAtLeast(0f))
            drawText(measured, topLeft = Offset(left, plot.bottom + 4f))
        }
        // Also true for an empty series list; the grid and labels stay visible, with an optional
        // "--" in the middle.
        if (series.all { it.points.isEmpty() }) {
            if (showCardMissingValue) {
                val measured = textMeasurer.measure("--", labelStyle)
                drawText(measured, topLeft = Offset(plot.center.x - measured.size.width / 2f, plot.center.y - measured.size.height / 2f))
            }
            return@Canvas
        }
        // Bars go first so lines and the selection draw over them.
        bars.forEach { bar -> drawRect(bar.series.accentColor, bar.rect.topLeft, bar.rect.size) }
        rendered.forEach { line ->
            if (line.points.size == 1) {
                drawCircle(line.series.accentColor, 3.dp.toPx(), line.points.first().offset)
            } else {
                val path = Path()
                line.points.forEachIndexed { i, p -> if (i == 0) path.moveTo(p.offset.x, p.offset.y) else path.lineTo(p.offset.x, p.offset.y) }
                drawPath(path, line.series.accentColor, style = Stroke(width = 2.dp.toPx()))
            }
        }
        // The selection is drawn last so the guide line, ring and tooltip sit on top of the data.
        selected?.let { pick ->
            drawLine(labelColor, Offset(pick.anchor.x, plot.top), Offset(pick.anchor.x, plot.bottom), strokeWidth = 1f)
            drawCircle(pick.series.accentColor, 4.dp.toPx(), pick.anchor)
            // Uses the axis pattern when one is given, so the tooltip matches the axis labels.
            val time = pick.point.timestamp?.let { ts ->
                SimpleDateFormat(sequentialXAxisLabelPattern ?: "MM-dd HH:mm", Locale.getDefault()).format(Date(ts))
            }
            // A point's own label takes precedence over its time. A point with neither shows only
            // the value line, because listOfNotNull drops the null.
            val text = listOfNotNull(pick.point.label ?: time, "${pick.series.title}: ${formatChartValue(pick.point.value)} ${pick.series.unit}")
                .joinToString("\n")
            val measured = textMeasurer.measure(text, TextStyle(color = textColor, fontSize = 11.sp))
            val boxSize = Size(measured.size.width + 12f, measured.size.height + 8f)
            // Places the box 8 px right of the anchor and flips it to the left if it would
            // overflow the canvas. The result is clamped at 0.
            val left = (pick.anchor.x + 8f).let { if (it + boxSize.width > this.size.width) pick.anchor.x - 8f - boxSize.width else it }
                .coerceAtLeast(0f)
            val top = plot.top
            drawRect(tooltipColor, Offset(left, top), boxSize)
            drawText(measured, topLeft = Offset(left + 6f, top + 4f))
        }
    }
}

/**
 * Maps each point to an offset. Series whose id is in secondaryIds share one value scale, and all
 * the others share the primary scale.
 */
private fun renderLines(
    series: List<DeviceStatisticsMetricSeriesItem>,
    plot: Rect,
    xStart: Long?,
    xEnd: Long?,
    secondaryIds: Set<String>,
): List<DeviceStatisticsRenderedSeries> {
    // Scale rule: min never exceeds 0, so zero is always on the axis. max is raised to min + 1
    // when it is not above min, and an empty set gives (0, 1). For example, values [5, 10] give
    // (0, 10), [-3] gives (-3, -2), and [0] gives (0, 1).
    fun bounds(items: List<DeviceStatisticsMetricSeriesItem>): Pair<Float, Float> {
        val values = items.flatMap { it.points }.map { it.value }
        val min = minOf(0f, values.minOrNull() ?: 0f)
        val max = (values.maxOrNull() ?: 1f).let { if (it <= min) min + 1f else it }
        return min to max
    }
    val primary = bounds(series.filter { it.id !in secondaryIds })
    val secondary = bounds(series.filter { it.id in secondaryIds })
    return series.map { item ->
        val (min, max) = if (item.id in secondaryIds) secondary else primary
        val count = item.points.size
        DeviceStatisticsRenderedSeries(
            series = item,
            points = item.points.mapIndexed { index, point ->
                val fraction = if (point.timestamp != null && xStart != null && xEnd != null && xEnd > xStart) {
                    ((point.timestamp - xStart).toFloat() / (xEnd - xStart)).coerceIn(0f, 1f)
                } else {
                    // Without a usable time, points are spread evenly by index, and a lone point
                    // is centred.
                    if (count <= 1) 0.5f else index.toFloat() / (count - 1)
                }
                // Screen y grows downward, so max lands at plot.top. With min 0, max 10 and height
                // 100, the value 5 sits 50 px above plot.bottom.
                val y = plot.bottom - (point.value - min) / (max - min) * plot.height
                DeviceStatisticsRenderedPoint(index, point, Offset(plot.left + fraction * plot.width, y))
            }
        )
    }
}

/** Bars are stacked per bucket index; negative values are drawn as zero height. */
private fun renderBars(series: List<DeviceStatisticsMetricSeriesItem>, plot: Rect): List<DeviceStatisticsRenderedBar> {
    // The number of buckets is the longest series' length; shorter series simply add nothing to
    // later buckets.
    val buckets = series.maxOfOrNull { it.points.size } ?: 0
    if (buckets == 0) return emptyList()
    // Sums each bucket's non-negative values. The largest sum fills the full plot height.
    val totals = (0 until buckets).map { i -> series.sumOf { it.points.getOrNull(i)?.value?.coerceAtLeast(0f)?.toDouble() ?: 0.0 }.toFloat() }
    // When every total is 0, dividing by 1 keeps all heights at 0 instead of dividing by zero.
    val max = (totals.maxOrNull() ?: 0f).let { if (it <= 0f) 1f else it }
    // Each bucket gets an equal slot, and the bar is 60 % of it, centred. With a plot width of 300
    // and 3 buckets: slot 100, bar 60, and bucket 1 starts at plot.left + 120.
    val slot = plot.width / buckets
    val barWidth = (slot * 0.6f).coerceAtLeast(1f)
    val bars = mutableListOf<DeviceStatisticsRenderedBar>()
    (0 until buckets).forEach { i ->
        var base = plot.bottom
        val left = plot.left + slot * i + (slot - barWidth) / 2f
        val stack = series.mapNotNull { item -> item.points.getOrNull(i)?.let { item to it } }
        // List order sets the stacking order, from the bottom up; base rises by each segment's
        // height.
        stack.forEachIndexed { level, (item, point) ->
            val h = point.value.coerceAtLeast(0f) / max * plot.height
            val rect = Rect(left, base - h, left + barWidth, base)
            base -= h
            // The anchor is the top centre of the segment. Only the last segment in a bucket is
            // marked top of stack, which nearestPoint falls back to.
            bars += DeviceStatisticsRenderedBar(item, point, rect, Offset(rect.center.x, rect.top), isTopOfStack = level == stack.lastIndex)
        }
    }
    return bars
}

private fun nearestPoint(
    tap: Offset,
    rendered: List<DeviceStatisticsRenderedSeries>,
    bars: List<DeviceStatisticsRenderedBar>,
): DeviceStatisticsSelectedChartPoint? {
    if (bars.isNotEmpty()) {
        // Keeps bars whose horizontal span, widened by 4 px on each side, contains the tap.
        val column = bars.filter { tap.x >= it.rect.left - 4f && tap.x <= it.rect.right + 4f }
        // Prefers a segment that contains the tap vertically. Otherwise it takes the top of stack,
        // so a tap above a column still selects it.
        val bar = column.firstOrNull { tap.y >= it.rect.top && tap.y <= it.rect.bottom } ?: column.firstOrNull { it.isTopOfStack }
        return bar?.let { DeviceStatisticsSelectedChartPoint(it.series, it.point, it.anchor) }
    }
    // Horizontal distance counts four times as much as vertical, so a point 10 px off sideways
    // scores the same as one 40 px off vertically. With no points at all, the function returns
    // null.
    val best = rendered.flatMap { line -> line.points.map { line.series to it } }
        .minByOrNull { (_, p) -> kotlin.math.abs(p.offset.x - tap.x) * 4f + kotlin.math.abs(p.offset.y - tap.y) }
        ?: return null
    return DeviceStatisticsSelectedChartPoint(best.first, best.second.point, best.second.offset)
}

/**
 * Whole values print without decimals (3.0 gives "3"); others get two decimals with the locale's
 * separator (3.456 gives "3.46").
 */
internal fun formatChartValue(value: Float): String =
    if (value == value.toLong().toFloat()) value.toLong().toString() else String.format(Locale.getDefault(), "%.2f", value)
