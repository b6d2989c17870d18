package com.example.a5s.ui.main

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

private val Fd300EnergyBadgeSize = 48.dp
private val Fd300RightEnergyTextGap = 12.dp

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
    // Text and badge share one interaction source and click handler, and show no ripple.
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
            // Clamped at zero so long text stops at the left edge and may then overlap the badge.
            // Example at density 1: icon center x 100 and badge 48 give blockLeft 76. A 12 gap and
            // text width 40 give textLeft 24.
            val textLeft = (blockLeft - spacerPx - textPlaceable.width).coerceAtLeast(0)
            val textTop = iconCenterY - textPlaceable.height / 2

            // Fills the incoming constraints, so anchor coordinates are measured from this
            // layout's top-left. This needs bounded max constraints.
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
    // Inactive badges are dimmed, and Input badges a little less than the others.
    val alpha = when {
        isActive -> 1f
        badgeKind == Fd300BadgeKind.Input -> 0.22f
        else -> 0.18f
    }
    Image(
        painter = painterResource(id = badgeRes),
        contentDescription = null,
        modifier = Modifier
            .size(48.dp)
            .graphicsLayer { this.alpha = alpha }
    )
}
