package com.example.a5s.ui.main

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.example.a5s.ui.theme.FiveSColors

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

    // Base tracks are drawn first and whatever the flow state, so the moving dots always sit on
    // top.
    drawPath(geometry.topLeft.path, color = colors.elevatedSurface, style = Stroke(width = pathStroke, cap = StrokeCap.Round))
    drawPath(geometry.topRight.path, color = colors.elevatedSurface, style = Stroke(width = pathStroke, cap = StrokeCap.Round))
    drawPath(geometry.bottomLeft.path, color = colors.elevatedSurface, style = Stroke(width = pathStroke, cap = StrokeCap.Round))
    drawPath(geometry.bottomRight.path, color = colors.elevatedSurface, style = Stroke(width = pathStroke, cap = StrokeCap.Round))
    // A corner animates only when both its own flag and its row's active flag are set.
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
    // Inactive paths and paths of zero length draw nothing, not even the faint underlay.
    if (!isActive || cache.length <= 0f) return
    drawPath(cache.path, flowColor.copy(alpha = 0.05f), style = Stroke(width = strokeWidth, cap = StrokeCap.Round))
    // One x,y buffer reused for every getPosTan call.
    val point = FloatArray(2)
    // Head position along the path; reversed flows run from the end back to the start.
    val offset = if (reversed) cache.length * (1f - progress) else cache.length * progress
    if (cache.measure.getPosTan(offset, point, null)) {
        drawCircle(flowColor.copy(alpha = 0.12f), radius = dotRadius * 2.4f, center = Offset(point[0], point[1]))
    }
    // Trailing dots fade out and shrink the further they are behind the head.
    repeat(dotCount) { index ->
        val normalized = index.toFloat() / (dotCount - 1).toFloat()
        // The spread always spans 0 to dotGap: with 16 dots, index 15 sits 24dp behind the head.
        val distanceOffset = normalized * dotGap
        val distance = if (reversed) offset + distanceOffset else offset - distanceOffset
        // Trailing dots that would fall past either end of the path are clamped there, so they
        // bunch at the endpoint.
        val safeDistance = distance.coerceIn(0f, cache.length)
        if (!cache.measure.getPosTan(safeDistance, point, null)) return@repeat
        val inverse = 1f - normalized
        // Quadratic fade from 0.54 at the head down to 0.06 for the last dot.
        val alpha = (0.06f + 0.48f * inverse * inverse).coerceIn(0.06f, 0.54f)
        // Radius shrinks from full dotRadius at the head to 0.62 times it for the last dot.
        val radius = dotRadius * (0.62f + inverse * 0.38f)
        drawCircle(flowColor.copy(alpha = alpha), radius = radius, center = Offset(point[0], point[1]))
    }
}

@Composable
private fun fd300RememberLoopingPhase(
    isActive: Boolean,
    label: String,
    durationMs: Int
): Float {
    // Returning before rememberInfiniteTransition means no animation runs while inactive, and
    // reactivating starts a fresh transition from 0.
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
