package com.example.a5s.ui.main

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.a5s.R
import com.example.a5s.ui.theme.FiveSTheme

/** 电池大圈的绘制直径。 */
private val Fd300BatteryVisualDiameter = 206.dp


/**
 * Battery dial: a progress ring behind the remaining time, the percentage and a tap target that
 * calls onOpenDetail. Out-of-range percentages are clamped, and an unavailable battery shows an
 * empty ring and a placeholder.
 */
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
    // Clamped to 0..100 and scaled to 0..1. For example, 73 becomes 0.73, 120 becomes 1.0 and -5
    // becomes 0.0.
    val targetProgress = batteryPercent.coerceIn(0, 100) / 100f
    // When the battery is unavailable the ring animates down to empty instead of jumping, and any
    // later value animates from where it is.
    val animatedProgress by animateFloatAsState(
        targetValue = if (batteryAvailable) targetProgress else 0f,
        label = "fd300_battery",
    )
    val ringColor =
        when {
            charging -> DashboardColors.accentGreen
            else -> DashboardColors.accentOrange
        }
    val ringTrack = colors.cardBackground
    val ringGlow = colors.cardBackground
    // The phase loops every 1700 ms, only while charging and animateMotion are both true.
    val ringPhase =
        fd300RememberLoopingPhase(
            active = charging && animateMotion,
            tag = "fd300_battery_ring_phase",
            periodMs = 1700,
        )
    // Remembered so the clickable row keeps one interaction source across recompositions.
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
                // Kept to one unwrapped line so a long time text cannot push the percentage down.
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
                // Uses the same clamp as the ring, so the number and the ring fill always agree.
                // An unavailable battery shows the placeholder in place of a number.
                Text(
                    text = if (batteryAvailable) batteryPercent.coerceIn(0, 100).toString() else MAIN_UI_PLACEHOLDER,
                    color = DashboardColors.textPrimary,
                    style = MaterialTheme.typography.displayLarge.copy(
                        fontSize = 56.sp,
                        fontWeight = FontWeight.SemiBold,
                    ),
                )
                Spacer(Modifier.width(4.dp))
                // The bottom padding lifts the bolt and the "%" sign off the bottom edge of the
                // bottom-aligned row.
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    modifier = Modifier.padding(bottom = 8.dp),
                ) {
                    // Driven by showChargingIcon, not by charging, so the caller decides whether
                    // the bolt appears.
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
