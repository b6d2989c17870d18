/*
 * Renders the energy detail page for one power path: a top bar, then a lazy list that holds one
 * rounded card. The card shows a header with the kind's icon, title and animated total power.
 * Below that is a per-port or per-metric section, a power curve (either supplied by the caller or
 * drawn here from chart samples), and a short summary list. Summary rows and grid metrics are
 * picked from loosely named metrics by matching substrings of their code or label. Metric strings
 * are split into a leading number and a unit so the number can animate and be reformatted with its
 * original decimal count.
 */
package com.example.a5s.ui.main

import androidx.annotation.DrawableRes
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.a5s.R
import com.example.a5s.ui.theme.FiveSTheme
import com.example.a5s.ui.theme.LocalIsDarkTheme
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

/** 详情页使用的主题颜色。 */
private val pvPageBg @Composable get() = FiveSTheme.colors.background
/**
 * Each getter reads the theme on every access, so these can only be read inside composable code,
 * not inside a Canvas draw lambda.
 */
private val pvSurface @Composable get() = FiveSTheme.colors.cardBackground
private val pvSurfaceRaised @Composable get() = FiveSTheme.colors.surface
private val pvDivider @Composable get() = FiveSTheme.colors.divider
private val pvLabel @Composable get() = FiveSTheme.colors.textSecondary
private val pvText @Composable get() = FiveSTheme.colors.textPrimary
private val pvGreen @Composable get() = FiveSTheme.colors.charging
private val pvGreenSoft @Composable get() = FiveSTheme.colors.accent
private val pvOrange @Composable get() = FiveSTheme.colors.outputPower
private val pvOrangeSoft @Composable get() = FiveSTheme.colors.primary

// ─── Composable ──────────────────────────────────────────────────────

@Composable
fun PvDcDetailScreen(
    state: PvDcDetailUiState,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    pvCurveContent: (@Composable () -> Unit)? = null,
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(pvPageBg)
            .padding(horizontal = 18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(modifier = Modifier.height(8.dp))
        PanelTopBar(
            title = state.screenTitle,
            onBack = onBack,
            modifier = Modifier.offset(y = (-7).dp),
            titleColor = pvText,
            showBottomDivider = false,
        )

        Spacer(modifier = Modifier.height(18.dp))

        // The builder is remembered on state and pvCurveContent, so LazyColumn gets the same
        // lambda instance across recompositions until either input changes.
        val lazyListBuilder: LazyListScope.() -> Unit = remember(state, pvCurveContent) {
            {
                // The card comes first, then a 16dp trailing spacer. spacedBy(16.dp) also adds a
                // 16dp gap between them, so the list ends with 32dp of room below the card.
                item {
                    pvDcDetailScreenItem(state, pvCurveContent)
                }
                item {
                    Spacer(modifier = Modifier.height(16.dp))
                }
            }
        }

        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            content = lazyListBuilder,
        )
    }
}

/**
 * An extension on LazyItemScope, so it can only be called from inside an item block such as the
 * one PvDcDetailScreen builds.
 */
@Composable
fun LazyItemScope.pvDcDetailScreenItem(
    state: PvDcDetailUiState,
    pvCurveContent: (@Composable () -> Unit)? = null,
) {
    PvDcMonitorSurface(state = state, pvCurveContent = pvCurveContent)
}


/**
 * Builds the card contents: it resolves all strings up front, derives the summary rows, grid
 * metrics and port flag from state, then lays out sections with dividers chosen by which data is
 * present.
 */
@Composable
private fun PvDcMonitorSurface(state: PvDcDetailUiState, pvCurveContent: (@Composable () -> Unit)? = null) {
    val dash = stringResource(R.string.common_double_dash)
    val totalPowerSinceOn = stringResource(R.string.pv_detail_total_power_since_power_on)
    val totalPower = stringResource(R.string.pv_detail_total_power)
    val pvGeneration = stringResource(R.string.device_statistics_metric_pv_generation)
    val co2Savings = stringResource(R.string.pv_detail_co2_savings)
    val earning = stringResource(R.string.pv_detail_earning)
    val kwhUnit = stringResource(R.string.pv_detail_kwh_unit)
    // The localized strings are remember keys as well as state, so a configuration change that
    // alters any label or the placeholder rebuilds the rows.
    val summaryRows = remember(
        state,
        dash,
        totalPowerSinceOn,
        totalPower,
        pvGeneration,
        co2Savings,
        earning,
        kwhUnit,
    ) {
        buildSummaryRows(
            state = state,
            placeholderText = dash,
            totalPowerSincePowerOnLabel = totalPowerSinceOn,
            totalPowerLabel = totalPower,
            pvTotalGenerationLabel = pvGeneration,
            co2SavingsLabel = co2Savings,
            earningLabel = earning,
            kwhUnit = kwhUnit,
        )
    }
    // Only AC input, AC output and DC output get the adaptive grid; PV/DC input relies on the
    // per-port rows instead.
    val labeledMetrics = remember(state) {
        when (state.kind) {
            EnergyDetailKind.AcInput,
            EnergyDetailKind.AcOutput,
            EnergyDetailKind.DcOutput -> buildAdaptiveLabeledMetrics(state)
            EnergyDetailKind.PvDcInput -> emptyList()
        }
    }
    // True only for PV/DC input with at least one port that has metrics. For example, two ports
    // with empty metric lists give false, and the card then falls to the next branch.
    val hasPortMetrics = remember(state) {
        state.kind == EnergyDetailKind.PvDcInput && state.ports.any { it.metrics.isNotEmpty() }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(getPvSurface(), shape = RoundedCornerShape(18.dp))
            .padding(horizontal = 18.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        PvHeader(state = state, placeholderText = dash)

        // Port rows win over the grid. Because labeledMetrics is empty for PV/DC input, at most
        // one of the two bordered sections appears. With neither, a plain 18dp gap separates the
        // header from the chart.
        if (hasPortMetrics) {
            Spacer(modifier = Modifier.height(14.dp))
            HorizontalDivider(thickness = 1.dp, color = pvDivider)
            Spacer(modifier = Modifier.height(12.dp))
            PvPortsSection(ports = state.ports, placeholderText = dash)
            Spacer(modifier = Modifier.height(18.dp))
            HorizontalDivider(thickness = 1.dp, color = pvDivider)
            Spacer(modifier = Modifier.height(18.dp))
        } else if (labeledMetrics.isNotEmpty()) {
            Spacer(modifier = Modifier.height(14.dp))
            HorizontalDivider(thickness = 1.dp, color = pvDivider)
            Spacer(modifier = Modifier.height(12.dp))
            LabeledMetricsGrid(metrics = labeledMetrics, placeholderText = dash)
            Spacer(modifier = Modifier.height(18.dp))
            HorizontalDivider(thickness = 1.dp, color = pvDivider)
            Spacer(modifier = Modifier.height(18.dp))
        } else {
            Spacer(modifier = Modifier.height(18.dp))
        }

        // 仅 PV/DC 输入页（PvDcInput）使用外部传入的曲线内容；其它情况绘制内置功率图。
        if (pvCurveContent != null && state.kind == EnergyDetailKind.PvDcInput) {
            pvCurveContent()
        } else {
            PvPowerChart(state = state)
        }
        // The summary block and its leading divider are skipped entirely when buildSummaryRows
        // filtered every row out.
        if (summaryRows.isNotEmpty()) {
            Spacer(modifier = Modifier.height(18.dp))
            HorizontalDivider(thickness = 1.dp, color = pvDivider)
            Spacer(modifier = Modifier.height(18.dp))
            PvSummarySection(rows = summaryRows)
        }
    }
}


/**
 * The card background is a fixed near-black in dark mode and white in light mode, chosen from
 * LocalIsDarkTheme rather than from the theme's card color.
 */
@Composable
@JvmName("getPvSurfaceByTheme")
private fun getPvSurface(): Color = when (LocalIsDarkTheme.current) {
    true -> Color(0xFF131313)
    false -> Color.White
}

/**
 * Title and icon sit on the left and the total power on the right. A blank total is replaced by
 * the placeholder before it reaches AnimatedMetricText.
 */
@Composable
private fun PvHeader(
    state: PvDcDetailUiState,
    placeholderText: String
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            EnergyHeaderBadge(kind = state.kind)
            Text(
                text = state.headerTitle,
                color = pvText,
                style = MaterialTheme.typography.titleMedium.copy(
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 0.6.sp
                )
            )
        }

        AnimatedMetricText(
            value = state.totalPowerText.ifBlank { placeholderText },
            numberFontSize = 24.sp,
            unitFontSize = 14.sp,
            weight = FontWeight.Bold,
            color = pvText,
            placeholderText = placeholderText
        )
    }
}

/**
 * The exhaustive when maps each EnergyDetailKind to its icon, so adding a kind forces an icon
 * choice here.
 */
@Composable
private fun EnergyHeaderBadge(kind: EnergyDetailKind) {
    val icon = when (kind) {
        EnergyDetailKind.AcInput -> R.drawable.icon_energy_ac_input
        EnergyDetailKind.AcOutput -> R.drawable.icon_energy_ac_output
        EnergyDetailKind.DcOutput -> R.drawable.icon_energy_dc_output
        EnergyDetailKind.PvDcInput -> R.drawable.icon_energy_solar
    }

    HeaderIconBadge(iconRes = icon)
}

/**
 * A 24dp icon is centred in a 30dp box. The null contentDescription marks it as decorative for
 * accessibility.
 */
@Composable
private fun HeaderIconBadge(@DrawableRes iconRes: Int) {
    Box(
        modifier = Modifier.size(30.dp),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size(24.dp)
        )
    }
}

/**
 * Draws a line-art solar panel with a sun as an alternative to the drawable icon. All coordinates
 * are fractions of the 24dp canvas, so the drawing scales with its size.
 */
@Composable
private fun SolarPanelBadge() {
    // Both theme colors are read here because the Canvas draw lambda is not composable and cannot
    // call the @Composable getters. The qualified names pick the file-level getters that these
    // locals shadow.
    val pvText = com.example.a5s.ui.main.pvText
    val pvSurface = com.example.a5s.ui.main.pvSurface

    Box(modifier = Modifier.size(30.dp), contentAlignment = Alignment.Center) {
        Canvas(modifier = Modifier.size(24.dp)) {
            // The panel spans 8% to 72% of the width and 42% to 76% of the height of the canvas.
            val panelLeft = size.width * 0.08f
            val panelTop = size.height * 0.42f
            val panelWidth = size.width * 0.64f
            val panelHeight = size.height * 0.34f
            drawRoundRect(
                color = pvText,
                topLeft = Offset(panelLeft, panelTop),
                size = Size(panelWidth, panelHeight),
                cornerRadius = CornerRadius(4f, 4f),
                style = Stroke(width = 2.2f)
            )
            // Two vertical lines at about one third and two thirds of the panel width, plus one
            // horizontal line at mid-height, split it into a 3×2 grid of cells. The 2px inset
            // keeps the lines inside the outline stroke.
            val col1X = panelLeft + panelWidth * 0.33f
            val col2X = panelLeft + panelWidth * 0.66f
            drawLine(pvText, Offset(col1X, panelTop + 2f), Offset(col1X, panelTop + panelHeight - 2f), strokeWidth = 1.6f)
            drawLine(pvText, Offset(col2X, panelTop + 2f), Offset(col2X, panelTop + panelHeight - 2f), strokeWidth = 1.6f)
            val rowY = panelTop + panelHeight * 0.5f
            drawLine(
                pvText,
                Offset(panelLeft + 2f, rowY),
                Offset(panelLeft + panelWidth - 2f, rowY),
                strokeWidth = 1.6f
            )
            // A slanted stand runs from just left of the panel's bottom centre down to 94% of the
            // height.
            drawLine(
                pvText,
                Offset(panelLeft + panelWidth * 0.45f, panelTop + panelHeight),
                Offset(panelLeft + panelWidth * 0.34f, size.height * 0.94f),
                strokeWidth = 1.8f,
                cap = StrokeCap.Round
            )
            // The foot is drawn in the card surface color, so it shows as a gap where it crosses
            // the stand rather than as a visible stroke.
            drawLine(
                pvSurface,
                Offset(panelLeft + panelWidth * 0.28f, size.height * 0.94f),
                Offset(panelLeft + panelWidth * 0.52f, size.height * 0.94f),
                strokeWidth = 1.8f,
                cap = StrokeCap.Round
            )

            // Sun with short rays in the upper right corner.
            val sunCenter = Offset(size.width * 0.82f, size.height * 0.22f)
            drawCircle(
                color = pvText,
                radius = size.minDimension * 0.13f,
                center = sunCenter,
                style = Stroke(width = 2f)
            )
            // Rays start at 18% of the smaller side, just outside the 13% sun radius plus its
            // stroke, and end at 27%.
            val rayInner = size.minDimension * 0.18f
            val rayOuter = size.minDimension * 0.27f
            // The four angles are -0.7, -0.25, 0.2 and 0.65 radians. Because canvas y grows
            // downward, they fan from up-right to down-right on the sun's right side.
            repeat(4) { index ->
                val angle = (index * 0.45f + -0.7f).toDouble()
                drawLine(
                    color = pvText,
                    start = Offset(
                        sunCenter.x + (rayInner * cos(angle)).toFloat(),
                        sunCenter.y + (rayInner * sin(angle)).toFloat()
                    ),
                    end = Offset(
                        sunCenter.x + (rayOuter * cos(angle)).toFloat(),
                        sunCenter.y + (rayOuter * sin(angle)).toFloat()
                    ),
                    strokeWidth = 1.8f,
                    cap = StrokeCap.Round
                )
            }
        }
    }
}

/**
 * Ports are listed in the order given, one compact row each, with 10dp between rows.
 */
@Composable
private fun PvPortsSection(
    ports: List<PvDcPortUiState>,
    placeholderText: String
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        ports.forEach { port ->
            PvPortCompactRow(port, placeholderText)
        }
    }
}

// One compact row per PV port: its title, then its voltage, current and power values,
// each falling back to the placeholder when missing or blank.
@Composable
private fun PvPortCompactRow(
    port: PvDcPortUiState,
    placeholderText: String
) {
    // Voltage matches "voltage" anywhere in the lowercased code or label, or falls back to "_v" /
    // " v", so a code such as "pv1_v" is found. The first matching metric in list order is used.
    val voltageMetric = port.metricForKeys(
        primaryKeys = listOf("voltage"),
        alternateKeys = listOf("_v", " v")
    )
    val currentMetric = port.metricForKeys(
        primaryKeys = listOf("current"),
        alternateKeys = listOf("_a", " a")
    )
    val powerMetric = port.metricForKeys(
        primaryKeys = listOf("power")
    )

    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The title column has a fixed 54dp width. The three value columns share the remaining
        // width equally and are aligned start, centre and end.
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

        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.CenterStart
        ) {
            AnimatedMetricText(
                value = voltageMetric?.value?.takeIf { it.isNotBlank() } ?: placeholderText,
                numberFontSize = 14.sp,
                unitFontSize = 10.sp,
                color = pvLabel,
                weight = FontWeight.Medium,
                placeholderText = placeholderText
            )
        }

        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.Center
        ) {
            AnimatedMetricText(
                value = currentMetric?.value?.takeIf { it.isNotBlank() } ?: placeholderText,
                numberFontSize = 14.sp,
                unitFontSize = 10.sp,
                color = pvLabel,
                weight = FontWeight.Medium,
                placeholderText = placeholderText
            )
        }

        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.CenterEnd
        ) {
            AnimatedMetricText(
                value = powerMetric?.value?.takeIf { it.isNotBlank() } ?: placeholderText,
                numberFontSize = 14.sp,
                unitFontSize = 10.sp,
                color = pvLabel,
                weight = FontWeight.Medium,
                placeholderText = placeholderText
            )
        }
    }
}

// Built-in power chart, drawn from the state's normalized 0..1 chart samples.
@Composable
private fun PvPowerChart(state: PvDcDetailUiState) {
    // Colors are read before Canvas for the same reason as in SolarPanelBadge: the draw lambda
    // cannot call composable getters.
    val gridBase = pvDivider
    val lineStart = FiveSTheme.colors.charging
    val lineEnd = FiveSTheme.colors.primary
    Canvas(modifier = Modifier.fillMaxWidth().height(150.dp)) {
        drawPvPowerChart(gridBase, state.chartSamples, lineStart, lineEnd)
    }
}

// Canvas body of the power chart: grid, area fill under the curve and the smoothed line.
private fun DrawScope.drawPvPowerChart(gridBase: Color, samples: List<Float>, lineStart: Color, lineEnd: Color) {
    val gridColor = gridBase.copy(alpha = 0.45f)
    // 12 column steps and 6 row steps give 13 vertical and 7 horizontal lines, including both
    // edges of the canvas.
    val columnStep = size.width / 12f
    val rowStep = size.height / 6f
    for (i in 0 until 13) {
        val x = i * columnStep
        drawLine(gridColor, Offset(x, 0f), Offset(x, size.height), strokeWidth = 1f)
    }
    for (i in 0 until 7) {
        val y = i * rowStep
        drawLine(gridColor, Offset(0f, y), Offset(size.width, y), strokeWidth = 1f)
    }
    // The curve band leaves 8% of the height free at the top and 4% at the bottom. For a 300px
    // canvas, the baseline is at 288 and a value of 0.5 maps to 288 - 264 × 0.5 = 156.
    val topPadding = size.height * 0.08f
    val bottomPadding = size.height * 0.04f
    val baseline = size.height - bottomPadding

    // Maps a sample in 0..1 to a y between the baseline and the top padding.
    fun sampleToY(value: Float): Float = baseline - (baseline - topPadding) * value.coerceIn(0f, 1f)

    // With no samples, only the faded baseline is drawn and the fill and line steps are skipped.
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
    // A single sample has no span to interpolate, so it is drawn as a flat line across the full
    // width at that level.
    val points = if (samples.size == 1) {
        val y = sampleToY(samples.first())
        listOf(Offset(0f, y), Offset(size.width, y))
    } else {
        // Samples are spread evenly from x = 0 to the full width. For example, five samples on a
        // 400px canvas land at 0, 100, 200, 300 and 400.
        samples.mapIndexed { index, value ->
            Offset(size.width * index / samples.lastIndex, sampleToY(value))
        }
    }
    val linePath = smoothPath(points)
    // The fill copies the curve, then closes along the bottom edge of the canvas (below the
    // baseline), so the area under the curve is shaded down to the bottom.
    val fillPath = Path()
    fillPath.addPath(linePath)
    fillPath.lineTo(size.width, size.height)
    fillPath.lineTo(0f, size.height)
    fillPath.close()
    // The gradient fill is skipped when every sample is zero or negative, so a flat zero line gets
    // no shaded band.
    if (samples.any { it > 0f }) {
        drawPath(
            fillPath,
            Brush.verticalGradient(listOf(lineStart.copy(alpha = 0.3f), lineStart.copy(alpha = 0.02f)))
        )
    }
    // A wide translucent stroke is drawn first as a glow. The 4px gradient line drawn after it
    // sits on top.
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

/**
 * Each pair is shown as label on the left and animated value on the right. Dividers appear only
 * between rows, not after the last.
 */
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
                Text(text = label, color = pvLabel, style = MaterialTheme.typography.bodyMedium)
                AnimatedMetricText(
                    value = value,
                    numberFontSize = 18.sp,
                    unitFontSize = 11.sp,
                    weight = FontWeight.SemiBold,
                    color = pvText,
                    placeholderText = dash
                )
            }
            if (index != rows.lastIndex) {
                HorizontalDivider(thickness = 1.dp, color = pvDivider)
            }
        }
    }
}

// Shows a metric value whose number animates, followed by its unit in a smaller, lighter style.
@Composable
private fun AnimatedMetricText(value: String, numberFontSize: TextUnit, unitFontSize: TextUnit, weight: FontWeight, modifier: Modifier = Modifier, color: Color = pvText, brush: Brush? = null, textAlign: TextAlign? = null, placeholderText: String) {
    val parsed = remember(value) { parseMetricValue(value) }
    val animatedNumber by animateFloatAsState(targetValue = (parsed.number ?: 0f), animationSpec = tween(durationMillis = 650, easing = LinearEasing), label = "metric_value")
    val numberText = if (parsed.number != null) formatMetricNumber(animatedNumber, parsed.decimals, parsed.preserveTrailingZero) else value.ifBlank { placeholderText }
    val annotatedText = buildAnnotatedString {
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
/**
 * Returns the first metric whose lowercased code or label contains any primary key, or contains
 * any alternate key. A result of null means no match, and callers then show the placeholder.
 */
private fun PvDcPortUiState.metricForKeys(primaryKeys: List<String>, alternateKeys: List<String> = emptyList()): PvDcMetricUiState? = metrics.firstOrNull { metric ->
    val code = metric.code.lowercase()
    val label = metric.label.lowercase()
    primaryKeys.any { key -> code.contains(key) || label.contains(key) } || alternateKeys.any { key -> code.endsWith(key) || label.endsWith(key) || code.contains(key) || label.contains(key) }
}
/**
 * Picks at most a few labelled summary values, with kWh applied to energy values. For AC input, DC
 * output and AC output, it returns the current and lifetime pair when either exists; otherwise it
 * falls through to the generic list at the end. PV/DC input always returns from its own branch.
 */
private fun buildSummaryRows(state: PvDcDetailUiState, placeholderText: String, totalPowerSincePowerOnLabel: String, totalPowerLabel: String, pvTotalGenerationLabel: String, co2SavingsLabel: String, earningLabel: String, kwhUnit: String): List<Pair<String, String>> {
    val metrics = state.summaryMetrics
    // findNonTotalSummaryMetric keeps "total_ac_charge_energy" from being taken as the current
    // value just because it contains "ac_charge_energy".
    if (state.kind == EnergyDetailKind.AcInput) {
        val rows = listOfNotNull(findNonTotalSummaryMetric(metrics, "ac_charge_energy")?.let { metric ->
            metric.label to ensureKwhUnit(placeholderText, kwhUnit, metric.value)
        }, findSummaryMetric(metrics, "total_ac_charge_energy")?.let { metric ->
            metric.label to ensureKwhUnit(placeholderText, kwhUnit, metric.value)
        })
        if (rows.isNotEmpty()) return rows
    }
    if (state.kind == EnergyDetailKind.DcOutput) {
        val rows = listOfNotNull(findNonTotalSummaryMetric(metrics, "dc_output_energy")?.let { metric ->
            metric.label to ensureKwhUnit(placeholderText, kwhUnit, metric.value)
        }, findSummaryMetric(metrics, "total_dc_output_energy")?.let { metric ->
            metric.label to ensureKwhUnit(placeholderText, kwhUnit, metric.value)
        })
        if (rows.isNotEmpty()) return rows
    }
    if (state.kind == EnergyDetailKind.AcOutput) {
        val rows = listOfNotNull(findNonTotalSummaryMetric(metrics, "ac_output_energy")?.let { metric ->
            metric.label to ensureKwhUnit(placeholderText, kwhUnit, metric.value)
        },
            findSummaryMetric(metrics, "total_ac_output_energy")?.let { metric ->
                metric.label to ensureKwhUnit(placeholderText, kwhUnit, metric.value)
            })
        if (rows.isNotEmpty()) return rows
    }
    // PV/DC input returns up to four rows: current generation, total generation, CO2 and earnings.
    // Each row is present only when its metric is found.
    if (state.kind == EnergyDetailKind.PvDcInput) {
        val currentMetric = findSummaryMetric(metrics,
            "solar_panel_power_generation", "generate_total_energy", "pv_generation_energy", "solar_generation_energy")
        // The current metric is excluded before searching for the total. For example,
        // "generate_total_energy" matches the current patterns and also contains "total_energy";
        // without the exclusion it would fill both rows.
        val totalMetric = findSummaryMetric(metrics.filterNot { currentMetric != null && it.code == currentMetric.code },
            "total_energy", "pv_total_energy", "total_input_energy")
        val co2Metric = findSummaryMetric(metrics, "co2")
        val earningMetric = findSummaryMetric(metrics, "earning", "income", "revenue")
        // The current row keeps the metric's own label, while the total row is always labelled
        // with pvTotalGenerationLabel.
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
    // Generic fallback: four rows are built, but take(2) keeps only the power-on and total rows,
    // and any row whose value is the placeholder is then dropped. The result can therefore be
    // empty.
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
 * Case-insensitive substring match on code or label. Patterns are checked per metric, so the first
 * metric in list order that matches any pattern wins, not the first pattern.
 */
private fun findSummaryMetric(metrics: List<PvDcMetricUiState>, vararg patterns: String): PvDcMetricUiState? = metrics.firstOrNull { metric ->
    patterns.any { pattern ->
        metric.code.contains(pattern,
            ignoreCase = true) || metric.label.contains(pattern, ignoreCase = true)
    }
}
/** Like [findSummaryMetric] for [key], skipping the lifetime "total_<key>" metric that also contains it. */
private fun findNonTotalSummaryMetric(metrics: List<PvDcMetricUiState>, key: String): PvDcMetricUiState? =
    findSummaryMetric(metrics.filterNot { it.code.contains("total_$key", ignoreCase = true) }, key)
/**
 * Returns the placeholder both when no metric matches and when the matched value is blank.
 */
private fun matchSummaryValue(placeholderText: String, metrics: List<PvDcMetricUiState>, vararg patterns: String): String = findSummaryMetric(metrics, *patterns)?.value?.ifBlank {
    placeholderText
}?:placeholderText

/**
 * Forces an energy value to end in the uppercased unit. For example, "3.20 kWh" parses to 3.2 with
 * 2 decimals and becomes "3.20" followed directly by the unit, while the original suffix is
 * discarded.
 */
private fun ensureKwhUnit(placeholder: String, unit: String, raw: String): String {
    // The placeholder passes through unchanged, so the later placeholder filters in
    // buildSummaryRows still recognise it.
    if (raw == placeholder) return raw
    val parsed = parseMetricValue(raw)
    val expectedUnitLabel = unit.uppercase(Locale.ROOT)
    return when {
        // The numeric branch joins number and unit with no space, while the fallback branch adds
        // one. A value like "1,234 kWh" fails to parse because of the comma, so it is kept as-is
        // by the KWH check.
        parsed.number != null -> "${formatMetricNumber(parsed.number, parsed.decimals, parsed.preserveTrailingZero)}$expectedUnitLabel"
        raw.contains("KWH", ignoreCase = true) -> raw
        else -> "$raw $expectedUnitLabel"
    }
}

/**
 * Scales raw chart values into 0..1 by dividing by the largest value.
 */
private fun buildChartSamples(
    state: PvDcDetailUiState,
): List<Float> {
    if (state.chartSamples.isEmpty()) return emptyList()
    // Negative readings are clamped to 0 before scaling.
    val positive = state.chartSamples.map { it.coerceAtLeast(0f) }
    // The divisor is at least 1, so values already at or below 1 are not stretched upward. For
    // example, [-3, 50, 200] becomes [0, 0.25, 1], while [0.2, 0.5] stays unchanged.
    val max = maxOf(positive.maxOrNull() ?: 0f, 1f)
    return positive.map { (it / max).coerceIn(0f, 1f) }
}

/**
 * Collects metrics for the grid from all ports. It removes the kind's headline power code,
 * anything whose code mentions "energy", and blank values, then keeps only the first metric for
 * each code ignoring case.
 */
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
    // The column count depends only on the total count. For example, 3 gives one row of 3, 4 gives
    // a 2×2 grid, 5 gives rows of 3 and 2, and 7 gives 3, 3 and 1.
    if (metrics.isEmpty()) return
    // Adaptive column count based on number of metrics
    val itemsPerRow = when {
        metrics.size <= 2 -> metrics.size  // 1 row
        metrics.size == 4 -> 2             // 2x2 grid
        else -> 3                          // 3 columns otherwise
    }
    // The last chunk can be shorter than itemsPerRow. Its cells still use weight(1f), so a final
    // row of 2 splits the width in halves, not thirds.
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
                // Alignment follows the row's own size: a single item hugs the start, a pair goes
                // to start and end, and larger rows put the middle items centred.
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
                            numberFontSize = 16.sp,
                            unitFontSize = 11.sp,
                            weight = FontWeight.SemiBold,
                            color = pvText.copy(alpha = 0.78f),
                            placeholderText = placeholderText,
                        )
                    }
                }
            }
        }
    }
}

// Helpers that build a smoothed chart path and parse and format numeric metric text.

private fun smoothPath(points: List<Offset>): Path {
    // An empty list gives an empty path, so drawing it paints nothing.
    if (points.isEmpty()) return Path()
    return Path().apply {
        moveTo(points.first().x, points.first().y)
        for (i in 1 until points.size) {
            val previous = points[i - 1]
            val current = points[i]
            // Both control points sit at the horizontal midpoint between the two points.
            val controlX = (previous.x + current.x) / 2f
            // Using the previous y and the current y as control points makes the curve flat at
            // every sample. Each segment also stays within the vertical range of its two end
            // points. For example, (0,100) to (40,20) uses controls (20,100) and (20,20).
            cubicTo(
                controlX,
                previous.y,
                controlX,
                current.y,
                current.x,
                current.y
            )
        }
    }
}

/**
 * Splits text into a leading number and a letter-only unit. For example, "12.50 kWh" gives number
 * 12.5, unit "kWh", 2 decimals and preserveTrailingZero true. Anything else becomes the all-empty
 * result, and AnimatedMetricText then shows the raw text.
 */
private fun parseMetricValue(raw: String): ParsedMetricValue {
    val normalized = raw.trim()
    // Text without a leading number, such as "--" or "N/A", yields no number and an empty unit.
    val numericToken = extractLeadingNumberToken(normalized) ?: return ParsedMetricValue(null, "", 0, false)
    val suffix = normalized.removePrefix(numericToken).trim()
    // The suffix may contain only letters and '%'. So "80%" parses, but "5 m/s" or "1,200 W"
    // return no number because of '/' or ','.
    if (suffix.isNotEmpty() && suffix.any { !it.isLetter() && it != '%' }) {
        return ParsedMetricValue(null, "", 0, false)
    }
    // Decimal places are counted as written, so "3.0" keeps 1 decimal and "7" keeps 0.
    val decimals = if (numericToken.contains('.')) {
        numericToken.substringAfter('.', "").length
    } else {
        0
    }
    return ParsedMetricValue(
        numericToken.toFloatOrNull(),
        suffix,
        decimals,
        decimals > 0
    )
}

/**
 * Skips any leading characters that are not a digit or sign, then reads the number, defaulting to
 * 0. For example, "PV 12.5kW" gives 12.5 and "abc" gives 0.
 */
private fun parseLeadingFloat(raw: String): Float =
    extractLeadingNumberToken(raw.dropWhile { !it.isDigit() && it != '-' && it != '+' })
        ?.toFloatOrNull()
        ?: 0f

/**
 * Zero decimals rounds to an integer, so 12.6 becomes "13". Otherwise the formatter pads to
 * exactly the given decimals, so 12.5 with 2 becomes "12.50".
 */
private fun formatMetricNumber(
    number: Float,
    decimals: Int,
    preserveTrailingZero: Boolean
): String {
    return when {
        decimals <= 0 -> number.roundToInt().toString()
        preserveTrailingZero -> fixedMetricFormatter(decimals).format(number)
        else -> number.toString()
    }
}

/**
 * Returns the longest prefix that is an optional sign, digits, and an optional fraction. For
 * example, "-12.50kW" gives "-12.50", "5." gives "5", and "+" or "kW" give null.
 */
private fun extractLeadingNumberToken(value: String): String? {
    if (value.isBlank()) return null

    var index = 0
    // A sign is consumed here but must be followed by at least one digit, or the check below
    // returns null.
    if (value[index] == '+' || value[index] == '-') index++

    val integerStart = index
    while (index < value.length && value[index].isDigit()) index++
    if (index == integerStart) return null

    // The dot is included only when at least one digit follows it, so a trailing dot is left in
    // the suffix.
    if (index < value.length && value[index] == '.') {
        val fractionalStart = index + 1
        var fractionalEnd = fractionalStart
        while (fractionalEnd < value.length && value[fractionalEnd].isDigit()) {
            fractionalEnd++
        }
        if (fractionalEnd > fractionalStart) {
            return value.substring(0, fractionalEnd)
        }
    }

    return value.substring(0, index)
}

/**
 * Uses US symbols so the decimal separator is always '.', and turns grouping off so 12345.6 is
 * written without separators. A new formatter is built on each call.
 */
private fun fixedMetricFormatter(decimals: Int): DecimalFormat = DecimalFormat().apply {
    decimalFormatSymbols = DecimalFormatSymbols(Locale.US)
    minimumFractionDigits = decimals
    maximumFractionDigits = decimals
    isGroupingUsed = false
}
