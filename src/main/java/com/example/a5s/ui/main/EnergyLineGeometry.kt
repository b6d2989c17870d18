/*
 * Turns each node circle and a central ring into an elbow-shaped line. buildSpecs computes, for
 * each key, a start on the node's rim, a corner straight above or below that start at the ring's
 * turning height, and an end on the ring's edge at that same height. buildAndroidPath then draws a
 * spec as a vertical run, a quadratic bend and a horizontal run.
 */
package com.example.a5s.ui.main

import android.graphics.Path

import kotlin.collections.emptyMap
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt
import kotlin.ranges.coerceIn

object EnergyLineGeometry {

    fun buildSpecs(
        ring: EnergyRingAnchor?,
        nodes: Map<EnergyLineKey, EnergyLineNode>
    ): Map<EnergyLineKey, EnergyLineSpec> {
        // Without a ring or without nodes there is nothing to anchor lines to, so an empty map is
        // returned.
        val resolvedRing = ring ?: return emptyMap()
        if (nodes.isEmpty()) return emptyMap()
        return nodes.mapValues { (key, node) ->
            buildSpec(
                key = key,
                ring = resolvedRing,
                node = node
            )
        }
    }

    fun buildAndroidPath(spec: EnergyLineSpec): Path {
        val path = Path()

        // The rounding is capped at the vertical gap so the first run never overshoots past the
        // start; the arc begins that far before the corner and ends that far toward endX.
        val cornerRadius = min(spec.cornerRadius, abs(spec.cornerY - spec.startY))
        val firstArcY = if (spec.cornerY > spec.startY) {
            spec.cornerY - cornerRadius
        } else {
            spec.cornerY + cornerRadius
        }
        val secondArcX = if (spec.endX > spec.cornerX) {
            spec.cornerX + cornerRadius
        } else {
            spec.cornerX - cornerRadius
        }

        path.moveTo(spec.startX, spec.startY)
        path.lineTo(spec.cornerX, firstArcY)
        // With the control point on the corner itself, the curve turns the vertical run onto the
        // horizontal run at endY.
        path.quadTo(
            spec.cornerX,
            spec.cornerY,
            secondArcX,
            spec.endY
        )
        path.lineTo(spec.endX, spec.endY)
        return path
    }

    private fun buildSpec(
        key: EnergyLineKey,
        ring: EnergyRingAnchor,
        node: EnergyLineNode
    ): EnergyLineSpec {
        // Top keys start at the bottom of their node and turn in the ring's upper half; bottom
        // keys do the reverse, and right keys end on the ring's right edge.
        val isTop = key == EnergyLineKey.TopLeft || key == EnergyLineKey.TopRight
        val isRight = key == EnergyLineKey.TopRight || key == EnergyLineKey.BottomRight

        val startX = node.centerX
        val startY = if (isTop) {
            node.centerY + node.radius
        } else {
            node.centerY - node.radius
        }

        val cornerX = node.centerX
        // Example: a ring of radius 50 at centerY 100 gives an offset of 29, so a top line turns
        // at y 71 and meets the ring where its edge lies sqrt(2500 - 841) ≈ 40.7 from centerX.
        val cornerOffset = ring.radius * 0.58f
        val cornerY = ring.centerY + if (isTop) -cornerOffset else cornerOffset

        val endX = circleEdgeXAtY(
            centerX = ring.centerX,
            centerY = ring.centerY,
            radius = ring.radius,
            y = cornerY,
            rightSide = isRight
        )
        val endY = cornerY
        // Example: a node of radius 20 whose line starts at y 20 and turns at y 71 gets min(19.2,
        // 25.5) = 19.2; the half-gap cap keeps the bend from using up a short vertical run.
        val cornerRadius = min(node.radius * 0.96f, abs(startY - cornerY) * 0.5f)

        return EnergyLineSpec(
            startX = startX,
            startY = startY,
            cornerX = cornerX,
            cornerY = cornerY,
            endX = endX,
            endY = endY,
            cornerRadius = cornerRadius
        )
    }

    private fun circleEdgeXAtY(
        centerX: Float,
        centerY: Float,
        radius: Float,
        y: Float,
        rightSide: Boolean
    ): Float {
        // Clamping dy and taking the max with zero keep the square root from getting a negative
        // argument; a y outside the circle yields centerX.
        val dy = (y - centerY).coerceIn(-radius, radius)
        val dxAbs = sqrt(max(0f, radius * radius - (dy * dy)))
        return if (rightSide) centerX + dxAbs else centerX - dxAbs
    }
}
