package com.example.a5s.ui.main

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

private val Fd300EnergyBadgeSize = 48.dp
private val Fd300RightEnergyTextGap = 12.dp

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
    // Both children share one interaction source and one onClick, with no ripple.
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
    // Rebuilt only when anchor changes. Children are read by index, so the badge box must stay
    // first and the text column second in the content.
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

            // A 48 px badge at anchorX 100 gives badgeX 76, and the text starts at 76 + 48 + 12 =
            // 136. In a 200 px layout, an 80 px wide text is pulled back to 120.
            val badgeX = anchorX - badgePlaceable.width / 2
            val badgeY = anchorY - badgePlaceable.height / 2
            // Keep the text inside the layout's right edge
            val textX = (
                badgeX + badgePlaceable.width + textGapPx
            ).coerceAtMost(layoutWidth - textPlaceable.width)
            // The text block is centred on the same anchor row as the badge.
            val textY = anchorY - textPlaceable.height / 2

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
                    iconRes = iconRes,
                    active = active,
                    kind = kind
                )
            }

            Column(
                modifier = clickableModifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Fd300MetricLabel(label = label)
                Spacer(Modifier.height(4.dp))
                // The offset moves the value only when drawn, so the right-edge clamp does not
                // include valueOffsetX.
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
