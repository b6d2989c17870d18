/*
 * Draws a PV power-curve panel and a landscape fullscreen version of it, both driven by the
 * `StateFlow` in a `PvCurveStateHolder`. Each composable collects that state and turns configs
 * plus recorded series into `DeviceStatisticsMetricSeriesItem`s through `buildSeriesItems`. If the
 * items name at most one distinct port number, the port selector is hidden and
 * `singlePortChartSeries` picks what to plot. Otherwise the user's selection decides which series
 * show. Selection changes go back to the holder through `toggle` or `setSelectedIdentifiers`, and
 * nothing at all is emitted while the config list is empty.
 */
package com.example.a5s.ui.main

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.a5s.R
import com.example.a5s.quec.QuecDeviceStatisticsRepository
import com.example.a5s.ui.theme.FiveSTheme
import com.example.a5s.ui.xml.DeviceStatisticsChartPoint
import com.example.a5s.ui.xml.DeviceStatisticsChartStyle
import com.example.a5s.ui.xml.DeviceStatisticsMetricCard
import com.example.a5s.ui.xml.DeviceStatisticsMetricSeriesItem
import com.example.a5s.ui.xml.StatisticsFullscreenOverlay
import com.example.a5s.ui.xml.StatisticsLineChart

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Prints at most one fraction digit and no thousands separators, so 1234.56 becomes "1234.6" and
 * 5.0 becomes "5"; the decimal separator follows the default locale at the time this is created.
 */
private val pvCurveValueFormatter: DecimalFormat =
    DecimalFormat("0.#").apply { isGroupingUsed = false }

/**
 * Matches only whole ids such as "pv_2_power": group 1 is the port number and group 2 the kind, so
 * "pv_total_power" and any other id do not match.
 */
private val pvCurvePortSeriesRegex = Regex("^pv_(\\d+)_(voltage|power)$")

/**
 * Reads the three strings in the current composition, so they follow the active locale and
 * configuration.
 */
@Composable
fun rememberPvCurveStrings(): PvCurveStrings =
    PvCurveStrings(
        totalPower = androidx.compose.ui.res.stringResource(R.string.pv_detail_total_power),
        portVoltageFmt = androidx.compose.ui.res.stringResource(R.string.pv_detail_port_voltage_fmt),
        portPowerFmt = androidx.compose.ui.res.stringResource(R.string.pv_detail_port_power_fmt),
    )

@Composable
fun PvCurvePanel(
    holder: PvCurveStateHolder,
    modifier: Modifier = Modifier,
    onOpenFullscreen: (() -> Unit)? = null,
) {
    // Collecting here recomposes the panel on every state emission, including selection toggles.
    val state by holder.state.collectAsState()
    // With no configs the panel emits nothing, not even the header.
    if (state.configs.isEmpty()) return

    // Keyed on the whole state, so the items (and their formatted latest values) are rebuilt
    // whenever series data, window or selection change.
    val seriesItems = remember(state) {
        buildSeriesItems(state.configs, state.seriesByIdentifier)
    }
    val secondaryIds = remember(state.configs) {
        state.configs.filter { it.onSecondaryAxis }.map { it.identifier }.toSet()
    }
    val hidePortSelector = remember(seriesItems) {
        shouldHidePvCurveSelector(seriesItems)
    }
    // With the selector hidden the user's selection is ignored and the single-port fallback
    // decides the plotted series; otherwise only identifiers in the selection are drawn.
    val chartSeries = remember(seriesItems, hidePortSelector, state.selectedIdentifiers) {
        if (hidePortSelector) {
            singlePortChartSeries(seriesItems)
        } else {
            seriesItems.filter { it.id in state.selectedIdentifiers }
        }
    }
    // Checks every item, not just the selected ones, so the placeholder appears only when no
    // series has any point; deselecting everything still draws an empty chart.
    val hasCurveData = remember(seriesItems) {
        seriesItems.any { it.points.isNotEmpty() }
    }
    val startLabel = remember(state.startMillis) { formatHourMinute(state.startMillis) }
    val endLabel = remember(state.endMillis) { formatHourMinute(state.endMillis) }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The fullscreen button is offered only when there is curve data to show.
        PvCurveHeader(
            onLandscape = if (hasCurveData) onOpenFullscreen else null,
        )
        Spacer(Modifier.height(12.dp))
        if (seriesItems.isNotEmpty()) {
            if (!hidePortSelector) {
                PvCurveSeriesSelector(
                    seriesItems = seriesItems,
                    visibleSeriesIds = state.selectedIdentifiers,
                    onToggle = holder::toggle,
                )
                Spacer(Modifier.height(10.dp))
            }
            if (!hasCurveData) {
                PvCurveEmptyChart()
            } else {
                // Time window and axis labels come straight from the state, and series whose ids
                // are in `secondaryIds` are plotted against the second axis.
                StatisticsLineChart(
                    series = chartSeries,
                    viewportStartMillis = state.startMillis,
                    viewportEndMillis = state.endMillis,
                    startLabel = startLabel,
                    endLabel = endLabel,
                    height = 188.dp,
                    fillViewport = false,
                    useOriginSequentialAxis = true,
                    sequentialXAxisLabelPattern = "HH:mm",
                    chartStyle = DeviceStatisticsChartStyle.Line,
                    showCardMissingValue = false,
                    onSecondaryAxisSeriesIds = secondaryIds,
                )
            }
        }
    }
}

@Composable
fun PvCurveFullscreenOverlay(holder: PvCurveStateHolder, onDismiss: () -> Unit) {
    val state by holder.state.collectAsState()
    if (state.configs.isEmpty()) return
    val seriesItems = remember(state) {
        buildSeriesItems(state.configs, state.seriesByIdentifier)
    }
    val secondaryIds = remember(state.configs) {
        state.configs.filter { it.onSecondaryAxis }.map { it.identifier }.toSet()
    }
    val hidePortSelector = remember(seriesItems) {
        shouldHidePvCurveSelector(seriesItems)
    }
    // Unlike the inline panel, the overlay gets every series and receives the selection separately
    // through `selectedSeriesIds`, leaving filtering to the overlay.
    val chartSeries = remember(seriesItems, hidePortSelector) {
        if (hidePortSelector) singlePortChartSeries(seriesItems) else seriesItems
    }
    val startLabel = remember(state.startMillis) { formatHourMinute(state.startMillis) }
    val endLabel = remember(state.endMillis) { formatHourMinute(state.endMillis) }
    val title = androidx.compose.ui.res.stringResource(R.string.pv_detail_power_curve)
    // The end of the chart window is shown as the update time, for example "03-14 09:30".
    val updatedAt = remember(state.endMillis) { formatMonthDayHourMinute(state.endMillis) }
    val updatedText = androidx.compose.ui.res.stringResource(
        R.string.device_data_updated_at,
        updatedAt,
    )

    // Rebuilt only when one of these keys changes; the fixed id "pv_curve" identifies this card to
    // the overlay.
    val card = remember(title, chartSeries, state.startMillis, state.endMillis, startLabel, endLabel) {
        DeviceStatisticsMetricCard(
            id = "pv_curve",
            title = title,
            seriesItems = chartSeries,
            chartStartTimestamp = state.startMillis,
            chartEndTimestamp = state.endMillis,
            chartStartLabel = startLabel,
            chartEndLabel = endLabel,
            xAxisLabelPattern = "HH:mm",
            chartStyle = DeviceStatisticsChartStyle.Line,
        )
    }

    StatisticsFullscreenOverlay(
        card = card,
        selectedSeriesIds = state.selectedIdentifiers,
        onSelectedSeriesIdsChange = holder::setSelectedIdentifiers,
        chartUpdatedAtText = updatedText,
        secondaryAxisSeriesIds = secondaryIds,
        sideColumnScrollable = true,
        chartEdgePaddingHorizontal = 4.dp,
        contentEndPadding = 20.dp,
        showSeriesSelector = !hidePortSelector,
        wrapSeriesSelectorWithContentPadding = false,
        showSeriesValues = true,
        forceLandscape = true,
        onClose = onDismiss,
    )
}

/**
 * Lays tiles out on a grid four weight units wide: the total tile takes two units, and each port
 * tile takes one.
 */
@Composable
private fun PvCurveSeriesSelector(
    seriesItems: List<DeviceStatisticsMetricSeriesItem>,
    visibleSeriesIds: Set<String>,
    onToggle: (String) -> Unit,
) {
    // The total series is looked up by its fixed id and kept apart from the sorted port tiles.
    val totalItem = seriesItems.find { it.id == "pv_total_power" }
    // Sorts by port number, then power before voltage, then title. For example, pv_2_voltage,
    // pv_1_voltage and pv_1_power become pv_1_power, pv_1_voltage, pv_2_voltage.
    val portItems = remember(seriesItems) {
        seriesItems
            .filter { it.id != "pv_total_power" }
            .sortedWith(
                compareBy(
                    { pvCurvePortIndex(it.id) },
                    { pvCurveSeriesKindRank(it.id) },
                    { it.title },
                ),
            )
    }
    Column(
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            var used = 0
            if (totalItem != null) {
                PvCurveSeriesTile(
                    series = totalItem,
                    visible = totalItem.id in visibleSeriesIds,
                    compact = false,
                    modifier = Modifier.weight(2f),
                    onToggle = onToggle,
                )
                used = 2
            }
            // The first row holds the total tile plus two ports, or four ports when there is no
            // total. With the example above, the first row is total, pv_1_power and pv_1_voltage,
            // and pv_2_voltage starts the next row.
            val firstRowPorts = portItems.take(if (totalItem != null) 2 else 4)
            firstRowPorts.forEach { item ->
                PvCurveSeriesTile(
                    series = item,
                    visible = item.id in visibleSeriesIds,
                    compact = true,
                    modifier = Modifier.weight(1f),
                    onToggle = onToggle,
                )
                used += 1
            }
            // Trailing spacers fill unused units so the tiles keep their quarter-width size even
            // when fewer ports exist.
            repeat((4 - used).coerceAtLeast(0)) {
                Spacer(modifier = Modifier.weight(1f))
            }
        }
        // Skips exactly as many ports as the first row took, so no tile appears twice and none is
        // lost.
        val remaining = portItems.drop(if (totalItem != null) 2 else 4)
        remaining.chunked(4).forEach { rowItems ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                rowItems.forEach { item ->
                    PvCurveSeriesTile(
                        series = item,
                        visible = item.id in visibleSeriesIds,
                        compact = true,
                        modifier = Modifier.weight(1f),
                        onToggle = onToggle,
                    )
                }
                // Pads a partial last row with spacers so its tiles line up with the full rows
                // above.
                repeat(4 - rowItems.size) {
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * A tile shows a series' title and latest value; tapping it passes the series id to `onToggle`.
 * Selected tiles get a 15%-alpha accent background and an accent dot, while unselected ones use
 * neutral theme colors. `compact` shrinks the padding and text.
 */
@Composable
private fun PvCurveSeriesTile(
    series: DeviceStatisticsMetricSeriesItem,
    visible: Boolean,
    compact: Boolean,
    modifier: Modifier = Modifier,
    onToggle: (String) -> Unit,
) {
    val tileShape = RoundedCornerShape(12.dp)
    Box(
        modifier = modifier
            .clip(tileShape)
            .background(
                if (visible) series.accentColor.copy(alpha = 0.15f)
                else FiveSTheme.colors.surfaceVariant,
                tileShape,
            )
            .clickable { onToggle(series.id) }
            .padding(
                horizontal = if (compact) 8.dp else 12.dp,
                vertical = 6.dp,
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        Column {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Box(
                    modifier = Modifier
                        .size(7.dp)
                        .background(
                            if (visible) series.accentColor else FiveSTheme.colors.border,
                            CircleShape,
                        ),
                )
                Spacer(modifier = Modifier.width(6.dp))
                Text(
                    text = series.title,
                    style = MaterialTheme.typography.bodySmall.copy(
                        fontSize = if (compact) 10.sp else 12.sp,
                        fontWeight = FontWeight.SemiBold,
                    ),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    color = FiveSTheme.colors.textPrimary,
                )
            }
            Spacer(modifier = Modifier.height(2.dp))
            Text(
                text = series.value,
                style = MaterialTheme.typography.bodySmall.copy(
                    fontSize = if (compact) 12.sp else 16.sp,
                    fontWeight = FontWeight.Bold,
                ),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                color = if (visible) FiveSTheme.colors.textPrimary else FiveSTheme.colors.textSecondary,
            )
        }
    }
}

/**
 * Returns the port number, or `Int.MAX_VALUE` for ids that do not match, so those sort after every
 * port: "pv_3_power" gives 3, and "pv_total_power" gives `MAX_VALUE`.
 */
private fun pvCurvePortIndex(seriesId: String): Int =
    pvCurvePortSeriesRegex.matchEntire(seriesId)?.groupValues?.getOrNull(1)?.toIntOrNull()
        ?: Int.MAX_VALUE

/**
 * Ranks power 0, voltage 1 and any non-matching id 2, the second sort key after the port number.
 */
private fun pvCurveSeriesKindRank(seriesId: String): Int =
    when (pvCurvePortSeriesRegex.matchEntire(seriesId)?.groupValues?.getOrNull(2)) {
        "power" -> 0
        "voltage" -> 1
        else -> 2
    }

/**
 * Counts distinct port numbers only. pv_1_power and pv_1_voltage give a count of one, so the
 * selector is hidden; a list with no port ids (count zero) hides it too.
 */
private fun shouldHidePvCurveSelector(seriesItems: List<DeviceStatisticsMetricSeriesItem>): Boolean {
    val portCount = seriesItems
        .mapNotNull { pvCurvePortSeriesRegex.matchEntire(it.id)?.groupValues?.getOrNull(1) }
        .toSet()
        .size
    return portCount <= 1
}

// Prefers the port series; falls back to the first series that has points when only other series carry data.
private fun singlePortChartSeries(
    seriesItems: List<DeviceStatisticsMetricSeriesItem>,
): List<DeviceStatisticsMetricSeriesItem> {
    // Every non-total item counts as a port series here, whether or not its id matches the port
    // pattern.
    val portSeries = seriesItems.filter { it.id != "pv_total_power" }
    when {
        // If any port series has data, all port series are plotted and the total is left out.
        portSeries.any { it.points.isNotEmpty() } -> return portSeries
        // If no series anywhere has data, the port series are still returned, giving an empty
        // chart with the usual lines.
        portSeries.isNotEmpty() && seriesItems.none { it.points.isNotEmpty() } -> return portSeries
        else -> {
            // What remains is either no port series, or port series without data while another
            // series (such as the total) has points; the first series with points is plotted
            // alone.
            val withPoints = seriesItems.firstOrNull { it.points.isNotEmpty() }
            // `take(1)` is reached only when no port series exist and nothing has data, and it
            // yields at most one series.
            return if (withPoints != null) listOf(withPoints) else seriesItems.take(1)
        }
    }
}

/**
 * A title row with the period badge and a live-update marker; the expand icon is added only when
 * `onLandscape` is non-null.
 */
@Composable
private fun PvCurveHeader(onLandscape: (() -> Unit)?) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = androidx.compose.ui.res.stringResource(R.string.pv_detail_power_curve),
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
            color = FiveSTheme.colors.textPrimary,
        )
        Spacer(modifier = Modifier.width(10.dp))
        Box(
            modifier = Modifier
                .background(FiveSTheme.colors.surfaceVariant, RoundedCornerShape(11.dp))
                .padding(horizontal = 10.dp, vertical = 3.dp),
        ) {
            Text(
                text = androidx.compose.ui.res.stringResource(R.string.pv_detail_last_12h),
                style = MaterialTheme.typography.bodySmall.copy(
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                ),
                color = FiveSTheme.colors.textSecondary,
            )
        }
        Spacer(modifier = Modifier.width(8.dp))
        // The status dot uses a fixed color, not a theme color, so it looks the same in every
        // theme.
        Box(
            Modifier
                .size(7.dp)
                .background(Color(0xFF43CF7C), CircleShape),
        )
        Spacer(Modifier.width(5.dp))
        Text(
            text = androidx.compose.ui.res.stringResource(R.string.pv_detail_live_update),
            style = MaterialTheme.typography.bodySmall.copy(fontSize = 11.sp),
            color = FiveSTheme.colors.textSecondary,
        )
        // The weighted spacer pushes the expand icon to the row's end.
        Spacer(Modifier.weight(1f))
        onLandscape?.let { open ->
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .clickable(onClick = open),
                contentAlignment = Alignment.Center,
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_expand_18),
                    contentDescription = androidx.compose.ui.res.stringResource(R.string.pv_detail_view_landscape),
                    modifier = Modifier.size(18.dp),
                )
            }
        }
    }
}

/**
 * A fixed-height placeholder card shown in place of the chart when no series has points.
 */
@Composable
private fun PvCurveEmptyChart() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(204.dp)
            .background(FiveSTheme.colors.surface, RoundedCornerShape(16.dp)),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = androidx.compose.ui.res.stringResource(R.string.pv_detail_no_curve_data),
            style = MaterialTheme.typography.bodyMedium,
            color = FiveSTheme.colors.textSecondary,
        )
    }
}

/**
 * Builds one item per config, in config order. A config with no recorded series still gets an
 * item, showing "--" and no points.
 */
private fun buildSeriesItems(
    configs: List<PvCurveConfig>,
    seriesByIdentifier: Map<String, PvCurveSeries>,
): List<DeviceStatisticsMetricSeriesItem> =
    configs.map { config ->
        val series = seriesByIdentifier[config.identifier]
        // Each item carries the selector `id`, a formatted latest value with its unit (1234.56
        // with "W" becomes "1234.6 W") and fixed "--" min and max labels.
        val points = series?.points.orEmpty()
        DeviceStatisticsMetricSeriesItem(
            id = config.identifier,
            slot = QuecDeviceStatisticsRepository.MetricSlot.DcInput,
            title = config.title,
            value = series?.latestValue?.let { "${pvCurveValueFormatter.format(it)} ${config.unit}" } ?: "--",
            unit = config.unit,
            subtitle = "",
            points = points.map {
                // Each point keeps its timestamp, and its value is narrowed to `Float` for the
                // chart.
                DeviceStatisticsChartPoint(null, it.timestamp, it.value.toFloat())
            },
            minLabel = "--",
            maxLabel = "--",
            accentColor = config.accentColor,
        )
    }

/**
 * Builds a new formatter on each call using the default locale and time zone, and prints 24-hour
 * time, for example "09:30".
 */
private fun formatHourMinute(timestampMillis: Long): String =
    SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(timestampMillis))

/**
 * Same formatter setup as `formatHourMinute`, with the month and day added in front.
 */
private fun formatMonthDayHourMinute(timestampMillis: Long): String =
    SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(timestampMillis))
