/*
 * Builds a scrollable device dashboard from a single UI state: a header, an energy panel and two
 * output cards with switches. The energy panel stacks a full-size flow canvas, four corner metric
 * nodes and a central battery ring in one 440dp box, all placed in the panel's own coordinates.
 * The flow paths are built once per panel width and density and cached with their PathMeasure and
 * length; the canvas picks a path by corner key. A looping 0..1 phase moves the path markers and
 * pulses the ring halo. Both run only after the screen's two-frame motion gate opens and the
 * matching input, output or charging flag is set.
 */
package com.example.a5s.ui.main

import android.graphics.PathMeasure
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asAndroidPath
import androidx.compose.ui.unit.Density
import androidx.compose.ui.geometry.Size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.a5s.R
import com.example.a5s.ui.theme.FiveSColors
import com.example.a5s.ui.theme.FiveSTheme
import java.util.Locale

@Composable
fun Fd300LfpDashboardScreen(
    state: Fd300LfpDashboardUiState,
    showHeaderRefreshProgress: Boolean,
    headerRefreshProgress: Float,
    onBack: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenDetail: (Fd300LfpDetailAnchor) -> Unit,
    onOpenBatteryDetail: () -> Unit,
    onToggleDcOutput: (Boolean) -> Unit,
    onToggleUsbOutput: (Boolean) -> Unit,
    dcOutputLoading: Boolean = false,
    dcOutputToggleEnabled: Boolean = true,
    usbOutputLoading: Boolean = false,
    usbOutputToggleEnabled: Boolean = true,
    entryRevealProgress: Float = 1f,
    modifier: Modifier = Modifier,
) {
    // Shared motion gate passed down as animateDecorations; while false, every looping phase below
    // returns 0 and the flow markers and ring halo stay still.
    var motionReady by remember { mutableStateOf(false) }

    // Wait two frames after first composition before enabling motion.
    LaunchedEffect(Unit) {
        // Reset first so a relaunched effect starts from the still state before counting frames
        // again.
        motionReady = false
        withFrameNanos { }
        withFrameNanos { }
        motionReady = true
    }

    // Order matters for layering and scrolling: the padding after verticalScroll sits inside the
    // scrolled content, so the 15dp side margins and the navigation-bar inset scroll with it.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(DashboardColors.bg)
            .verticalScroll(rememberScrollState())
            .navigationBarsPadding()
            .padding(horizontal = 15.dp),
    ) {
        Spacer(Modifier.height(8.dp))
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
            modifier = Modifier
                .offset(y = (-7).dp)
                .padding(horizontal = 3.dp),
        )
        Spacer(Modifier.height(6.dp))
        Fd300EnergyPanel(
            state = state,
            onOpenDetail = onOpenDetail,
            onOpenBatteryDetail = onOpenBatteryDetail,
            animateDecorations = motionReady,
            modifier = Modifier.offset(y = (-7).dp),
        )
        // The panel reserves 440dp but its lowest nodes sit near 344dp, so the cards are drawn
        // 73dp higher, into the panel's empty lower band. The column still lays them out after the
        // full 440dp.
        Column(
            modifier = Modifier.offset(y = (-73).dp),
        ) {
            Spacer(Modifier.height(18.dp))
            Fd300OutputCard(
                title = stringResource(R.string.dashboard_dc_output),
                iconRes = R.drawable.ic_fd300_line_dc,
                enabled = state.dcOutputEnabled,
                loading = dcOutputLoading,
                toggleEnabled = dcOutputToggleEnabled,
                onToggle = onToggleDcOutput,
            )
            Spacer(Modifier.height(12.dp))
            Fd300OutputCard(
                title = stringResource(R.string.fd300_usb_output),
                iconRes = R.drawable.ic_fd300_line_usb,
                enabled = state.usbOutputEnabled,
                loading = usbOutputLoading,
                toggleEnabled = usbOutputToggleEnabled,
                onToggle = onToggleUsbOutput,
            )
            Spacer(Modifier.height(20.dp))
        }
    }
}

/**
 * Badge box size used both for the node's touch target and for centring the badge on its anchor.
 */
private val Fd300EnergyBadgeSize = 48.dp
/**
 * Horizontal gap between a badge's edge and its text block on either side, in the two node
 * layouts.
 */
private val Fd300RightEnergyTextGap = 12.dp
/**
 * Vertical anchors are measured from the panel top and shared by the node layouts and the path
 * geometry, so a path starts just under or above its icon. Changing one moves both.
 */
private val Fd300TopAnchorY = 27.dp
private val Fd300BottomAnchorY = 344.dp
private val Fd300BatteryVisualDiameter = 206.dp


@Composable
private fun Fd300EnergyPanel(
    state: Fd300LfpDashboardUiState,
    onOpenDetail: (Fd300LfpDetailAnchor) -> Unit,
    onOpenBatteryDetail: () -> Unit,
    animateDecorations: Boolean,
    modifier: Modifier = Modifier,
) {
    // The fixed 440dp height bounds the max constraints that the full-size node layouts and the
    // canvas receive. The node layouts place their children from those constraints.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .height(440.dp),
    ) {
        val density = LocalDensity.current
        // Keyed on width and density, so the paths and PathMeasures are rebuilt only when the
        // panel is resized or density changes, not on each state update.
        val geometry = remember(maxWidth, density) {
            fd300BuildEnergyFlowGeometry(panelWidth = maxWidth, density = density)
        }
        // These 33dp insets must match the left and right values in fd300BuildEnergyFlowGeometry,
        // or the paths would not line up under the badges.
        val leftAnchorX = 33.dp
        val rightAnchorX = maxWidth - 33.dp

        val topLeftAnchor = Fd300EnergyNodeAnchor(iconCenterX = leftAnchorX, iconCenterY = Fd300TopAnchorY)
        val topRightAnchor = Fd300EnergyNodeAnchor(iconCenterX = rightAnchorX, iconCenterY = Fd300TopAnchorY)
        val bottomLeftAnchor = Fd300EnergyNodeAnchor(iconCenterX = leftAnchorX, iconCenterY = Fd300BottomAnchorY)
        val bottomRightAnchor = Fd300EnergyNodeAnchor(iconCenterX = rightAnchorX, iconCenterY = Fd300BottomAnchorY)

        // The canvas's dc and ac inputs are fed from the PV and USB-in flags, and its outputs from
        // the DC-out and USB-out flags. The canvas is drawn first so the nodes and ring sit on top
        // of it.
        Fd300EnergyFlowCanvas(
            geometry = geometry,
            dcInputActive = state.pvInputActive,
            acInputActive = state.usbInputActive,
            dcOutputActive = state.dcOutputActive,
            acOutputActive = state.usbOutputActive,
            animateFlow = animateDecorations,
            modifier = Modifier.fillMaxSize(),
        )

        Fd300LeftAnchoredMetricNode(
            label = stringResource(R.string.fd300_metric_pv),
            value = state.pvInputText,
            iconRes = R.drawable.ic_fd300_home_pv,
            active = state.pvInputActive,
            kind = Fd300BadgeKind.Input,
            anchor = topLeftAnchor,
            onClick = remember(onOpenDetail) { { onOpenDetail(Fd300LfpDetailAnchor.Pv) } },
        )
        Fd300RightAnchoredMetricNode(
            label = stringResource(R.string.fd300_metric_usb_in),
            value = state.usbInputText,
            badgeRes = R.drawable.ic_fd300_home_usb_in,
            isActive = state.usbInputActive,
            badgeKind = Fd300BadgeKind.Input,
            nodeAnchor = topRightAnchor,
            onClick = remember(onOpenDetail) { { onOpenDetail(Fd300LfpDetailAnchor.UsbIn) } },
        )
        Fd300LeftAnchoredMetricNode(
            label = stringResource(R.string.fd300_metric_dc_out),
            value = state.dcOutputText,
            iconRes = R.drawable.ic_fd300_home_dc_out,
            active = state.dcOutputActive,
            kind = Fd300BadgeKind.Output,
            anchor = bottomLeftAnchor,
            onClick = remember(onOpenDetail) { { onOpenDetail(Fd300LfpDetailAnchor.DcOut) } },
        )
        Fd300RightAnchoredMetricNode(
            label = stringResource(R.string.fd300_metric_usb_out),
            value = state.usbOutputText,
            badgeRes = R.drawable.ic_fd300_home_usb_out,
            isActive = state.usbOutputActive,
            badgeKind = Fd300BadgeKind.Output,
            nodeAnchor = bottomRightAnchor,
            onClick = remember(onOpenDetail) { { onOpenDetail(Fd300LfpDetailAnchor.UsbOut) } },
        )
        // The 200dp box is offset 88dp from the top, so its centre lands at 188dp. That is close
        // to the 185dp ring centre used by the geometry, where the paths end.
        Fd300BatteryCore(
            batteryPercent = state.batteryPercent,
            batteryAvailable = state.batteryAvailable,
            remainTimeText = state.remainTimeText,
            charging = state.ringCharging,
            animateMotion = animateDecorations,
            showChargingIcon = state.showChargingIcon,
            onOpenDetail = onOpenBatteryDetail,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .offset(y = 88.dp),
        )
    }
}

@Composable
private fun Fd300EnergyFlowCanvas(
    geometry: Fd300EnergyFlowGeometry,
    dcInputActive: Boolean,
    acInputActive: Boolean,
    dcOutputActive: Boolean,
    acOutputActive: Boolean,
    animateFlow: Boolean,
    modifier: Modifier = Modifier,
) {
    val colors = FiveSTheme.colors
    val charging = colors.charging
    val outputPower = colors.outputPower
    // A side flows only when motion is enabled and at least one of its two paths is active.
    // Otherwise its paths are drawn with markers frozen at phase 0.
    val inputFlowActive = animateFlow && (dcInputActive || acInputActive)
    val outputFlowActive = animateFlow && (dcOutputActive || acOutputActive)
    // One shared phase drives both sides and runs whenever either side flows, taking 1450ms per
    // lap.
    val flowPhase = fd300RememberLoopingPhase(
        isActive = inputFlowActive || outputFlowActive,
        label = "fd300_energy_flow_phase",
        durationMs = 1450,
    )

    Canvas(
        modifier = modifier,
    ) {
        // Inactive paths are skipped; active ones only move while their side is flowing.
        fun drawFlowPath(
            anchor: Fd300EnergyNodeAnchor,
            active: Boolean,
            flowing: Boolean,
            baseColor: Color,
            flowStrokeWidth: (Float) -> PathFlowStrokeWidth,
        ) {
            // Inactive paths draw nothing at all, not even the faint track.
            if (active) {
                drawMovingFlowPath(
                    path = buildFlowPath(geometry = geometry, anchor = anchor),
                    baseColor = baseColor,
                    flowStrokeWidth = flowStrokeWidth,
                    phase = if (flowing) flowPhase else 0f,
                )
            }
        }

        // Each lambda maps a position factor from 1 to 3 to body and marker widths in dp. The left
        // paths are slightly thicker, for example body 6.4dp at factor 1 against 5.8dp on the
        // right.
        drawFlowPath(topLeftAnchorForFd300(geometry), dcInputActive, inputFlowActive, charging) { distance: Float ->
            PathFlowStrokeWidth(body = 5f + 1.4f * distance, marker = 3.1f + 0.48f * distance)
        }
        drawFlowPath(topRightAnchorForFd300(geometry), acInputActive, inputFlowActive, charging) { distance: Float ->
            PathFlowStrokeWidth(body = 4.6f + 1.2f * distance, marker = 2.8f + 0.44f * distance)
        }
        drawFlowPath(bottomLeftAnchorForFd300(geometry), dcOutputActive, outputFlowActive, outputPower) { distance: Float ->
            PathFlowStrokeWidth(body = 5f + 1.4f * distance, marker = 3.1f + 0.48f * distance)
        }
        drawFlowPath(bottomRightAnchorForFd300(geometry), acOutputActive, outputFlowActive, outputPower) { distance: Float ->
            PathFlowStrokeWidth(body = 4.6f + 1.2f * distance, marker = 2.8f + 0.44f * distance)
        }
    }
}

// Draws the energy-flow canvas: four corner paths as a base track, then the moving dots on the active ones.
private fun DrawScope.drawFd300EnergyFlow(
    colors: FiveSColors,
    geometry: Fd300EnergyFlowGeometry,
    topLeftFlow: Boolean,
    topActive: Boolean,
    topFlowColor: Color,
    topRightFlow: Boolean,
    bottomLeftFlow: Boolean,
    bottomActive: Boolean,
    bottomFlowColor: Color,
    bottomRightFlow: Boolean,
    phase: Float
) {
    val pathStroke = 6.dp.toPx()
    val flowStroke = 7.8.dp.toPx()
    val dotRadius = 2.55.dp.toPx()
    val dotCount = 16
    val dotGap = 24.dp.toPx()

    drawPath(geometry.topLeft.path, color = colors.elevatedSurface, style = Stroke(width = pathStroke, cap = StrokeCap.Round))
    drawPath(geometry.topRight.path, color = colors.elevatedSurface, style = Stroke(width = pathStroke, cap = StrokeCap.Round))
    drawPath(geometry.bottomLeft.path, color = colors.elevatedSurface, style = Stroke(width = pathStroke, cap = StrokeCap.Round))
    drawPath(geometry.bottomRight.path, color = colors.elevatedSurface, style = Stroke(width = pathStroke, cap = StrokeCap.Round))
    drawFlowSegments(flowStroke, phase, dotRadius, dotCount, dotGap, geometry.topLeft, topLeftFlow && topActive, topFlowColor)
    drawFlowSegments(flowStroke, phase, dotRadius, dotCount, dotGap, geometry.topRight, topRightFlow && topActive, topFlowColor)
    drawFlowSegments(flowStroke, phase, dotRadius, dotCount, dotGap, geometry.bottomLeft, bottomLeftFlow && bottomActive, bottomFlowColor, reversed = true)
    drawFlowSegments(flowStroke, phase, dotRadius, dotCount, dotGap, geometry.bottomRight, bottomRightFlow && bottomActive, bottomFlowColor, reversed = true)
}

private fun DrawScope.drawFlowSegments(
    strokeWidth: Float,
    progress: Float,
    dotRadius: Float,
    dotCount: Int,
    dotGap: Float,
    cache: Fd300EnergyFlowPathCache,
    isActive: Boolean,
    flowColor: Color,
    reversed: Boolean = false
) {
    if (!isActive || cache.length <= 0f) return
    drawPath(cache.path, flowColor.copy(alpha = 0.05f), style = Stroke(width = strokeWidth, cap = StrokeCap.Round))
    val point = FloatArray(2)
    // Head position along the path; reversed flows run from the end back to the start.
    val offset = if (reversed) cache.length * (1f - progress) else cache.length * progress
    if (cache.measure.getPosTan(offset, point, null)) {
        drawCircle(flowColor.copy(alpha = 0.12f), radius = dotRadius * 2.4f, center = Offset(point[0], point[1]))
    }
    // Trailing dots fade out and shrink the further they are behind the head.
    repeat(dotCount) { index ->
        val normalized = index.toFloat() / (dotCount - 1).toFloat()
        val distanceOffset = normalized * dotGap
        val distance = if (reversed) offset + distanceOffset else offset - distanceOffset
        val safeDistance = distance.coerceIn(0f, cache.length)
        if (!cache.measure.getPosTan(safeDistance, point, null)) return@repeat
        val inverse = 1f - normalized
        val alpha = (0.06f + 0.48f * inverse * inverse).coerceIn(0.06f, 0.54f)
        val radius = dotRadius * (0.62f + inverse * 0.38f)
        drawCircle(flowColor.copy(alpha = alpha), radius = radius, center = Offset(point[0], point[1]))
    }
}

/**
 * Returns a value that rises linearly from 0 to 1 and restarts, or 0 while inactive.
 */
@Composable
private fun fd300RememberLoopingPhase(
    isActive: Boolean,
    label: String,
    durationMs: Int
): Float {
    // The early return drops the infinite transition from composition while inactive. When
    // isActive turns true again, a new transition starts from 0 rather than resuming.
    if (!isActive) return 0f
    val transition = rememberInfiniteTransition(label = "${label}_transition")
    val progress by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = durationMs, easing = LinearEasing)
        ),
        label = label
    )
    return progress
}

/** A badge centered on its anchor, with the label and value placed to its right. */
@Composable
private fun Fd300LeftAnchoredMetricNode(
    label: String,
    value: String,
    iconRes: Int,
    active: Boolean,
    kind: Fd300BadgeKind,
    anchor: Fd300EnergyNodeAnchor,
    valueOffsetX: Dp = 0.dp,
    onClick: (() -> Unit)? = null
) {
    // One interaction source serves both the badge and the text, which share the same clickable
    // modifier without a ripple.
    val clickInteractionSource = remember { MutableInteractionSource() }
    val clickableModifier = if (onClick == null) {
        Modifier
    } else {
        Modifier.clickable(
            interactionSource = clickInteractionSource,
            indication = null,
            onClick = onClick
        )
    }
    // Rebuilt only when the anchor changes, since the policy captures its coordinates. Children
    // are read by index, so measurables[0] is the badge box and measurables[1] is the text column,
    // in content order.
    val measurePolicy = remember(anchor) {
        MeasurePolicy { measurables, constraints ->
            val badgeMeasureConstraints = constraints.copy(minWidth = 0, minHeight = 0)
            val badgePlaceable = measurables[0].measure(badgeMeasureConstraints)
            val textPlaceable = measurables[1].measure(badgeMeasureConstraints)

            val layoutWidth = constraints.maxWidth
            val layoutHeight = constraints.maxHeight
            val anchorX = anchor.iconCenterX.roundToPx()
            val anchorY = anchor.iconCenterY.roundToPx()
            val textGapPx = Fd300RightEnergyTextGap.roundToPx()

            // The badge is centred on the anchor. With the 48dp box and a 33dp anchor, it spans x
            // 9dp to 57dp, and the text then starts at 69dp.
            val badgeX = anchorX - badgePlaceable.width / 2
            val badgeY = anchorY - badgePlaceable.height / 2
            // Keep the text inside the layout's right edge
            val textX = (
                badgeX + badgePlaceable.width + textGapPx
            ).coerceAtMost(layoutWidth - textPlaceable.width)
            // The text block is centred vertically on the same anchor line as the badge, whatever
            // its height.
            val textY = anchorY - textPlaceable.height / 2

            // The layout takes the whole panel, so child positions are panel coordinates and the
            // four nodes can overlap freely in the Box.
            layout(layoutWidth, layoutHeight) {
                badgePlaceable.placeRelative(badgeX, badgeY)
                textPlaceable.placeRelative(textX, textY)
            }
        }
    }

    Layout(
        content = {
            Box(
                modifier = clickableModifier.size(Fd300EnergyBadgeSize),
                contentAlignment = Alignment.Center
            ) {
                Fd300MetricBadge(
                    badgeRes = iconRes,
                    isActive = active,
                    badgeKind = kind
                )
            }

            Column(
                modifier = clickableModifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Fd300MetricLabel(label = label)
                Spacer(Modifier.height(4.dp))
                Fd300PowerText(
                    value = value,
                    modifier = Modifier.offset(x = valueOffsetX, y = 0.dp)
                )
            }
        },
        modifier = Modifier.fillMaxSize(),
        measurePolicy = measurePolicy
    )
}

@Composable
private fun Fd300RightAnchoredMetricNode(
    label: String,
    value: String,
    badgeRes: Int,
    isActive: Boolean,
    badgeKind: Fd300BadgeKind,
    nodeAnchor: Fd300EnergyNodeAnchor,
    onClick: (() -> Unit)? = null
) {
    // As in the left node, one source and one click modifier cover both the text block and the
    // badge.
    val interactionSource = remember { MutableInteractionSource() }
    val clickableModifier = if (onClick != null) {
        Modifier.clickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = onClick
        )
    } else {
        Modifier
    }

    // Centers the badge on the anchor's icon center and puts the text block to its left, separated by the gap.
    val layoutPolicy = remember(nodeAnchor) {
        // Content order is reversed from the left node: measurables[0] is the text column and
        // measurables[1] is the badge box.
        MeasurePolicy { measurables, constraints ->
            val textPlaceable = measurables[0].measure(
                constraints.copy(minWidth = 0, minHeight = 0)
            )
            val blockPlaceable = measurables[1].measure(
                constraints.copy(minWidth = 0, minHeight = 0)
            )
            val iconCenterX = nodeAnchor.iconCenterX.roundToPx()
            val iconCenterY = nodeAnchor.iconCenterY.roundToPx()
            val spacerPx = Fd300RightEnergyTextGap.roundToPx()
            val blockLeft = iconCenterX - blockPlaceable.width / 2
            val blockTop = iconCenterY - blockPlaceable.height / 2
            val textLeft = (blockLeft - spacerPx - textPlaceable.width).coerceAtLeast(0)
            val textTop = iconCenterY - textPlaceable.height / 2

            layout(constraints.maxWidth, constraints.maxHeight) {
                textPlaceable.placeRelative(textLeft, textTop)
                blockPlaceable.placeRelative(blockLeft, blockTop)
            }
        }
    }

    Layout(
        content = {
            Column(
                modifier = clickableModifier,
                horizontalAlignment = Alignment.End
            ) {
                Fd300MetricLabel(label)
                Spacer(Modifier.height(4.dp))
                Fd300PowerText(value)
            }
            Box(
                modifier = clickableModifier.size(Fd300EnergyBadgeSize),
                contentAlignment = Alignment.Center
            ) {
                Fd300MetricBadge(
                    badgeRes = badgeRes,
                    isActive = isActive,
                    badgeKind = badgeKind
                )
            }
        },
        modifier = Modifier.fillMaxSize(),
        measurePolicy = layoutPolicy
    )
}

@Composable
private fun Fd300MetricBadge(
    badgeRes: Int,
    isActive: Boolean,
    badgeKind: Fd300BadgeKind
) {
    // Active badges are fully opaque. Inactive inputs are dimmed to 0.22 and inactive outputs
    // slightly more, to 0.18.
    val alpha = when {
        isActive -> 1f
        badgeKind == Fd300BadgeKind.Input -> 0.22f
        else -> 0.18f
    }
    // The alpha is applied in a graphics layer, which fades the whole drawn image, not just a
    // tint.
    Image(
        painter = painterResource(id = badgeRes),
        contentDescription = null,
        modifier = Modifier
            .size(48.dp)
            .graphicsLayer { this.alpha = alpha }
    )
}

@Composable
private fun Fd300MetricLabel(label: String) {
    Text(
        text = label,
        color = DashboardColors.textSecondary,
        style =
            MaterialTheme.typography.titleMedium.copy(
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
            )
    )
}

@Composable
private fun Fd300PowerText(
    value: String,
    color: Color = DashboardColors.textPrimary,
    modifier: Modifier = Modifier
) {
    // Splits a reading into a large number part and a small uppercase unit part.
    val trimmed = value.trim()
    // The number ends at the last digit or decimal point; everything after it is the unit.
    val splitIndex = trimmed.indexOfLast { it.isDigit() || it == '.' } + 1
    // When there is no digit or dot, splitIndex is 0, take(0) is blank, and the whole trimmed text
    // is shown as the number with no unit, as with "--".
    val numericPart = trimmed.take(splitIndex).ifBlank { trimmed }
    val unitPart = if (splitIndex == 0) "" else trimmed.drop(splitIndex).uppercase(Locale.ROOT)

    val annotated =
        buildAnnotatedString {
            withStyle(
                SpanStyle(
                    color = color,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            ) {
                append(numericPart)
            }
            // The separating space and the unit span are added only when a unit remains.
            if (unitPart.isNotBlank()) {
                append(" ")
                withStyle(
                    SpanStyle(
                        color = color,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Normal,
                    )
                ) {
                    append(unitPart)
                }
            }
        }

    Text(
        text = annotated,
        modifier = modifier,
    )
}

/** 电池大圈的绘制直径。 */


@Composable
private fun Fd300BatteryCore(
    batteryPercent: Int,
    batteryAvailable: Boolean,
    remainTimeText: String,
    charging: Boolean,
    animateMotion: Boolean,
    showChargingIcon: Boolean,
    onOpenDetail: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = FiveSTheme.colors
    // Out-of-range percents are clamped, so -5 becomes 0 and 130 becomes 1.0, before being scaled
    // to a 0..1 sweep fraction.
    val targetProgress = batteryPercent.coerceIn(0, 100) / 100f
    // When the battery is unavailable the ring animates down to empty instead of keeping its last
    // value.
    val animatedProgress by animateFloatAsState(
        targetValue = if (batteryAvailable) targetProgress else 0f,
        label = "fd300_battery",
    )
    // Green while charging, otherwise orange, whether or not the battery value is available.
    val ringColor =
        when {
            charging -> DashboardColors.accentGreen
            else -> DashboardColors.accentOrange
        }
    val ringTrack = colors.cardBackground
    val ringGlow = colors.cardBackground
    // The halo pulse runs only while charging and after the motion gate opens. While charging with
    // motion off, the phase stays 0 and the halo is static.
    val ringPhase =
        fd300RememberLoopingPhase(
            isActive = charging && animateMotion,
            label = "fd300_battery_ring_phase",
            durationMs = 1700,
        )
    val chevronInteractionSource = remember { MutableInteractionSource() }

    Box(
        modifier = modifier.size(200.dp),
        contentAlignment = Alignment.Center,
    ) {
        Canvas(
            modifier = Modifier.size(Fd300BatteryVisualDiameter),
        ) {
            drawBatteryRing(
                trackColor = ringTrack,
                haloColor = ringGlow,
                ringColor = ringColor,
                charging = charging,
                phase = ringPhase,
                animatedProgress = animatedProgress,
                drawScope = this,
            )
        }

        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = Icons.Outlined.Schedule,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = colors.textTertiary,
                )
                Text(
                    text = remainTimeText,
                    color = colors.textSecondary,
                    softWrap = false,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyMedium.copy(
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Medium,
                        lineHeight = 18.sp,
                    ),
                )
            }

            Spacer(Modifier.height(16.dp))

            Row(
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.Start,
            ) {
                // The number uses the same clamped percent as the ring. The placeholder replaces
                // it when no battery data is available, while the % sign stays.
                Text(
                    text = if (batteryAvailable) batteryPercent.coerceIn(0, 100).toString() else MAIN_UI_PLACEHOLDER,
                    color = DashboardColors.textPrimary,
                    style = MaterialTheme.typography.displayLarge.copy(
                        fontSize = 56.sp,
                        fontWeight = FontWeight.SemiBold,
                    ),
                )
                Spacer(Modifier.width(4.dp))
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    modifier = Modifier.padding(bottom = 8.dp),
                ) {
                    // The bolt is stacked above the % sign, and the bottom padding aligns this
                    // column with the baseline area of the large number.
                    if (showChargingIcon) {
                        Icon(
                            painter = painterResource(R.drawable.ic_bolt_14),
                            contentDescription = null,
                            modifier = Modifier.size(22.dp),
                            tint = DashboardColors.accentGreen,
                        )
                        Spacer(Modifier.height(2.dp))
                    }
                    Text(
                        text = "%",
                        color = DashboardColors.textPrimary,
                        style = MaterialTheme.typography.titleLarge.copy(
                            fontSize = 20.sp,
                            fontWeight = FontWeight.SemiBold,
                        ),
                    )
                }
            }

            Spacer(Modifier.height(20.dp))

            // Only this detail row opens the battery detail, without a ripple. The ring and the
            // number are not clickable.
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.clickable(
                    interactionSource = chevronInteractionSource,
                    indication = null,
                    onClick = onOpenDetail,
                ),
            ) {
                Text(
                    text = stringResource(R.string.dashboard_detail_short),
                    color = colors.textSecondary,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Icon(
                    painter = painterResource(R.drawable.ic_chevron_right_20),
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = colors.textTertiary,
                )
            }
        }
    }
}

/** Stroke widths of a flow path: the line body and the moving marker, in dp. */
private data class PathFlowStrokeWidth(val body: Float, val marker: Float)

/** Battery ring centre on the energy panel; the four corner paths end on its edge. */
private val Fd300RingCenterY = 185.dp
/**
 * Together with the 0.72 and 0.69 factors below, this puts each path end at about 95.7dp from the
 * ring centre: the square root of 69.1² plus 66.2².
 */
private val Fd300RingRadius = 96.dp

// Corner keys: x and y are 0 for the left/top node and 1 for the right/bottom node.
private fun topLeftAnchorForFd300(geometry: Fd300EnergyFlowGeometry) = Fd300EnergyNodeAnchor(0.dp, 0.dp)
private fun topRightAnchorForFd300(geometry: Fd300EnergyFlowGeometry) = Fd300EnergyNodeAnchor(1.dp, 0.dp)
private fun bottomLeftAnchorForFd300(geometry: Fd300EnergyFlowGeometry) = Fd300EnergyNodeAnchor(0.dp, 1.dp)
private fun bottomRightAnchorForFd300(geometry: Fd300EnergyFlowGeometry) = Fd300EnergyNodeAnchor(1.dp, 1.dp)

/**
 * The test order matters: the both-zero case is checked first, then y zero means top right and x
 * zero means bottom left. Any other key falls through to bottom right.
 */
private fun buildFlowPath(geometry: Fd300EnergyFlowGeometry, anchor: Fd300EnergyNodeAnchor): Fd300EnergyFlowPathCache =
    when {
        anchor.iconCenterY == 0.dp && anchor.iconCenterX == 0.dp -> geometry.topLeft
        anchor.iconCenterY == 0.dp -> geometry.topRight
        anchor.iconCenterX == 0.dp -> geometry.bottomLeft
        else -> geometry.bottomRight
    }

/**
 * One path per corner node: straight down (or up) from under the node's icon, then a curve into
 * the battery ring's edge, so input paths run node → ring and output paths ring → node.
 */
private fun fd300BuildEnergyFlowGeometry(panelWidth: Dp, density: Density): Fd300EnergyFlowGeometry = with(density) {
    // These must match the 33dp node anchors in Fd300EnergyPanel.
    val left = 33.dp.toPx()
    val right = panelWidth.toPx() - 33.dp.toPx()
    val centerX = panelWidth.toPx() / 2f
    val centerY = Fd300RingCenterY.toPx()
    val ringEdge = Fd300RingRadius.toPx()
    val iconGap = 28.dp.toPx()
    // The curve leaves the node vertically and meets the ring horizontally, because the quadratic
    // control point (x, endY) lies straight below or above the start and level with the end.
    fun corner(x: Float, nodeY: Float, top: Boolean, input: Boolean): Fd300EnergyFlowPathCache {
        // Paths start 28dp clear of the icon centre: 55dp from the top for the upper nodes and
        // 316dp for the lower ones.
        val startY = if (top) nodeY + iconGap else nodeY - iconGap
        // The end side is chosen by which half of the panel the node is in, so left nodes end left
        // of the ring centre and right nodes end right of it.
        val endX = if (x < centerX) centerX - ringEdge * 0.72f else centerX + ringEdge * 0.72f
        val endY = if (top) centerY - ringEdge * 0.69f else centerY + ringEdge * 0.69f
        val path = Path().apply {
            // Path direction sets the marker direction. Input paths run from node to ring, while
            // output paths trace the same curve backwards, from ring to node.
            if (input) {
                moveTo(x, startY)
                quadraticBezierTo(x, endY, endX, endY)
            } else {
                moveTo(endX, endY)
                quadraticBezierTo(x, endY, x, startY)
            }
        }
        // The path is measured once here, open rather than force-closed, and its length is cached
        // so drawing only queries positions.
        val measure = PathMeasure().apply { setPath(path.asAndroidPath(), false) }
        return Fd300EnergyFlowPathCache(path, measure, measure.length)
    }
    Fd300EnergyFlowGeometry(
        topLeft = corner(left, Fd300TopAnchorY.toPx(), top = true, input = true),
        topRight = corner(right, Fd300TopAnchorY.toPx(), top = true, input = true),
        bottomLeft = corner(left, Fd300BottomAnchorY.toPx(), top = false, input = false),
        bottomRight = corner(right, Fd300BottomAnchorY.toPx(), top = false, input = false),
    )
}

/** Draws the path as a faint track with three markers moving along it at the given phase. */
private fun DrawScope.drawMovingFlowPath(
    path: Fd300EnergyFlowPathCache,
    baseColor: Color,
    flowStrokeWidth: (Float) -> PathFlowStrokeWidth,
    phase: Float,
) {
    // The track always uses the factor-1 body width, which is constant along the whole path.
    val base = flowStrokeWidth(1f)
    drawPath(path.path, baseColor.copy(alpha = 0.22f), style = Stroke(width = base.body.dp.toPx(), cap = StrokeCap.Round))
    // An empty path still gets its track drawn, but no markers.
    if (path.length <= 0f) return
    val point = FloatArray(2)
    repeat(3) { index ->
        val distance = ((phase + index / 3f) % 1f) * path.length
        if (path.measure.getPosTan(distance, point, null)) {
            // The marker size grows along the path direction, with the factor rising from 1 at the
            // start to 3 at the end. On the left paths the diameter goes from 3.58dp to 4.54dp.
            val width = flowStrokeWidth(1f + 2f * distance / path.length)
            drawCircle(baseColor, radius = width.marker.dp.toPx() / 2f, center = Offset(point[0], point[1]))
        }
    }
}

/** Track, soft halo while charging, and the progress arc from the top, clockwise. */
private fun drawBatteryRing(
    trackColor: Color,
    haloColor: Color,
    ringColor: Color,
    charging: Boolean,
    phase: Float,
    animatedProgress: Float,
    drawScope: DrawScope,
) = with(drawScope) {
    val stroke = 12.dp.toPx()
    // The inset keeps the whole 12dp round-capped stroke plus 6dp of margin inside the canvas, so
    // the arc's stroke centre is 12dp in from each edge.
    val inset = stroke / 2f + 6.dp.toPx()
    val arcSize = Size(size.width - inset * 2f, size.height - inset * 2f)
    val topLeft = Offset(inset, inset)
    if (charging) {
        // The sine is mapped to 0..1, so the halo alpha swings between 0.18 and 0.40. At phase 0
        // it is 0.29, and at phase 0.25 it reaches 0.40.
        drawCircle(haloColor.copy(alpha = 0.18f + 0.22f * kotlin.math.sin(phase * 2f * Math.PI.toFloat()).let { (it + 1f) / 2f }), radius = size.minDimension / 2f)
    }
    // Both arcs start at -90 degrees, which is twelve o'clock, and sweep clockwise. The track
    // always completes the full circle underneath the progress arc.
    drawArc(trackColor, -90f, 360f, false, topLeft, arcSize, style = Stroke(stroke, cap = StrokeCap.Round))
    // The fraction is clamped again here, so a progress of 0 sweeps nothing.
    drawArc(ringColor, -90f, 360f * animatedProgress.coerceIn(0f, 1f), false, topLeft, arcSize, style = Stroke(stroke, cap = StrokeCap.Round))
}

/** An output row under the energy panel: icon, title and its switch. */
@Composable
private fun Fd300OutputCard(
    title: String,
    iconRes: Int,
    enabled: Boolean,
    loading: Boolean,
    toggleEnabled: Boolean,
    onToggle: (Boolean) -> Unit,
) {
    val colors = FiveSTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.cardBackground, RoundedCornerShape(18.dp))
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(painter = painterResource(iconRes), contentDescription = null, modifier = Modifier.size(28.dp))
        Spacer(Modifier.width(12.dp))
        // The weight gives the title all leftover width, which pushes the switch to the row's end,
        // however long the title is.
        Text(title, color = colors.textPrimary, fontSize = 15.sp, modifier = Modifier.weight(1f))
        FigmaToggle(checked = enabled, loading = loading, enabled = toggleEnabled, onCheckedChange = onToggle)
    }
}
