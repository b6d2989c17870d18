/*
 * Slides a device detail panel in from the right edge over a tappable scrim, driven by one 0..1
 * Animatable keyed to the request's instanceId. A non-null request is copied into activeRequest
 * and animated open, and the detail route is composed only after that slide finishes. A null
 * request animates the panel closed, clears activeRequest and then calls onDismissed. Tapping the
 * scrim or going back only calls onDismissRequest; closing starts when the caller passes a null
 * request.
 */
package com.example.a5s.ui.xml

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import com.example.a5s.ui.theme.FiveSTheme

@Composable
fun DevicePanelExpandOverlay(
    request: DevicePanelOverlayData?,
    onDismissRequest: () -> Unit,
    onDismissed: () -> Unit,
    onDeviceChanged: () -> Unit,
) {
    // Holds the last shown data, so the panel stays composed while the close animation runs after
    // request has become null.
    var activeRequest by remember { mutableStateOf<DevicePanelOverlayData?>(null) }
    // Reset to false on every new request, so the route is removed and mounted again only after
    // that request's own slide completes.
    var isDetailMounted by remember { mutableStateOf(false) }
    val progress = remember { Animatable(0f) }
    // The running effect reads the latest onDismissed even if the caller passes a new lambda while
    // the close animation is in progress.
    val currentOnDismissed by rememberUpdatedState(onDismissed)
    val interactionSource = remember { MutableInteractionSource() }
    val colors = FiveSTheme.colors

    // A new instanceId cancels any running animation and restarts the effect, while a request with
    // the same id but changed fields does not restart it.
    LaunchedEffect(request?.instanceId) {
        if (request == null) {
            // Slide the panel out before dropping the active request and reporting dismissal.
            if (activeRequest != null) {
                isDetailMounted = false
                progress.animateTo(
                    targetValue = 0f,
                    animationSpec = tween(
                        durationMillis = CLOSE_DURATION_MS,
                        easing = PageSwipeEasing,
                    ),
                )
                activeRequest = null
                currentOnDismissed()
            }
            return@LaunchedEffect
        }
        // Only a fully closed panel is snapped to 0; if a close was interrupted, activeRequest is
        // still set and opening resumes from the current progress.
        val shouldAnimateFromClosed = activeRequest == null && progress.value <= 0.001f
        activeRequest = request
        isDetailMounted = false
        if (shouldAnimateFromClosed) {
            progress.snapTo(0f)
        }
        progress.animateTo(
            targetValue = 1f,
            animationSpec = tween(
                durationMillis = OPEN_DURATION_MS,
                easing = PageSwipeEasing,
            ),
        )
        // Reached only when the open animation completes; if a newer key cancels it, the route
        // stays unmounted.
        isDetailMounted = true
    }

    // Nothing is composed while no request is active, including after a close finishes.
    val overlayData = activeRequest ?: return

    BoxWithConstraints(
        modifier = Modifier.fillMaxSize(),
    ) {
        val progressValue = progress.value
        val eased = PageSwipeEasing.transform(progressValue)
        // maxWidth is in pixels, matching translationX: at eased 0 the panel sits one full width
        // to the right, and at 1 it sits at 0.
        val xOffset = constraints.maxWidth * (1f - eased)
        // Scale runs from 0.985 when closed to 1.0 when open; at eased 0.5 it is 0.9925.
        val scaleValue = 0.985f + (0.015f * eased)

        // Scrim alpha rises to 0.16 when fully open, and any tap on it requests dismissal with no
        // ripple.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(colors.overlayScrim.copy(alpha = 0.16f * eased))
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = onDismissRequest,
                ),
        )

        Box(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    translationX = xOffset
                    scaleX = scaleValue
                    scaleY = scaleValue
                    shadowElevation = 12f
                }
                .background(colors.background),
        ) {
            if (isDetailMounted) {
                // playProgress is fixed at 1 because the route mounts only after the slide has
                // finished.
                DevicePanelRoute(
                    deviceName = overlayData.deviceName,
                    productKey = overlayData.productKey,
                    deviceKey = overlayData.deviceKey,
                    channelId = overlayData.channelId,
                    deviceModelJson = overlayData.deviceModelJson,
                    paramsJson = overlayData.paramsJson,
                    isOnline = overlayData.isOnline,
                    lastUpdateMillis = overlayData.lastUpdateMillis,
                    connectionType = overlayData.connectionType,
                    isLocalBleOnly = overlayData.isLocalBleOnly,
                    isCloudBacked = overlayData.isCloudBacked,
                    wifiProvisioned = overlayData.wifiProvisioned,
                    supportsWifiProvisioning = overlayData.supportsWifiProvisioning,
                    preferredTransport = overlayData.preferredTransport,
                    bleAddress = overlayData.bleAddress,
                    pairDeviceJson = overlayData.pairDeviceJson,
                    playProgress = 1f,
                    onReadyForTransition = onDeviceChanged,
                    onBack = onDismissRequest,
                )
            }

            // A 28dp strip along the panel's left edge fades from the scrim color, at up to 0.18
            // alpha, to transparent, acting as an edge shadow.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(28.dp)
                    .background(
                        brush = Brush.horizontalGradient(
                            colors = listOf(
                                colors.overlayScrim.copy(alpha = 0.18f * eased),
                                Color.Transparent,
                            ),
                        ),
                    ),
            )
        }
    }
}

/**
 * The same curve drives both tweens and the manual transform above; opening takes 320 ms and
 * closing 220 ms.
 */
private val PageSwipeEasing = CubicBezierEasing(0.32f, 0.72f, 0.0f, 1.0f)
private const val OPEN_DURATION_MS = 320
private const val CLOSE_DURATION_MS = 220
