/*
 * Compose press feedback for panel screens: a modifier that scales and fades an element while it
 * is held and plays the panel click sound, plus circular header buttons and a top bar built on it.
 * Each button remembers one MutableInteractionSource and gives the same instance to both the click
 * handler and pressFeedback, so the press state the animation reads comes from that button's own
 * gesture. PanelTopBar arranges a back button, title and slot content in one of two layouts chosen
 * by centerTitle. Colors are read from FiveSTheme during composition through composable getters.
 */
package com.example.a5s.ui.main

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.draw.drawBehind
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsIgnoringVisibility
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBackIosNew
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.a5s.ui.base.PanelSoundSettings
import com.example.a5s.ui.theme.FiveSTheme

/**
 * Defaults for pressFeedback: 0.965 makes an element about 3.5% smaller while held, and 0.86 fades
 * it slightly.
 */
private const val PressedScale = 0.965f
private const val PressedAlpha = 0.86f
/**
 * Header buttons grow instead of shrinking (1.10 is 10% larger), with a press of 80 ms that is
 * quicker than the 200 ms release.
 */
private const val HeaderPressedScale = 1.10f
private const val HeaderPressDurationMs = 80
private const val HeaderReleaseDurationMs = 200
/**
 * Size of the outer hit box of the circle buttons; it equals their default 40 dp visual size, so
 * by default they get no extra touch area.
 */
private val HeaderTouchTargetSize = 40.dp

private val feedbackSurfaceColor: Color
    @Composable
    get() = FiveSTheme.colors.surface

private val feedbackBorderColor: Color
    @Composable
    get() = FiveSTheme.colors.border

private val feedbackIconColor: Color
    @Composable
    get() = FiveSTheme.colors.textPrimary

/**
 * The modifier only watches interactionSource; it animates only if the same source is also handed
 * to a clickable or button that emits press interactions into it.
 */
@Composable
fun Modifier.pressFeedback(
    interactionSource: MutableInteractionSource,
    useAlpha: Boolean = true,
    pressedScale: Float = PressedScale,
    pressDurationMs: Int = 70,
    releaseDurationMs: Int = 150
): Modifier {
    val isPressed by interactionSource.collectIsPressedAsState()
    // The duration is picked from the current state, so pressing uses pressDurationMs and
    // releasing uses releaseDurationMs; with defaults the scale reaches 0.965 in 70 ms and returns
    // to 1 in 150 ms.
    val scale by animateFloatAsState(
        targetValue = if (isPressed) pressedScale else 1f,
        animationSpec = tween(durationMillis = if (isPressed) pressDurationMs else releaseDurationMs),
        label = "press_scale"
    )
    // With useAlpha false the target stays 1, so only the scale changes.
    val alpha by animateFloatAsState(
        targetValue = if (isPressed && useAlpha) PressedAlpha else 1f,
        animationSpec = tween(durationMillis = if (isPressed) pressDurationMs else releaseDurationMs),
        label = "press_alpha"
    )
    // The hosting View is captured here because the sound helper takes it as an argument.
    val view = LocalView.current
    // Plays the panel click sound when a press starts.
    LaunchedEffect(isPressed) {
        // The effect restarts on every change of isPressed; on release it runs too but the check
        // skips it, so each press plays at most one sound.
        if (isPressed) PanelSoundSettings.playIfEnabled(view)
    }
    return this
        .graphicsLayer {
            scaleX = scale
            scaleY = scale
        }
        .alpha(alpha)
}

@Composable
fun FeedbackIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    size: Dp = 40.dp,
    content: @Composable BoxScope.() -> Unit
) {
    // remember keeps the same source across recompositions; a new instance each time would drop
    // the press state mid-gesture.
    val interactionSource = remember { MutableInteractionSource() }
    // The source is passed both to IconButton and to pressFeedback so the button's own press
    // drives the header animation.
    IconButton(
        onClick = onClick,
        modifier = modifier
            .size(size)
            .pressFeedback(
                interactionSource = interactionSource,
                pressedScale = HeaderPressedScale,
                pressDurationMs = HeaderPressDurationMs,
                releaseDurationMs = HeaderReleaseDurationMs
            ),
        interactionSource = interactionSource
    ) {
        Box(contentAlignment = Alignment.Center) {
            content()
        }
    }
}

/**
 * The outer Box is the clickable touch target and the inner circle the visual; indication is null,
 * so the scale, fade and sound from pressFeedback are the only press feedback.
 */
@Composable
fun IosBackButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tint: Color = Color.Unspecified,
    size: Dp = 40.dp,
    touchTargetSize: Dp = HeaderTouchTargetSize,
    showBorder: Boolean = !isSystemInDarkTheme()
) {
    // An unspecified tint falls back to the theme's primary text color.
    val resolvedTint = if (tint == Color.Unspecified) feedbackIconColor else tint
    val interactionSource = remember { MutableInteractionSource() }
    Box(
        modifier = modifier
            .size(touchTargetSize)
            .pressFeedback(
                interactionSource = interactionSource,
                pressedScale = HeaderPressedScale,
                pressDurationMs = HeaderPressDurationMs,
                releaseDurationMs = HeaderReleaseDurationMs
            )
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        // Because the outer Box is sized to touchTargetSize, a larger size here is clamped to the
        // touch target by the incoming constraints.
        Box(
            modifier = Modifier
                .size(size)
                .clip(CircleShape)
                .background(feedbackSurfaceColor)
                .then(
                    if (showBorder) {
                        Modifier.border(
                            width = 1.dp,
                            color = feedbackBorderColor,
                            shape = CircleShape
                        )
                    } else {
                        Modifier
                    }
                ),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Outlined.ArrowBackIosNew,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = resolvedTint
            )
        }
    }
}

/**
 * Same structure and press behavior as IosBackButton, but the circle shows caller content instead
 * of the back arrow and applies no tint.
 */
@Composable
fun IosCircleIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    size: Dp = 40.dp,
    touchTargetSize: Dp = HeaderTouchTargetSize,
    showBorder: Boolean = !isSystemInDarkTheme(),
    content: @Composable BoxScope.() -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    Box(
        modifier = modifier
            .size(touchTargetSize)
            .pressFeedback(
                interactionSource = interactionSource,
                pressedScale = HeaderPressedScale,
                pressDurationMs = HeaderPressDurationMs,
                releaseDurationMs = HeaderReleaseDurationMs
            )
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = Modifier
                .size(size)
                .clip(CircleShape)
                .background(feedbackSurfaceColor)
                .then(
                    if (showBorder) {
                        Modifier.border(
                            width = 1.dp,
                            color = feedbackBorderColor,
                            shape = CircleShape
                        )
                    } else {
                        Modifier
                    }
                ),
            contentAlignment = Alignment.Center
        ) {
            content()
        }
    }
}

@OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)
@Composable
fun PanelTopBar(
    title: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    titleColor: Color = Color.Unspecified,
    titleSize: TextUnit = 18.sp,
    showBack: Boolean = true,
    centerTitle: Boolean = false,
    applyStatusBarPadding: Boolean = true,
    horizontalPadding: Dp = 0.dp,
    showBackBorder: Boolean = !isSystemInDarkTheme(),
    leading: @Composable RowScope.() -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {},
    showBottomDivider: Boolean = false,
    bottomPadding: Dp = 0.dp
) {
    // The resolved color is used for the title and also as the back arrow's tint.
    val resolvedColor = if (titleColor == Color.Unspecified) feedbackIconColor else titleColor
    val dividerColor = FiveSTheme.colors.divider
    // statusBarsIgnoringVisibility reports the status bar height even while the bar is hidden, so
    // the top bar keeps its position when the status bar toggles; this API needs the
    // ExperimentalLayoutApi opt-in.
    val statusBarTopPadding = if (applyStatusBarPadding) {
        WindowInsets.statusBarsIgnoringVisibility.asPaddingValues().calculateTopPadding()
    } else {
        0.dp
    }
    val resolvedTitleStyle = MaterialTheme.typography.titleLarge.copy(
        fontSize = titleSize,
        fontWeight = FontWeight.Bold
    )
    // Modifier order matters: the status bar and bottom padding sit outside the drawBehind, so the
    // divider is drawn at the bottom of the 52 dp bar and above bottomPadding; horizontalPadding
    // is applied last, inside it, so the divider still spans the full width. With a 24 dp status
    // bar and bottomPadding 8 dp the bar is 84 dp tall.
    val contentModifier = modifier
        .padding(top = statusBarTopPadding, bottom = bottomPadding)
        .drawBehind {
            if (showBottomDivider) drawLine(dividerColor, Offset(0f, size.height), Offset(size.width, size.height), 1.dp.toPx())
        }
        .fillMaxWidth()
        .height(52.dp)
        .padding(horizontal = horizontalPadding)

    // The centered layout overlays children in a Box instead of a Row; the leading slot is not
    // composed in this branch.
    if (centerTitle) {
        // Matches the back button's default 40 dp touch target.
        val sideButtonSize = 40.dp
        Box(modifier = contentModifier, contentAlignment = Alignment.TopStart) {
            if (showBack) {
                IosBackButton(
                    onClick = onBack,
                    modifier = Modifier.align(Alignment.CenterStart),
                    tint = resolvedColor,
                    showBorder = showBackBorder
                )
            }
            // Equal 56 dp padding (40 + 16) on both sides keeps the title centered on the bar
            // whether or not the back button is shown, and ellipsizes long titles.
            Text(
                text = title,
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = sideButtonSize + 16.dp),
                color = resolvedColor,
                style = resolvedTitleStyle,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Row(
                modifier = Modifier.align(Alignment.CenterEnd),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                actions()
            }
        }
    } else {
        // The row layout places the back button first, then a weighted inner row that takes the
        // remaining width, then the actions.
        Row(
            modifier = contentModifier,
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            if (showBack) {
                IosBackButton(
                    onClick = onBack,
                    tint = resolvedColor,
                    showBorder = showBackBorder
                )
            }
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The title takes all free width of the inner row, so leading content is pushed to
                // that row's end, just before the actions.
                Text(
                    text = title,
                    modifier = Modifier.weight(1f),
                    color = resolvedColor,
                    style = resolvedTitleStyle,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                leading()
            }
            // Actions sit at the far end, 10 dp from the inner row.
            actions()
        }
    }
}
