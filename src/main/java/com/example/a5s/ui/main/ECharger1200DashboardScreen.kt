/*
 * Draws a charger dashboard in Compose: a header, an input power card, a battery ring with flow
 * connectors and threshold markers, an output power card and a quick-settings card. All device
 * data comes in through ECharger1200DashboardUiState, and user actions go out through callbacks.
 * The composables themselves hold only local UI state: which dialog is open, which setting is
 * being edited, and whether motion may start. The ring's marker layout is computed by plain
 * functions (calculateMarkerPlacements, eCharger1200MarkerOuterDistance and markerLabelY) in the
 * pixel frame of the ring's box. The Canvas draws the marker lines and the Text labels are offset
 * using the same placements, so both must stay in that top-left frame.
 */
package com.example.a5s.ui.main

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex

import com.example.a5s.R
import com.example.a5s.ui.theme.FiveSTheme

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Accent for the input side. The input card, the upper connector, the progress arc while Charging
 * and Charging markers all use it.
 */
private val EChargerGreen = Color(0xFF43CF7C)
/**
 * Accent for the output side and Discharging. The progress arc also uses it, faded, for Protection
 * and Idle.
 */
private val EChargerOrange = Color(0xFFFF9F24)
/**
 * Corner radius shared by both power cards and the quick-settings card, so the stacked cards
 * match.
 */
private val EChargerCardRadius = 18.dp

/**
 * Stateless apart from two local flags: whether motion may start and whether the output info
 * dialog is open. Codes listed in pendingCodes make the matching quick-setting rows
 * non-interactive.
 */
@Composable
fun ECharger1200DashboardScreen(
    state: ECharger1200DashboardUiState,
    showHeaderRefreshProgress: Boolean,
    headerRefreshProgress: Float,
    onBack: () -> Unit,
    onOpenSettings: () -> Unit,
    onToggleDcOutput: (Boolean) -> Unit,
    onValueSetting: (String, Any) -> Unit,
    pendingCodes: Set<String> = emptySet(),
    dcOutputLoading: Boolean = false,
    entryRevealProgress: Float = 1f,
    modifier: Modifier = Modifier
) {
    // Each section derives its own progress from the same entryRevealProgress. The bounds move
    // later for sections lower on the screen, and neighbouring ranges overlap; for example, input
    // starts at 0.10 while the header runs until 0.26.
    val headerEntryProgress = entryRevealProgress.staggeredProgress(0f, 0.26f)
    val inputEntryProgress = entryRevealProgress.staggeredProgress(0.10f, 0.45f)
    val batteryEntryProgress = entryRevealProgress.staggeredProgress(0.24f, 0.72f)
    val outputEntryProgress = entryRevealProgress.staggeredProgress(0.46f, 0.86f)
    val settingsEntryProgress = entryRevealProgress.staggeredProgress(0.62f, 1f)
    // Stays false until two frames have passed. The battery ring only animates its connectors once
    // this is true.
    val motionReady = remember { mutableStateOf(false) }
    // Opened only by the output card's info button, which exists only while
    // state.showOutputPowerWarning is true.
    val showDcInfoDialog = remember { mutableStateOf(false) }
    if (showDcInfoDialog.value) {
        SettingsInfoDialog(
            title = stringResource(R.string.echarger_card_dc_output),
            message = stringResource(R.string.echarger_output_power_warning_message),
            onDismiss = { showDcInfoDialog.value = false }
        )
    }
    // Keyed on Unit, so this runs once per entry into composition. The flag is set false, two
    // frame callbacks are awaited, and only then is connector motion allowed.
    LaunchedEffect(Unit) {
        motionReady.value = false
        withFrameNanos {}
        withFrameNanos {}
        motionReady.value = true
    }
    // The modifiers after verticalScroll apply to the scrolled content. The navigation-bar inset
    // therefore becomes part of the scrollable height, so the last card can scroll clear of the
    // bar.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(DashboardColors.bg)
            .verticalScroll(rememberScrollState())
            .navigationBarsPadding()
            .padding(horizontal = 15.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(modifier = Modifier.height(8.dp))
        // The negative y offset moves the header up visually without changing the space it takes
        // in the column.
        DashboardHeader(
            title = state.title,
            showWifiStatus = state.showWifiStatus,
            wifiConnected = state.wifiConnected,
            showBleStatus = state.showBleStatus,
            bleConnected = state.bleConnected,
            showRefreshProgress = showHeaderRefreshProgress,
            refreshProgress = headerRefreshProgress,
            onBack = onBack,
            onOpenSettings = onOpenSettings,
            modifier = revealModifier(headerEntryProgress, 18.dp)
                .offset(y = (-7).dp)
                .padding(horizontal = 3.dp)
        )
        Spacer(modifier = Modifier.height(8.dp))
        // The input card passes onInfoClick as null, so it never shows a help button.
        EChargerPowerCard(
            title = stringResource(R.string.echarger_card_dc_pv_input),
            metrics = state.input,
            accent = EChargerGreen,
            onInfoClick = null,
            modifier = revealModifier(inputEntryProgress, 18.dp)
                .zIndex(1f)
        )
        // The ring has zIndex 0 and the cards on either side have 1. The connectors draw 18dp
        // beyond the ring's canvas at the top and bottom, and the cards paint over those
        // overhanging ends.
        EChargerBatteryRing(
            state = state,
            animateMotion = motionReady.value,
            modifier = Modifier
                .fillMaxWidth()
                .height(248.dp)
                .zIndex(0f)
                .then(revealModifier(batteryEntryProgress, 18.dp))
        )
        // A help button appears only when a warning applies. Tapping it raises the flag that shows
        // the dialog above.
        EChargerPowerCard(
            title = stringResource(R.string.echarger_card_dc_output),
            metrics = state.output,
            accent = EChargerOrange,
            onInfoClick = if (state.showOutputPowerWarning) {
                { showDcInfoDialog.value = true }
            } else {
                null
            },
            modifier = revealModifier(outputEntryProgress, 18.dp)
                .zIndex(1f)
        )
        Spacer(modifier = Modifier.height(14.dp))
        // Pending codes and the DC loading flag are passed straight through. This card decides per
        // row what they disable.
        EChargerQuickSettingsCard(
            items = state.quickSettings,
            pendingCodes = pendingCodes,
            dcOutputLoading = dcOutputLoading,
            onToggleDcOutput = onToggleDcOutput,
            onValueSetting = onValueSetting,
            modifier = revealModifier(settingsEntryProgress, 18.dp)
        )
        Spacer(modifier = Modifier.height(24.dp))
    }
}

/**
 * Draws the battery ring, its progress arc, two vertical connectors and up to two marker lines on
 * one Canvas. It then lays the centre text and the marker labels over the Canvas in the same box.
 */
@Composable
private fun EChargerBatteryRing(
    state: ECharger1200DashboardUiState,
    animateMotion: Boolean,
    modifier: Modifier = Modifier
) {
    val colors = FiveSTheme.colors
    val density = LocalDensity.current
    val ringTrackColor = DashboardColors.card
    // Used only for the progress arc. Markers use markerColor, which keeps Protection and Idle at
    // full orange.
    val statusColor = when (state.batteryStatus) {
        ECharger1200BatteryStatus.Charging -> EChargerGreen
        ECharger1200BatteryStatus.Discharging -> EChargerOrange
        ECharger1200BatteryStatus.Protection -> EChargerOrange.copy(alpha = 0.52f)
        ECharger1200BatteryStatus.Idle -> EChargerOrange.copy(alpha = 0.36f)
    }
    // The phase runs linearly from 0 to 1 every 1450 ms and then restarts. Both connectors read
    // the same phase, so their heads move in step.
    val transition = rememberInfiniteTransition(label = "echarger_ring_connector_flow")
    val flowPhase = transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(animation = tween(durationMillis = 1450, easing = LinearEasing)),
        label = "echarger_ring_connector_phase"
    )
    // Yields zero, one or two markers, with the charge cutoff first. calculateMarkerPlacements
    // uses this index order when it spreads a crowded pair.
    val markers = listOfNotNull(state.chargeCutoffMarker, state.dischargeStartMarker)
    BoxWithConstraints(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // The 156dp ring diameter is also the size of the centre text column, so the text stays
        // inside the ring.
        val ringSize = 156.dp
        val markerWidth = 86.dp
        val markerHeight = 40.dp
        // The Canvas fills this box, so these constraint sizes equal the Canvas size. That is why
        // placements computed here line up with what the Canvas draws.
        val canvasWidthPx = with(density) { maxWidth.toPx() }
        val canvasHeightPx = with(density) { maxHeight.toPx() }
        val ringRadiusPx = with(density) { ringSize.toPx() } / 2f
        val markerWidthPx = with(density) { markerWidth.toPx() }
        val markerHeightPx = with(density) { markerHeight.toPx() }
        val outerBasePx = with(density) { 34.dp.toPx() }
        val outerStepPx = with(density) { 18.dp.toPx() }
        val edgeSafeMarginPx = with(density) { 14.dp.toPx() }
        val labelGapPx = with(density) { 6.dp.toPx() }
        // Placements are recomputed only when a key changes. A density change still triggers this,
        // because ringRadiusPx changes with it.
        val markerPlacements = remember(
            canvasWidthPx,
            canvasHeightPx,
            ringRadiusPx,
            markers
        ) {
            calculateMarkerPlacements(
                markers = markers,
                widthPx = canvasWidthPx,
                heightPx = canvasHeightPx,
                radiusPx = ringRadiusPx,
                labelWidthPx = markerWidthPx,
                labelHeightPx = markerHeightPx,
                outerBasePx = outerBasePx,
                outerStepPx = outerStepPx,
                edgeSafeMarginPx = edgeSafeMarginPx,
                labelGapPx = labelGapPx
            )
        }
        Canvas(modifier = Modifier.fillMaxSize()) {
            // This is the same centre calculateMarkerPlacements derives from the width and height,
            // so lines and labels agree.
            val center = Offset(size.width / 2f, size.height / 2f)
            val strokeWidth = 8.dp.toPx()
            val trackStrokeWidth = 13.dp.toPx()
            val progressStrokeWidth = 5.dp.toPx()
            // The connectors extend this far past the top and bottom of the Canvas; the cards
            // stacked above and below cover that part.
            val connectorOverflow = 18.dp.toPx()
            val connectorLineWidth = 1.5.dp.toPx()
            // For example, with a 248dp height and a 78dp radius, the centre is at 124dp and
            // ringTop at 46dp. The input connector then runs from -18dp to 47.5dp, slightly into
            // the ring track.
            val ringTop = center.y - ringRadiusPx
            val ringBottom = center.y + ringRadiusPx
            // The connectors are drawn before the ring track, so the wide track paints over their
            // inner ends.
            drawVerticalEChargerFlow(
                centerX = center.x,
                startY = -connectorOverflow,
                endY = ringTop + connectorLineWidth,
                active = state.inputFlowActive && animateMotion,
                flowColor = EChargerGreen,
                trackColor = colors.elevatedSurface,
                flowPhase = flowPhase.value
            )
            drawVerticalEChargerFlow(
                centerX = center.x,
                startY = ringBottom - connectorLineWidth,
                endY = size.height + connectorOverflow,
                active = state.outputFlowActive && animateMotion,
                flowColor = EChargerOrange,
                trackColor = colors.elevatedSurface,
                flowPhase = flowPhase.value
            )
            // Full 360° track. It is 13dp wide, against a 5dp progress stroke, so the progress arc
            // sits inside it.
            drawArc(
                color = ringTrackColor,
                startAngle = -90f,
                sweepAngle = 360f,
                useCenter = false,
                topLeft = Offset(center.x - ringRadiusPx, center.y - ringRadiusPx),
                size = Size(ringRadiusPx * 2f, ringRadiusPx * 2f),
                style = Stroke(width = trackStrokeWidth, cap = StrokeCap.Round)
            )
            // The arc is skipped when progress is unavailable or zero. It starts at 12 o'clock and
            // sweeps clockwise: progress 0.25 gives 90°, ending at 3 o'clock, and values above 1
            // are clamped to a full circle.
            if (state.batteryProgressAvailable && state.batteryProgress > 0f) {
                drawArc(
                    color = statusColor,
                    startAngle = -90f,
                    sweepAngle = 360f * state.batteryProgress.coerceIn(0f, 1f),
                    useCenter = false,
                    topLeft = Offset(center.x - ringRadiusPx, center.y - ringRadiusPx),
                    size = Size(ringRadiusPx * 2f, ringRadiusPx * 2f),
                    style = Stroke(width = progressStrokeWidth, cap = StrokeCap.Round)
                )
            }
            // Each marker gets two segments: a radial one from the ring's centre line out to the
            // elbow, then a horizontal one from the elbow to the canvas edge.
            markerPlacements.forEach { placement ->
                val markerColor = markerColor(placement.marker)
                drawLine(
                    color = markerColor.copy(alpha = 0.92f),
                    start = placement.start,
                    end = placement.elbow,
                    strokeWidth = 2.dp.toPx(),
                    cap = StrokeCap.Round
                )
                drawLine(
                    color = markerColor.copy(alpha = 0.92f),
                    start = placement.elbow,
                    end = placement.end,
                    strokeWidth = 2.dp.toPx(),
                    cap = StrokeCap.Round
                )
            }
        }
        // Centred over the ring and sized to its diameter, so the label and voltage sit inside the
        // circle.
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .size(ringSize),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.device_statistics_metric_battery),
                color = DashboardColors.textSecondary,
                style = MaterialTheme.typography.bodyMedium.copy(
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium
                )
            )
            Spacer(modifier = Modifier.height(5.dp))
            Text(
                text = state.hostVoltageText,
                color = DashboardColors.textPrimary,
                style = MaterialTheme.typography.titleLarge.copy(
                    fontSize = 24.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 0.sp
                )
            )
        }
        // Labels are positioned in pixels relative to the box's top-left, which is why the box
        // uses TopStart alignment. The offset lambda reads the placement at layout time.
        markerPlacements.forEach { placement ->
            EChargerMarkerLabel(
                marker = placement.marker,
                alignEnd = placement.sideRight,
                modifier = Modifier
                    .width(markerWidth)
                    .height(markerHeight)
                    .offset {
                        IntOffset(
                            x = placement.labelX.roundToInt(),
                            y = placement.labelY.roundToInt()
                        )
                    }
            )
        }
    }
}

/**
 * A fixed 108dp card with three parts: a title row with the power value, a divider, and three
 * metrics splitting the remaining height.
 */
@Composable
private fun EChargerPowerCard(
    title: String,
    metrics: ECharger1200MetricUiState,
    accent: Color,
    onInfoClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    Card(
        modifier = modifier
            .fillMaxWidth()
            .height(108.dp),
        shape = RoundedCornerShape(EChargerCardRadius),
        colors = CardDefaults.cardColors(
            containerColor = DashboardColors.card
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 0.dp
        )
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 24.dp, top = 16.dp, end = 24.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // This weighted inner row holds the title and the optional help button. Because of
                // the weight, the unweighted power text is measured first and keeps its full
                // width, while the title ellipsizes.
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = title,
                        modifier = Modifier.weight(1f),
                        color = accent,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.titleMedium.copy(
                            fontSize = 18.sp,
                            fontWeight = FontWeight.SemiBold,
                            letterSpacing = 0.sp
                        )
                    )
                    if (onInfoClick != null) {
                        Spacer(modifier = Modifier.width(6.dp))
                        HelpInfoButton(onClick = onInfoClick)
                    }
                }
                Spacer(modifier = Modifier.width(16.dp))
                // Has no weight, so it is never truncated. Only the title gives up space on narrow
                // screens.
                Text(
                    text = metrics.powerText,
                    color = accent,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleMedium.copy(
                        fontSize = 21.sp,
                        fontWeight = FontWeight.SemiBold,
                        letterSpacing = 0.sp
                    ),
                    textAlign = TextAlign.End
                )
            }
            Spacer(modifier = Modifier.height(13.dp))
            HorizontalDivider(
                modifier = Modifier.padding(horizontal = 24.dp),
                thickness = 1.dp,
                color = DashboardColors.line.copy(alpha = 0.44f)
            )
            // The weight takes all card height below the divider, and the metrics row is centred
            // vertically in it.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(horizontal = 24.dp),
                contentAlignment = Alignment.Center
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The three metrics each take an equal third of the width. They are aligned
                    // start, centre and end, so they line up with the card edges and its middle.
                    MetricText(metrics.voltageText, TextAlign.Start, Modifier.weight(1f))
                    MetricText(metrics.currentText, TextAlign.Center, Modifier.weight(1f))
                    MetricText(metrics.temperatureText, TextAlign.End, Modifier.weight(1f))
                }
            }
        }
    }
}

@Composable
private fun MetricText(
    text: String,
    align: TextAlign,
    modifier: Modifier = Modifier
) {
    // Turning off font padding and fixing the line height keeps the single line tightly centred in
    // the short metric area.
    Text(
        text = text,
        modifier = modifier,
        color = DashboardColors.textSecondary,
        textAlign = align,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        style = MaterialTheme.typography.bodyMedium.copy(
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            letterSpacing = 0.sp,
            lineHeight = 16.sp,
            platformStyle = PlatformTextStyle(includeFontPadding = false)
        )
    )
}

/**
 * Two lines: the marker label and its value. Labels placed on the right side are end-aligned, so
 * the text hugs the canvas edge where the marker line ends.
 */
@Composable
private fun EChargerMarkerLabel(
    marker: ECharger1200MarkerUiState,
    alignEnd: Boolean,
    modifier: Modifier = Modifier
) {
    val color = markerColor(marker)
    Text(
        text = "${marker.label}\n${marker.valueText}",
        modifier = modifier,
        color = color,
        textAlign = if (alignEnd) TextAlign.End else TextAlign.Start,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
        style = MaterialTheme.typography.bodySmall.copy(
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.sp,
            lineHeight = 15.sp
        )
    )
}

/**
 * Renders the settings rows and at most one editor dialog, chosen by the editor type of the value
 * item last tapped. Confirming an edit sends the item's code and raw value to onValueSetting and
 * closes the dialog.
 */
@Composable
private fun EChargerQuickSettingsCard(
    items: List<SettingsItem>,
    pendingCodes: Set<String>,
    dcOutputLoading: Boolean,
    onToggleDcOutput: (Boolean) -> Unit,
    onValueSetting: (String, Any) -> Unit,
    modifier: Modifier = Modifier
) {
    // Holds the tapped item as it was at tap time. The dialog reads its rawValue from this
    // snapshot, not from a newer entry in items.
    val selectedValue = remember { mutableStateOf<SettingsItem.Value?>(null) }
    val showStartVoltageInfoDialog = remember { mutableStateOf(false) }
    if (showStartVoltageInfoDialog.value) {
        SettingsInfoDialog(
            title = stringResource(R.string.echarger_start_voltage_info_title),
            message = stringResource(R.string.echarger_start_voltage_info_message),
            onDismiss = { showStartVoltageInfoDialog.value = false }
        )
    }
    // For an item whose code is null, every dialog still closes on confirm but sends nothing.
    selectedValue.value?.let { item ->
        when (val editor = item.editor) {
            is SettingEditor.Options -> SettingOptionsDialog(
                title = item.label,
                options = editor.options,
                selected = item.rawValue,
                onDismiss = { selectedValue.value = null },
                onSelect = { option ->
                    val code = item.code
                    if (code != null) {
                        onValueSetting(code, option.value)
                    }
                    selectedValue.value = null
                }
            )
            is SettingEditor.Slider -> SliderSettingDialog(
                title = item.label,
                config = editor.config,
                value = item.rawValue,
                onDismiss = { selectedValue.value = null },
                onConfirm = { raw, _ ->
                    val code = item.code
                    if (code != null) {
                        onValueSetting(code, raw)
                    }
                    selectedValue.value = null
                }
            )
            is SettingEditor.TextInput -> TextInputSettingDialog(
                title = item.label,
                config = editor.config,
                value = item.rawValue,
                onDismiss = { selectedValue.value = null },
                onConfirm = { raw, _ ->
                    val code = item.code
                    if (code != null) {
                        onValueSetting(code, raw)
                    }
                    selectedValue.value = null
                }
            )
            // An item with no editor opens no dialog. Such rows are also built with enabled set to
            // false below, so their clicks do nothing.
            SettingEditor.None -> Unit
        }
    }
    Card(
        modifier = modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = DashboardColors.card
        ),
        shape = RoundedCornerShape(EChargerCardRadius),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 0.dp
        )
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Dividers go between rows only; the check against lastIndex leaves none after the
            // final row.
            items.forEachIndexed { index, item ->
                when (item) {
                    is SettingsItem.Toggle -> EChargerToggleRow(
                        item = item,
                        loading = dcOutputLoading,
                        enabled = item.code?.let { it !in pendingCodes } ?: true,
                        onToggle = onToggleDcOutput
                    )
                    is SettingsItem.Value -> {
                        // A value row is tappable only if it has an editor and its code is not
                        // pending. A null code counts as not pending.
                        val enabled = item.editor != SettingEditor.None && (
                            item.code?.let { it !in pendingCodes } ?: true
                        )
                        EChargerValueRow(
                            item = item,
                            enabled = enabled,
                            onInfoClick = if (isECharger1200StartVoltageSettingCode(item.code)) {
                                { showStartVoltageInfoDialog.value = true }
                            } else {
                                null
                            },
                            onClick = { selectedValue.value = item }
                        )
                    }
                }
                if (index != items.lastIndex) {
                    HorizontalDivider(
                        modifier = Modifier.padding(horizontal = 24.dp),
                        color = DashboardColors.line.copy(alpha = 0.42f)
                    )
                }
            }
        }
    }
}

@Composable
private fun EChargerToggleRow(
    item: SettingsItem.Toggle,
    loading: Boolean,
    enabled: Boolean,
    onToggle: (Boolean) -> Unit
) {
    // The nullable equals extension returns false for a null code, so a toggle without a code gets
    // the normal styling.
    val isDcSwitch = item.code.equals("dc_switch_hm", ignoreCase = true)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(62.dp)
            .padding(horizontal = 24.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = item.label,
            modifier = Modifier.weight(1f),
            color = if (isDcSwitch) EChargerOrange else DashboardColors.textPrimary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyLarge.copy(
                fontSize = if (isDcSwitch) 18.sp else 16.sp,
                fontWeight = if (isDcSwitch) FontWeight.SemiBold else FontWeight.Normal,
                letterSpacing = 0.sp
            )
        )
        FigmaToggle(
            checked = item.checked,
            loading = loading,
            enabled = enabled,
            onCheckedChange = onToggle
        )
    }
}

@Composable
private fun EChargerValueRow(
    item: SettingsItem.Value,
    enabled: Boolean,
    onClick: () -> Unit,
    onInfoClick: (() -> Unit)? = null
) {
    // A new interaction source is created whenever the code or enabled changes. The same source is
    // shared by pressFeedback and clickable, so the press feedback follows this row's clicks while
    // the default ripple is turned off.
    val interactionSource = remember(item.code, enabled) { MutableInteractionSource() }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(62.dp)
            .pressFeedback(interactionSource)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                onClick = onClick
            )
            .padding(horizontal = 24.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = item.label,
                modifier = Modifier.weight(1f),
                color = if (enabled) DashboardColors.textPrimary else DashboardColors.textSecondary,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyLarge.copy(
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    letterSpacing = 0.sp,
                    lineHeight = 20.sp
                )
            )
            if (onInfoClick != null) {
                Spacer(modifier = Modifier.width(6.dp))
                HelpInfoButton(onClick = onInfoClick)
            }
        }
        Spacer(modifier = Modifier.width(12.dp))
        // A fixed 88dp width keeps the values right-aligned in one column across rows; longer
        // values are ellipsized.
        Text(
            text = item.displayValue,
            modifier = Modifier.width(88.dp),
            color = if (enabled) DashboardColors.textPrimary else DashboardColors.textSecondary,
            textAlign = TextAlign.End,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyLarge.copy(
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
                letterSpacing = 0.sp
            )
        )
        // When the row is disabled, the chevron is dimmed to 0.32 alpha, matching the greyed label
        // and value.
        Icon(
            imageVector = Icons.Outlined.ChevronRight,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = if (enabled) {
                DashboardColors.textSecondary
            } else {
                DashboardColors.textSecondary.copy(alpha = 0.32f)
            }
        )
    }
}

/**
 * Always draws a grey track between startY and endY. When active, it also draws a faint
 * full-length tint, a halo at the moving head and a fading trail of 16 dots behind it. The head
 * moves from startY toward endY as flowPhase goes from 0 to 1.
 */
private fun DrawScope.drawVerticalEChargerFlow(
    centerX: Float,
    startY: Float,
    endY: Float,
    active: Boolean,
    flowColor: Color,
    trackColor: Color,
    flowPhase: Float
) {
    // A zero or inverted span draws nothing.
    if (endY <= startY) return
    val trackWidth = 8.dp.toPx()
    val flowWidth = 7.2.dp.toPx()
    val flowRadius = 2.55.dp.toPx()
    // The trail is capped at 72% of the span, so a 20px connector gets a 14.4px trail instead of
    // 24dp.
    val flowLength = 24.dp.toPx().coerceAtMost((endY - startY) * 0.72f)
    drawLine(
        color = trackColor,
        start = Offset(centerX, startY),
        end = Offset(centerX, endY),
        strokeWidth = trackWidth,
        cap = StrokeCap.Round
    )
    if (!active) return
    drawLine(
        color = flowColor.copy(alpha = 0.05f),
        start = Offset(centerX, startY),
        end = Offset(centerX, endY),
        strokeWidth = flowWidth,
        cap = StrokeCap.Round
    )
    val span = endY - startY
    // For example, a span from -18 to 47.5 at phase 0.5 puts the head at 14.75 in the same units.
    val headY = startY + span * flowPhase.coerceIn(0f, 1f)
    drawCircle(
        color = flowColor.copy(alpha = 0.12f),
        radius = flowRadius * 2.4f,
        center = Offset(centerX, headY)
    )
    // Fading trail of dots behind the moving head
    val sampleCount = 16
    for (i in 0 until sampleCount) {
        // The sample runs from 0 at the head to 1 at the tail in 15 equal steps. The clamp stacks
        // dots at startY rather than drawing them above the connector while the head is near its
        // start.
        val sample = i / (sampleCount - 1f)
        val y = (headY - flowLength * sample).coerceIn(startY, endY)
        val inv = (1f - sample)
        // Alpha falls from 0.54 at the head to 0.06 at the tail. Around the middle, where inv is
        // about 0.53, it is about 0.195. The dot radius shrinks from the full flowRadius to 0.62
        // of it.
        drawCircle(
            color = flowColor.copy(alpha = (0.48f * inv * inv + 0.06f).coerceIn(0.06f, 0.54f)),
            radius = flowRadius * (0.62f + inv * 0.38f),
            center = Offset(centerX, y)
        )
    }
}

/**
 * Works purely in pixel coordinates of the ring box. It maps each marker's progress to an angle on
 * the ring, then places an elbow, a horizontal end point and a label position on one side.
 */
private fun calculateMarkerPlacements(
    markers: List<ECharger1200MarkerUiState>,
    widthPx: Float,
    heightPx: Float,
    radiusPx: Float,
    labelWidthPx: Float,
    labelHeightPx: Float,
    outerBasePx: Float,
    outerStepPx: Float,
    edgeSafeMarginPx: Float,
    labelGapPx: Float
): List<MarkerPlacement> {
    // With no markers, nothing is drawn and no labels are created.
    if (markers.isEmpty()) return emptyList()
    val center = Offset(widthPx / 2f, heightPx / 2f)
    // A pair counts as crowded when the two progress values are less than 0.12 apart (43.2°), for
    // example 0.80 and 0.85.
    val crowdedPair = markers.size == 2 && abs(markers[0].progress - markers[1].progress) < 0.12f
    val placements = markers.mapIndexed { index, marker ->
        val angleRadians = (marker.progress.coerceIn(0f, 1f) * 360.0 - 90.0) * PI / 180.0
        val cosValue = cos(angleRadians).toFloat()
        val sinValue = sin(angleRadians).toFloat()
        // Two markers close together on the ring get different elbow distances
        val crowdingOffset = if (crowdedPair) (if (index == 0) -outerStepPx * 0.45f else outerStepPx * 0.75f) else 0f
        // With an 18dp step and a 34dp base, a crowded pair requests about 25.9dp for index 0 and
        // 47.5dp for index 1, before the edge clamp.
        val safeOuterDistance = eCharger1200MarkerOuterDistance(
            requestedOuter = (outerBasePx + crowdingOffset).coerceAtLeast(0f),
            unitY = sinValue,
            centerY = center.y,
            heightPx = heightPx,
            radiusPx = radiusPx,
            edgeSafeMarginPx = edgeSafeMarginPx
        )
        // The start point lies on the ring's radius, at the centre line of the track stroke.
        val start = Offset(
            x = center.x + cosValue * radiusPx,
            y = center.y + sinValue * radiusPx
        )
        val maxLabelX = (widthPx - labelWidthPx).coerceAtLeast(0f)
        // A marker goes right when its start point is more than 12% of the radius right of centre.
        // Points near the top or bottom therefore go left, unless the accent forces the right
        // side.
        val sideRight = eCharger1200MarkerUsesRightSide(
            accent = marker.accent,
            naturalSideRight = start.x > center.x + radiusPx * 0.12f
        )
        // The elbow sits on the same radial line as the start, farther out, so the first segment
        // points straight away from the centre.
        val elbowDistance = radiusPx + safeOuterDistance
        val elbow = Offset(
            x = center.x + cosValue * elbowDistance,
            y = center.y + sinValue * elbowDistance
        )
        // Labels hug the left or right canvas edge, and the horizontal segment ends at that same
        // edge.
        val labelX = if (sideRight) maxLabelX else 0f
        val endXRaw = if (sideRight) widthPx else 0f
        val labelTopRaw = markerLabelY(
            lineY = elbow.y,
            centerY = center.y,
            heightPx = heightPx,
            labelHeightPx = labelHeightPx,
            gap = labelGapPx
        )
        MarkerPlacement(
            marker = marker,
            start = start,
            elbow = elbow,
            end = Offset(endXRaw, elbow.y.coerceIn(0f, heightPx)),
            labelX = labelX,
            labelY = labelTopRaw,
            sideRight = sideRight
        )
    }.toMutableList()
    // Labels on the same side that overlap are pushed apart vertically
    if (placements.size == 2 && placements[0].sideRight == placements[1].sideRight) {
        // The names left and right here mean only the first and second placements; both are on the
        // same side.
        val left = placements[0]
        val right = placements[1]
        // Overlapping labels are pushed apart until the gap is labelHeight plus 6. For example,
        // with a 40px label at 100 and 120, the difference is 20, below 44, so delta is 13 and the
        // labels move to 87 and 133. Clamping at the canvas edges can leave them closer.
        if (abs(left.labelY - right.labelY) < labelHeightPx + 4f) {
            val delta = (labelHeightPx + 6f - abs(left.labelY - right.labelY)) / 2f
            placements[0] = left.copy(labelY = (left.labelY - delta).coerceIn(0f, heightPx - labelHeightPx))
            placements[1] = right.copy(labelY = (right.labelY + delta).coerceIn(0f, heightPx - labelHeightPx))
        }
    }
    return placements
}

/**
 * Markers with a Discharging accent are always labelled on the right; all others follow the
 * geometric side.
 */
fun eCharger1200MarkerUsesRightSide(
    accent: ECharger1200BatteryStatus,
    naturalSideRight: Boolean
): Boolean {
    return if (accent == ECharger1200BatteryStatus.Discharging) true else naturalSideRight
}

/**
 * Limits how far the elbow may sit beyond the ring, so that it stays edgeSafeMarginPx inside the
 * top or bottom edge. Near-horizontal directions (|unitY| ≤ 0.05) have no limit.
 */
fun eCharger1200MarkerOuterDistance(
    requestedOuter: Float,
    unitY: Float,
    centerY: Float,
    heightPx: Float,
    radiusPx: Float,
    edgeSafeMarginPx: Float
): Float {
    // For example, with centre 124, radius 78, margin 14 and unitY -1 (straight up), the limit is
    // 110 - 78 = 32, so a request of 34 becomes 32. At unitY -0.5, the limit is 142 and 34 passes
    // unchanged. A ring already near the edge clamps to 0.
    val maxOuter = when {
        unitY < -0.05f -> ((centerY - edgeSafeMarginPx) / -unitY - radiusPx).coerceAtLeast(0f)
        unitY > 0.05f -> ((heightPx - centerY - edgeSafeMarginPx) / unitY - radiusPx).coerceAtLeast(0f)
        else -> Float.MAX_VALUE
    }
    return requestedOuter.coerceIn(0f, maxOuter)
}

/**
 * Puts the label on the side of the line facing the ring's horizontal centre line. A line above
 * centre gets the label just below it, and a line at or below centre gets the label just above it.
 */
private fun markerLabelY(
    lineY: Float,
    centerY: Float,
    heightPx: Float,
    labelHeightPx: Float,
    gap: Float
): Float {
    // For example, with a gap of 6 and a 40px label, a line at 20 gives a top of 26, and a line at
    // 230 gives 184.
    val unclamped = if (lineY < centerY) {
        lineY + gap
    } else {
        lineY - labelHeightPx - gap
    }
    // The upper bound is floored at 0, so a canvas shorter than the label pins the label to the
    // top.
    return unclamped.coerceIn(0f, (heightPx - labelHeightPx).coerceAtLeast(0f))
}

/**
 * Green for Charging and full orange for every other status. This differs from the ring's status
 * colour, which fades Protection and Idle.
 */
private fun markerColor(marker: ECharger1200MarkerUiState): Color {
    return when (marker.accent) {
        ECharger1200BatteryStatus.Charging -> EChargerGreen
        ECharger1200BatteryStatus.Discharging,
        ECharger1200BatteryStatus.Protection,
        ECharger1200BatteryStatus.Idle -> EChargerOrange
    }
}
