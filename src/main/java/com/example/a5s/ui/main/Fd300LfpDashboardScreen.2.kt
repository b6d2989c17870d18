package com.example.a5s.ui.main

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.a5s.R
import com.example.a5s.ui.theme.FiveSTheme

/**
 * Top and bottom nodes share these y values, so each row lines up across the 440.dp panel.
 */
private val Fd300TopAnchorY = 27.dp
private val Fd300BottomAnchorY = 344.dp

@Composable
private fun Fd300EnergyPanel(
    state: Fd300LfpDashboardUiState,
    onOpenDetail: (Fd300LfpDetailAnchor) -> Unit,
    onOpenBatteryDetail: () -> Unit,
    animateDecorations: Boolean,
    modifier: Modifier = Modifier,
) {
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .height(440.dp),
    ) {
        val density = LocalDensity.current
        // Rebuilt only when the width or density changes, not on every state update.
        val geometry = remember(maxWidth, density) {
            fd300BuildEnergyFlowGeometry(panelWidth = maxWidth, density = density)
        }
        val leftAnchorX = 33.dp
        // Mirrors the left inset, e.g. a 360.dp panel puts the right nodes at 327.dp.
        val rightAnchorX = maxWidth - 33.dp

        val topLeftAnchor = Fd300EnergyNodeAnchor(x = leftAnchorX, y = Fd300TopAnchorY)
        val topRightAnchor = Fd300EnergyNodeAnchor(x = rightAnchorX, y = Fd300TopAnchorY)
        val bottomLeftAnchor = Fd300EnergyNodeAnchor(x = leftAnchorX, y = Fd300BottomAnchorY)
        val bottomRightAnchor = Fd300EnergyNodeAnchor(x = rightAnchorX, y = Fd300BottomAnchorY)

        // The canvas is the first child, so the nodes and battery core drawn after it paint over
        // the flow lines.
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
            iconRes = R.drawable.ic_fd300_home_usb_in,
            active = state.usbInputActive,
            kind = Fd300BadgeKind.Input,
            anchor = topRightAnchor,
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
            iconRes = R.drawable.ic_fd300_home_usb_out,
            active = state.usbOutputActive,
            kind = Fd300BadgeKind.Output,
            anchor = bottomRightAnchor,
            onClick = remember(onOpenDetail) { { onOpenDetail(Fd300LfpDetailAnchor.UsbOut) } },
        )
        // Centred horizontally; the 88.dp offset places it between the top and bottom node rows.
        Fd300BatteryCore(
            batteryPercent = state.batteryPercent,
            batteryAvailable = state.batteryAvailable,
            remainTimeText = state.remainTimeText,
            ringCharging = state.ringCharging,
            animateDecorations = animateDecorations,
            showChargingIcon = state.showChargingIcon,
            onOpenBatteryDetail = onOpenBatteryDetail,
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
    // A side moves only when animation is allowed and at least one path on that side is active.
    val inputFlowActive = animateFlow && (dcInputActive || acInputActive)
    val outputFlowActive = animateFlow && (dcOutputActive || acOutputActive)
    // Both sides share one phase, and the loop runs only while either side is flowing.
    val flowPhase = fd300RememberLoopingPhase(
        active = inputFlowActive || outputFlowActive,
        key = "fd300_energy_flow_phase",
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
            if (active) {
                drawMovingFlowPath(
                    path = buildFlowPath(geometry = geometry, anchor = anchor),
                    baseColor = baseColor,
                    flowStrokeWidth = flowStrokeWidth,
                    phase = if (flowing) flowPhase else 0f,
                )
            }
        }

        // Widths grow linearly with distance, e.g. distance 2 gives body 7.8 and marker 4.06. The
        // left paths start wider than the right ones (5 against 4.6).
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
