/*
 * Renders a Material 3 switch that flips to the tapped value at once and shows a spinning thumb
 * while a change is pending. A tap stores the new value as an optimistic state, starts a
 * one-second local wait and passes the value to the caller. While that wait or the caller's
 * loading flag is active, the switch is disabled and shows the optimistic value. Once both end,
 * the optimistic value is cleared and the caller's checked value takes over.
 */
package com.example.a5s.ui.main

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

import com.example.a5s.ui.theme.FiveSTheme

import kotlinx.coroutines.delay

private const val TOGGLE_LOADING_MIN_DURATION_MS: Long = 1_000L

/**
 * Toggle de automatización con comportamiento optimista:
 * - invierte al instante al tocar;
 * - gira en el thumb al menos [TOGGLE_LOADING_MIN_DURATION_MS] y mientras `loading` sea `true`;
 * - al terminar, vuelve a mostrar `checked`.
 *
 * @param loading si es `true`, el botón queda deshabilitado y muestra un loader mínimo visible.
 */
@Composable
fun FigmaToggle(
    checked: Boolean,
    loading: Boolean = false,
    enabled: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    val colors = FiveSTheme.colors
    // True from a tap until the minimum spinner time has passed; combined with loading it forms
    // the busy state.
    var uiAwaiting by remember { mutableStateOf(false) }
    // Value picked by the last tap, or null when no tap is pending.
    var optimisticChecked by remember { mutableStateOf<Boolean?>(null) }

    // Keyed on uiAwaiting, so each tap starts a fresh one-second delay that then ends the local
    // wait.
    LaunchedEffect(uiAwaiting) {
        if (uiAwaiting) {
            delay(TOGGLE_LOADING_MIN_DURATION_MS)
            uiAwaiting = false
        }
    }

    // Clears the optimistic value only after both the caller's load and the minimum delay are
    // over. For example, if loading ends at 300 ms, the tapped value stays on screen until 1000
    // ms, and after that checked is shown.
    LaunchedEffect(loading, uiAwaiting) {
        if (!loading && !uiAwaiting) {
            optimisticChecked = null
        }
    }

    val busy = loading || uiAwaiting
    // Falls back to checked when not busy, or when busy comes from loading alone with no tap.
    val displayChecked = if (busy && optimisticChecked != null) {
        optimisticChecked!!
    } else {
        checked
    }

    val switchColors =
        SwitchDefaults.colors(
            // Checked: thumb con el fondo de la superficie sobre track naranja
            checkedThumbColor = colors.surface,
            checkedTrackColor = DashboardColors.accentOrange,
            // Unchecked: track y borde en el color de borde
            uncheckedThumbColor = colors.surface,
            uncheckedTrackColor = colors.border,
            uncheckedBorderColor = colors.border,
            // Disabled / busy: mismo patrón que checked/unchecked
            disabledCheckedThumbColor = colors.surface,
            disabledCheckedTrackColor = DashboardColors.accentOrange,
            disabledCheckedBorderColor = DashboardColors.accentOrange,
            disabledUncheckedThumbColor = colors.surface,
            disabledUncheckedTrackColor = colors.border,
            disabledUncheckedBorderColor = colors.border,
        )

    // Taps are ignored while disabled or busy, so a second tap cannot replace a pending optimistic
    // value.
    Switch(
        checked = displayChecked,
        onCheckedChange = { next ->
            if (!enabled || busy) return@Switch
            optimisticChecked = next
            uiAwaiting = true
            onCheckedChange(next)
        },
        enabled = enabled && !busy,
        thumbContent = if (busy) {
            { ToggleThumbProgressIndicator(tint = Color.White) }
        } else {
            null
        },
        colors = switchColors,
    )
}

/**
 * Turns an 18 dp ring once per second at constant speed by rotating the whole canvas layer, so the
 * arcs are drawn at fixed angles.
 */
@Composable
internal fun ToggleThumbProgressIndicator(tint: Color, modifier: Modifier = Modifier) {
    val transition = rememberInfiniteTransition(label = "toggle_thumb_spinner")
    val rotation by transition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1000, easing = LinearEasing),
        ),
        label = "toggle_thumb_spinner_rotation",
    )

    Canvas(
        modifier = modifier
            .size(18.dp)
            .graphicsLayer { rotationZ = rotation },
    ) {
        val strokeWidth = 2.dp.toPx()
        // With a 2 dp stroke the inset is 1 + 0.6 = 1.6 dp, which leaves a 14.8 dp arc box, so the
        // round stroke stays inside the canvas.
        val inset = strokeWidth / 2f + 0.6.dp.toPx()
        val arcSize = Size(size.width - inset * 2f, size.height - inset * 2f)
        // Faint full circle drawn behind the moving arcs.
        drawArc(
            color = tint.copy(alpha = 0.16f),
            startAngle = 0f,
            sweepAngle = 360f,
            useCenter = false,
            topLeft = Offset(inset, inset),
            size = arcSize,
            style = Stroke(width = strokeWidth, cap = StrokeCap.Round),
        )
        // Dimmer short arc running from 126° to 204°.
        drawArc(
            color = tint.copy(alpha = 0.38f),
            startAngle = 126f,
            sweepAngle = 78f,
            useCenter = false,
            topLeft = Offset(inset, inset),
            size = arcSize,
            style = Stroke(width = strokeWidth * 0.92f, cap = StrokeCap.Round),
        )
        // Bright leading arc from 280° sweeping 128°, which wraps past 0° to end at 48°.
        drawArc(
            color = tint,
            startAngle = 280f,
            sweepAngle = 128f,
            useCenter = false,
            topLeft = Offset(inset, inset),
            size = arcSize,
            style = Stroke(width = strokeWidth, cap = StrokeCap.Round),
        )
    }
}
