package com.example.a5s.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * The app's semantic palette. LightFiveSColors and DarkFiveSColors pass the 51 slots
 * positionally, in this order; the slot names follow the colorX resources of the XML screens.
 */
@Immutable
data class FiveSColors(
    val background: Color,
    val cardBackground: Color,
    val surface: Color,
    val surfaceVariant: Color,
    val elevatedSurface: Color,
    val panelBackground: Color,
    val fieldBackground: Color,
    val chipBackground: Color,
    val divider: Color,
    val border: Color,
    val overlayScrim: Color,
    val overlayLoading: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val textTertiary: Color,
    val textDisabled: Color,
    val hint: Color,
    val onPrimary: Color,
    val onSurface: Color,
    val primary: Color,
    val secondary: Color,
    val primaryContainer: Color,
    val tertiary: Color,
    val success: Color,
    val batteryNormal: Color,
    val accent: Color,
    val error: Color,
    val info: Color,
    val charging: Color,
    val outputPower: Color,
    val inputPower: Color,
    val discharging: Color,
    val deviceOnline: Color,
    val softAccentText: Color,
    val switchActive: Color,
    val deviceOffline: Color,
    val fault: Color,
    val solarInput: Color,
    val iconPrimary: Color,
    val iconSecondary: Color,
    val ripple: Color,
    val loginSurface: Color,
    val loginClearBackground: Color,
    val softCardBackground: Color,
    val softCardBorder: Color,
    val buttonSoftBackground: Color,
    val chipStroke: Color,
    val buttonGradientStart: Color,
    val buttonGradientEnd: Color,
    val buttonDisabled: Color,
    val fieldStroke: Color,
) {
    /** The enabled primary button's fill, from the two gradient slots. */
    val buttonGradient: Brush
        get() = Brush.horizontalGradient(listOf(buttonGradientStart, buttonGradientEnd))
}
