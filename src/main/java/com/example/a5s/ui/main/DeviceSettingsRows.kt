package com.example.a5s.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.a5s.R
import com.example.a5s.ui.theme.FiveSTheme
import kotlin.math.roundToInt

internal val settingsCard: Color
    @Composable get() = FiveSTheme.colors.cardBackground

internal val settingsDivider: Color
    @Composable get() = FiveSTheme.colors.divider

internal val settingsSubText: Color
    @Composable get() = FiveSTheme.colors.textSecondary

private fun settingIdentity(code: String?): String = code.orEmpty().lowercase().filter { it.isLetterOrDigit() }

internal fun isEcoSettingCode(code: String?): Boolean = settingIdentity(code) in setOf("ecoquitemodeas", "ecoonoffus")
internal fun isAcChargeStopSettingCode(code: String?): Boolean = settingIdentity(code) == "acchargestopvalueiaos"
internal fun isDcOutputVoltageSettingCode(code: String?): Boolean = settingIdentity(code) == "dcoutputviaos"
internal fun isXt60InputModeSettingCode(code: String?): Boolean = settingIdentity(code) == "xt60inputmodeiaos"
internal fun isOutputPortMemorySettingCode(code: String?): Boolean =
    settingIdentity(code) in setOf("outputiomemoryus", "outputiomemoryios", "memoryoutputus")
internal fun isAcPortMemorySettingCode(code: String?): Boolean =
    settingIdentity(code).let { it.startsWith("ac") && "memory" in it }
internal fun isDcPortMemorySettingCode(code: String?): Boolean =
    settingIdentity(code).let { it.startsWith("dc") && "memory" in it }
internal fun isGeneratorChargingModeSettingCode(code: String?): Boolean =
    settingIdentity(code) in setOf("generatorchargingmodelab", "dynamomodeios")

/** Info text for an output-port-memory setting; the TSL-level and app-level codes share one text. */
internal fun resolveOutputPortMemoryInfoMessageRes(code: String?): Int? =
    if (isOutputPortMemorySettingCode(code)) R.string.settings_output_port_memory_info_message else null

/** Raw value a toggle sends: its on/off option when the TSL lists one, else the boolean itself. */
internal fun toggleTargetRawValue(item: SettingsItem.Toggle, checked: Boolean): Any =
    item.options.firstOrNull { option ->
        val value = option.value.trim().lowercase()
        if (checked) value == "1" || value == "true" else value == "0" || value == "false"
    }?.value ?: checked

internal fun deviceSettingsToggleHandler(item: SettingsItem, onToggleSetting: (String, Any) -> Unit): (Boolean) -> Unit =
    ToggleSettingAction(item) { code, value -> if (value != null) onToggleSetting(code, value) }

internal fun deviceSettingsOutputPortInfo(item: SettingsItem, outputPortMemoryInfoMessageRes: MutableState<Int?>): () -> Unit =
    if (item is SettingsItem.Toggle) {
        OutputPortMemoryInfoFromToggleAction(item, outputPortMemoryInfoMessageRes)
    } else {
        OutputPortMemoryInfoFromValueAction(item, outputPortMemoryInfoMessageRes)
    }

internal fun deviceSettingsValueClick(
    item: SettingsItem,
    onOpenDeviceInfo: () -> Unit,
    onOpenDeviceShare: () -> Unit,
    onOpenLaboratory: () -> Unit,
    onOpenOta: () -> Unit,
    onOpenChargeDischargeLimits: () -> Unit,
    onOpenStartStopVoltageControl: () -> Unit,
    onConfigureWifi: () -> Unit,
    editingValueItem: MutableState<SettingsItem.Value?>,
): () -> Unit = ItemClickAction(
    item, onOpenDeviceInfo, onOpenDeviceShare, onOpenLaboratory, onOpenOta, onOpenChargeDischargeLimits,
    onOpenStartStopVoltageControl, onConfigureWifi, editingValueItem,
)

@Composable
private fun SettingsRowFrame(label: String, enabled: Boolean, onInfoClick: (() -> Unit)?, onClick: (() -> Unit)?, trailing: @Composable () -> Unit) {
    val colors = FiveSTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onClick != null && enabled) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 24.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = if (enabled) colors.textPrimary else colors.textTertiary, fontSize = 15.sp)
        if (onInfoClick != null) {
            Spacer(Modifier.width(6.dp))
            HelpInfoButton(onClick = onInfoClick)
        }
        Spacer(Modifier.weight(1f))
        trailing()
    }
}

@Composable
internal fun ToggleRow(
    item: SettingsItem.Toggle,
    checked: Boolean,
    enabled: Boolean,
    onToggleChange: (Boolean) -> Unit,
    onInfoClick: (() -> Unit)?,
) {
    SettingsRowFrame(item.label, enabled, onInfoClick, onClick = null) {
        FigmaToggle(checked = checked, loading = !enabled, enabled = enabled, onCheckedChange = onToggleChange)
    }
}

@Composable
internal fun ValueRow(
    item: SettingsItem.Value,
    displayValue: String,
    enabled: Boolean,
    onClick: () -> Unit,
    onInfoClick: (() -> Unit)?,
) {
    SettingsRowFrame(item.label, enabled, onInfoClick, onClick) {
        Text(displayValue, color = settingsSubText, fontSize = 14.sp)
    }
}

@Composable
internal fun InfoDialogMessage(text: String) {
    Text(text, color = settingsSubText, fontSize = 14.sp)
}

@Composable
internal fun PercentageSliderThumb() {
    Spacer(Modifier.size(width = 22.dp, height = 22.dp).background(DashboardColors.accentOrange, RoundedCornerShape(999.dp)))
}

@Composable
internal fun DurationChip(label: String, selected: Boolean, onClick: () -> Unit) {
    val colors = FiveSTheme.colors
    Text(
        text = label,
        color = if (selected) colors.onPrimary else colors.textPrimary,
        fontSize = 14.sp,
        modifier = Modifier
            .background(if (selected) colors.primary else colors.chipBackground, RoundedCornerShape(999.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
    )
}

/**
 * Start and cutoff voltage of one pair as two sliders over the pair's shared range; the pair is
 * committed only when the start/cutoff order matches its relation.
 */
@Composable
internal fun StartStopVoltagePairCard(
    pair: StartStopVoltagePairUiState,
    pending: Boolean,
    invalidText: String,
    onPairCommit: (String, String) -> Unit,
) {
    val start = remember(pair) { mutableStateOf(pair.startRawValue.toFloatOrNull() ?: pair.lowerConfig.min) }
    val cutoff = remember(pair) { mutableStateOf(pair.cutoffRawValue.toFloatOrNull() ?: pair.upperConfig.max) }
    val valid = if (pair.relation == StartStopVoltageRelation.StartAboveCutoff) start.value > cutoff.value else start.value < cutoff.value
    fun shown(config: SliderConfig, raw: Float) = String.format("%.${config.displayFractionDigits ?: 1}f", raw * config.displayScale) + config.suffix
    fun steps(config: SliderConfig) = if (config.step > 0f) (((config.max - config.min) / config.step).roundToInt() - 1).coerceAtLeast(0) else 0
    Column(
        Modifier.fillMaxWidth().background(settingsCard, RoundedCornerShape(18.dp)).padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(pair.sectionTitle, color = FiveSTheme.colors.textPrimary)
        Text("${pair.startLabel}  ${shown(pair.lowerConfig, start.value)}", color = settingsSubText)
        Slider(value = start.value, onValueChange = { start.value = it }, enabled = !pending, valueRange = pair.lowerConfig.min..pair.lowerConfig.max, steps = steps(pair.lowerConfig),
            onValueChangeFinished = { if (valid) onPairCommit(start.value.toString(), cutoff.value.toString()) })
        Text("${pair.cutoffLabel}  ${shown(pair.upperConfig, cutoff.value)}", color = settingsSubText)
        Slider(value = cutoff.value, onValueChange = { cutoff.value = it }, enabled = !pending, valueRange = pair.upperConfig.min..pair.upperConfig.max, steps = steps(pair.upperConfig),
            onValueChangeFinished = { if (valid) onPairCommit(start.value.toString(), cutoff.value.toString()) })
        if (!valid) Text(invalidText, color = FiveSTheme.colors.error)
    }
}
