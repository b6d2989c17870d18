package com.example.a5s.ui.main

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.example.a5s.R
import com.example.a5s.ui.theme.FiveSTheme
import java.util.Locale
import kotlin.math.roundToInt

/** Share of an entry animation that falls inside [start, end], clamped to 0..1. */
internal fun Float.staggeredProgress(start: Float, end: Float): Float =
    ((this - start) / (end - start)).coerceIn(0f, 1f)

/** Fades a section in while sliding it up from [offset] below its place. */
internal fun revealModifier(progress: Float, offset: Dp): Modifier = Modifier.graphicsLayer {
    alpha = progress
    translationY = (1f - progress) * offset.toPx()
}

@Composable
internal fun HelpInfoButton(onClick: () -> Unit) {
    FeedbackIconButton(onClick = onClick, size = 24.dp) {
        Icon(Icons.Outlined.Info, contentDescription = null, tint = FiveSTheme.colors.textSecondary, modifier = Modifier.size(18.dp))
    }
}

@Composable
internal fun SettingsInfoDialog(title: String, message: String, onDismiss: () -> Unit) {
    PanelDialogScaffold(
        title = title,
        onDismiss = onDismiss,
        actions = { PanelDialogActionRow(dismissText = stringResource(R.string.common_got_it), onDismiss = onDismiss) }
    ) {
        Text(message, color = FiveSTheme.colors.textSecondary)
    }
}

@Composable
internal fun SettingOptionsDialog(
    title: String,
    options: List<SettingOption>,
    selected: String,
    onDismiss: () -> Unit,
    onSelect: (SettingOption) -> Unit,
) {
    PanelDialogScaffold(title = title, onDismiss = onDismiss) {
        PanelDialogOptionList(
            options = options.map { it.label },
            selectedIndex = options.indexOfFirst { it.value == selected }.takeIf { it >= 0 },
            onSelect = { index -> onSelect(options[index]) }
        )
    }
}

/** Raw value as the device stores it, shown through the config's display scale and suffix. */
private fun sliderDisplayText(config: SliderConfig, raw: Float): String {
    val shown = raw * config.displayScale
    val text = config.displayFractionDigits?.let { String.format(Locale.US, "%.${it}f", shown) }
        ?: if (shown % 1f == 0f) shown.toInt().toString() else shown.toString()
    return text + config.suffix
}

/** The config's step nearest a slider position, which the slider reports with float error (60.000004 for 60). */
private fun SliderConfig.snap(raw: Float): Float = if (step > 0f) (min + ((raw - min) / step).roundToInt() * step).coerceIn(min, max) else raw

private fun sliderRawText(raw: Float): String = if (raw % 1f == 0f) raw.toInt().toString() else raw.toString()

/** Slider editor; the confirmed value is snapped to the config's step inside its range. */
@Composable
internal fun SliderSettingDialog(
    title: String,
    config: SliderConfig,
    value: String,
    onDismiss: () -> Unit,
    onConfirm: (String, String) -> Unit,
) {
    val current = remember(value) { mutableStateOf(value.toFloatOrNull()?.coerceIn(config.min, config.max) ?: config.min) }
    val steps = if (config.step > 0f) (((config.max - config.min) / config.step).roundToInt() - 1).coerceAtLeast(0) else 0
    PanelDialogScaffold(
        title = title,
        onDismiss = onDismiss,
        actions = {
            PanelDialogActionRow(
                dismissText = stringResource(R.string.common_cancel),
                onDismiss = onDismiss,
                confirmText = stringResource(R.string.common_confirm),
                onConfirm = { onConfirm(sliderRawText(current.value), sliderDisplayText(config, current.value)) }
            )
        }
    ) {
        Text(sliderDisplayText(config, current.value), color = FiveSTheme.colors.textPrimary)
        Slider(value = current.value, onValueChange = { current.value = config.snap(it) }, valueRange = config.min..config.max, steps = steps)
        if (config.helperText.isNotBlank()) Text(config.helperText, color = FiveSTheme.colors.textSecondary)
    }
}

/**
 * Text editor. A numeric config refuses a value that does not parse or lies outside min..max and
 * keeps the dialog open with the error; text mode sends the trimmed text.
 */
@Composable
internal fun TextInputSettingDialog(
    title: String,
    config: TextInputConfig,
    value: String,
    onDismiss: () -> Unit,
    onConfirm: (String, String) -> Unit,
) {
    val text = remember(value) { mutableStateOf(value) }
    val invalid = remember { mutableStateOf(false) }
    PanelDialogScaffold(
        title = title,
        onDismiss = onDismiss,
        actions = {
            PanelDialogActionRow(
                dismissText = stringResource(R.string.common_cancel),
                onDismiss = onDismiss,
                confirmText = stringResource(R.string.common_confirm),
                onConfirm = {
                    val trimmed = text.value.trim()
                    if (!config.textMode && !isWithinTextInputRange(config, trimmed)) {
                        invalid.value = true
                    } else {
                        onConfirm(trimmed, trimmed + config.suffix)
                    }
                }
            )
        }
    ) {
        OutlinedTextField(value = text.value, onValueChange = { text.value = it; invalid.value = false }, singleLine = true, suffix = { Text(config.suffix) })
        if (invalid.value) Text(stringResource(R.string.settings_invalid_number), color = FiveSTheme.colors.error)
    }
}

internal fun isWithinTextInputRange(config: TextInputConfig, raw: String): Boolean {
    val number = raw.toFloatOrNull() ?: return false
    return (config.min == null || number >= config.min) && (config.max == null || number <= config.max)
}
