/*
 * Draws a full-screen chart overlay for one statistics card, plus helpers that find and rotate its
 * host activity. The overlay reaches its activity through the context chain and can request
 * landscape while it is composed. The chart shows only the selected series, while a side column
 * lists every series as a toggle. The caller owns the selection: toggles report a new set through
 * onSelectedSeriesIdsChange, and the overlay redraws from what is passed back.
 */
package com.example.a5s.ui.xml

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.a5s.ui.main.DashboardColors
import com.example.a5s.ui.theme.FiveSTheme

/**
 * Full-screen view of one chart card with a side column of series toggles. With forceLandscape the
 * host turns to landscape while the overlay is shown and back when it leaves.
 */
@Composable
internal fun StatisticsFullscreenOverlay(
    card: DeviceStatisticsMetricCard,
    selectedSeriesIds: Set<String>,
    onSelectedSeriesIdsChange: (Set<String>) -> Unit,
    chartUpdatedAtText: String?,
    onClose: () -> Unit,
    secondaryAxisSeriesIds: Set<String> = emptySet(),
    sideColumnScrollable: Boolean = false,
    chartEdgePaddingHorizontal: Dp = 0.dp,
    contentEndPadding: Dp = 0.dp,
    showSeriesSelector: Boolean = true,
    wrapSeriesSelectorWithContentPadding: Boolean = true,
    showSeriesValues: Boolean = false,
    forceLandscape: Boolean = false,
) {
    // Null when the context chain holds no Activity; every later use of hostActivity allows for
    // that.
    val hostActivity = LocalContext.current.findStatisticsHost()
    if (forceLandscape) {
        // Keyed by the host, so the landscape request runs once when the overlay enters
        // composition and again only if the host changes. The returned result is what Compose runs
        // when the overlay leaves or the key changes. Without forceLandscape, no effect is
        // installed.
        DisposableEffect(hostActivity) {
            hostActivity?.applyStatisticsLandscapeMode(true)
            FullscreenOverlayDisposeResult(hostActivity)
        }
    }
    // While the overlay is composed, system back calls onClose instead of reaching the host.
    BackHandler(onBack = onClose)
    // The background is drawn before systemBarsPadding, so it fills behind the system bars while
    // the content is inset. contentEndPadding adds a further end inset on top.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(DashboardColors.bg)
            .clickable(enabled = false) {}
            .systemBarsPadding()
            .padding(end = contentEndPadding)
    ) {
        Row(Modifier.fillMaxSize()) {
            Column(
                Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .padding(horizontal = chartEdgePaddingHorizontal, vertical = 8.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = onClose) {
                        Icon(Icons.Filled.Close, contentDescription = null, tint = FiveSTheme.colors.textPrimary)
                    }
                    Column(Modifier.weight(1f)) {
                        Text(card.title, color = FiveSTheme.colors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                        chartUpdatedAtText?.let { Text(it, color = FiveSTheme.colors.textSecondary, fontSize = 11.sp) }
                    }
                }
                // The chart receives only the selected series, in the card's order. The sequential
                // axis is used only for line charts that carry an x-axis label pattern.
                StatisticsLineChart(
                    series = card.seriesItems.filter { it.id in selectedSeriesIds },
                    viewportStartMillis = card.chartStartTimestamp,
                    viewportEndMillis = card.chartEndTimestamp,
                    startLabel = card.chartStartLabel,
                    endLabel = card.chartEndLabel,
                    modifier = Modifier.weight(1f),
                    fillViewport = true,
                    useOriginSequentialAxis = card.xAxisLabelPattern != null && card.chartStyle == DeviceStatisticsChartStyle.Line,
                    sequentialXAxisLabelPattern = card.xAxisLabelPattern,
                    chartStyle = card.chartStyle,
                    onSecondaryAxisSeriesIds = secondaryAxisSeriesIds,
                )
            }
            if (showSeriesSelector) {
                // The scroll is applied before the padding, so the padding scrolls with the
                // toggles. With wrapSeriesSelectorWithContentPadding off, only vertical padding is
                // kept.
                val columnModifier = Modifier
                    .width(150.dp)
                    .fillMaxHeight()
                    .let { if (sideColumnScrollable) it.verticalScroll(rememberScrollState()) else it }
                    .let { if (wrapSeriesSelectorWithContentPadding) it.padding(8.dp) else it.padding(vertical = 8.dp) }
                Column(columnModifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Every series is listed, hidden or not, so a hidden one can be turned back
                    // on.
                    card.seriesItems.forEach { item ->
                        val visible = item.id in selectedSeriesIds
                        Row(
                            modifier = Modifier
                                .background(
                                    if (visible) item.accentColor.copy(alpha = 0.15f) else StatisticsThemeColors.selectableChipIdle,
                                    RoundedCornerShape(10.dp)
                                )
                                .clickable {
                                    // Builds a new set rather than changing one: with {a, b}
                                    // selected, tapping b reports {a} and tapping c reports {a, b,
                                    // c}. Deselecting the last series is allowed and gives the
                                    // chart an empty series list.
                                    onSelectedSeriesIdsChange(if (visible) selectedSeriesIds - item.id else selectedSeriesIds + item.id)
                                }
                                .padding(horizontal = 8.dp, vertical = 6.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The dot takes the series colour only while the series is visible,
                            // and the border colour otherwise.
                            Box(Modifier.size(7.dp).background(if (visible) item.accentColor else StatisticsThemeColors.border, CircleShape))
                            Spacer(Modifier.width(6.dp))
                            Column {
                                Text(item.title, color = FiveSTheme.colors.textPrimary, fontSize = 11.sp, maxLines = 1)
                                if (showSeriesValues) Text(item.value, color = FiveSTheme.colors.textSecondary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Statistics screens turn their whole window; any other host only changes its orientation. */
internal fun Activity.applyStatisticsLandscapeMode(enabled: Boolean) {
    // A DeviceStatisticsActivity handles the change itself through setLandscapeChartMode; any
    // other activity only has its requested orientation set. Turning the mode off requests
    // portrait, not the orientation the activity had before.
    if (this is DeviceStatisticsActivity) {
        setLandscapeChartMode(enabled)
        return
    }
    requestedOrientation = if (enabled) {
        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    } else {
        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}

/**
 * Activity is tested before ContextWrapper because every Activity is also a ContextWrapper; in the
 * other order the walk would unwrap past it. tailrec turns the walk into a loop. A chain ending in
 * a non-wrapper context gives null.
 */
internal tailrec fun Context.findStatisticsHost(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findStatisticsHost()
    else -> null
}
