package com.example.a5s.ui.main

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.sin

@Composable
private fun SolarPanelBadge() {
    val pvText = PvText
    val pvSurface = PvSurface

    Box(modifier = Modifier.size(30.dp), contentAlignment = Alignment.Center) {
        Canvas(modifier = Modifier.size(24.dp)) {
            // Panel geometry is fractional so the drawing scales with the canvas; the right and
            // upper area is left free for the sun.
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
            val col1X = panelLeft + panelWidth * 0.33f
            val col2X = panelLeft + panelWidth * 0.66f
            // Grid lines are inset 2px from the frame so they stop inside the 2.2px stroke instead
            // of crossing it.
            drawLine(pvText, Offset(col1X, panelTop + 2f), Offset(col1X, panelTop + panelHeight - 2f), strokeWidth = 1.6f)
            drawLine(pvText, Offset(col2X, panelTop + 2f), Offset(col2X, panelTop + panelHeight - 2f), strokeWidth = 1.6f)
            val rowY = panelTop + panelHeight * 0.5f
            drawLine(
                pvText,
                Offset(panelLeft + 2f, rowY),
                Offset(panelLeft + panelWidth - 2f, rowY),
                strokeWidth = 1.6f
            )
            // Stand runs from the panel's lower edge, slanted left, down to 0.94 of the height.
            drawLine(
                pvText,
                Offset(panelLeft + panelWidth * 0.45f, panelTop + panelHeight),
                Offset(panelLeft + panelWidth * 0.34f, size.height * 0.94f),
                strokeWidth = 1.8f,
                cap = StrokeCap.Round
            )
            // Base bar is drawn in pvSurface rather than pvText, at the same 0.94 height where the
            // stand line ends.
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
            // Rays start at 0.18 of the short side, outside the 0.13 sun radius plus its stroke,
            // so they never touch the circle; at 24.dp that gap is about 1.2.dp.
            val rayInner = size.minDimension * 0.18f
            val rayOuter = size.minDimension * 0.27f
            // Four rays step 0.45 rad apart from -0.7 rad, about -40° to +37°; canvas y grows
            // downward, so they fan from upper right to lower right of the sun.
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

@Composable
private fun PvPortsSection(
    ports: List<PvDcPortUiState>,
    placeholderText: String
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // An empty list draws an empty column; the placeholder is only handed to each row.
        ports.forEach { port ->
            PvPortCompactRow(port, placeholderText)
        }
    }
}
