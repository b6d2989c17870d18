/*
 * Turns the app's semantic FiveSColors palette into a Material 3 color scheme and wraps content in
 * MaterialTheme with it. _5STheme picks the light or dark palette and may replace its primary,
 * secondary and tertiary with the platform's dynamic colors. It then passes the palette through
 * buildColorScheme to one of two mapping extensions. The same composable publishes the chosen
 * palette and the dark flag through two static composition locals, so descendants can read them
 * alongside MaterialTheme.colorScheme.
 */
package com.example.a5s.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/**
 * Defaults to the light palette, so a read outside any _5STheme gets light colors instead of
 * failing; a static local recomposes the whole provided subtree when its value changes.
 */
internal val LocalFiveSColors = staticCompositionLocalOf { LightFiveSColors }

/** Whether the enclosing _5STheme was built dark. */
val LocalIsDarkTheme = staticCompositionLocalOf { false }

// Both paths build the scheme from the semantic colors; the flag does not change the result.
private fun buildColorScheme(
    semanticColors: FiveSColors,
    useDynamicColor: Boolean,
    darkTheme: Boolean,
): ColorScheme {
    if (!useDynamicColor) {
        return if (darkTheme) semanticColors.toDarkScheme() else semanticColors.toLightScheme()
    }
    return if (darkTheme) semanticColors.toDarkScheme() else semanticColors.toLightScheme()
}

/**
 * Several slots share one source: textPrimary fills every on-container role, and primary doubles
 * as inversePrimary. The on-secondary, on-tertiary and on-error slots and the inverse pair use
 * fixed literals, not palette fields.
 */
private fun FiveSColors.toLightScheme() = lightColorScheme(
    primary = primary,
    onPrimary = onPrimary,
    primaryContainer = primaryContainer,
    onPrimaryContainer = textPrimary,
    inversePrimary = primary,

    secondary = secondary,
    onSecondary = Color.White,
    secondaryContainer = chipBackground,
    onSecondaryContainer = textPrimary,

    tertiary = accent,
    onTertiary = Color.White,
    tertiaryContainer = surfaceVariant,
    onTertiaryContainer = textPrimary,

    background = background,
    onBackground = onSurface,
    surface = surface,
    onSurface = onSurface,
    surfaceVariant = surfaceVariant,
    onSurfaceVariant = textSecondary,

    inverseSurface = Color(0xFF1F2328),
    inverseOnSurface = Color(0xFFF3F5F7),

    error = error,
    onError = Color.White,

    outline = border,
)

/**
 * Matches the light mapping except that the on-colors for secondary, tertiary and error and the
 * inverse pair take different fixed literals, and the secondary and tertiary on-container slots
 * use onSurface instead of textPrimary.
 */
private fun FiveSColors.toDarkScheme() = darkColorScheme(
    primary = primary,
    onPrimary = onPrimary,
    primaryContainer = primaryContainer,
    onPrimaryContainer = textPrimary,
    inversePrimary = primary,

    secondary = secondary,
    onSecondary = Color(0xFF111418),
    secondaryContainer = chipBackground,
    onSecondaryContainer = onSurface,

    tertiary = accent,
    onTertiary = Color(0xFF111418),
    tertiaryContainer = surfaceVariant,
    onTertiaryContainer = onSurface,

    background = background,
    onBackground = onSurface,
    surface = surface,
    onSurface = onSurface,
    surfaceVariant = surfaceVariant,
    onSurfaceVariant = textSecondary,

    inverseSurface = Color(0xFFF3F5F7),
    inverseOnSurface = Color(0xFF111418),

    error = error,
    onError = Color(0xFF111418),

    outline = border,
)

@Composable
fun _5STheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit,
) {
    val semanticColors = if (darkTheme) DarkFiveSColors else LightFiveSColors

    val colorScheme = when {
        // The dynamic scheme functions need API 31 (S); on older devices, or when dynamicColor is
        // false, the static palette is used unchanged.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            val dynamicScheme = if (darkTheme) {
                dynamicDarkColorScheme(context)
            } else {
                dynamicLightColorScheme(context)
            }
            // Only these three roles come from the dynamic scheme; every other slot, including
            // primaryContainer and onPrimary, still comes from the static palette.
            buildColorScheme(
                semanticColors = semanticColors.copy(
                    primary = dynamicScheme.primary,
                    secondary = dynamicScheme.secondary,
                    tertiary = dynamicScheme.tertiary,
                ),
                useDynamicColor = true,
                darkTheme = darkTheme,
            )
        }
        else -> buildColorScheme(semanticColors, false, darkTheme)
    }

    // LocalFiveSColors receives the unmodified palette, not the copy built for dynamic color, so
    // its readers see the static primary even when dynamic color is on.
    CompositionLocalProvider(
        LocalFiveSColors provides semanticColors,
        LocalIsDarkTheme provides darkTheme,
    ) {
        // Typography is the object defined in Type.kt.
        MaterialTheme(
            colorScheme = colorScheme,
            typography = Typography,
            content = content,
        )
    }
}
