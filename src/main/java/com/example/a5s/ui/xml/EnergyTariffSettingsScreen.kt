/*
 * Converts tariff times and prices between input-field text and numbers, and hosts the tariff
 * editor built on them. The screen keeps the billing mode, the fixed-price text and a list of
 * editable rules as Compose state, seeded once from the given settings. Every recomposition
 * re-parses that state to decide whether saving is allowed. Each rule editor reports a keystroke
 * back as a replacement rule in that list. Saving passes the parsed rules to
 * EnergyTariffCalculator for validation, then hands back a copy of the settings.
 */
package com.example.a5s.ui.xml

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.background
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.a5s.R
import com.example.a5s.ui.main.EnergyBillingMode
import com.example.a5s.ui.main.EnergyTariffCalculator
import com.example.a5s.ui.main.EnergyTariffSettings
import com.example.a5s.ui.theme.FiveSTheme
import java.math.BigDecimal
import java.util.Locale

/** "HH:mm" as a minute of day; "24:00" is accepted as the end of the day. */
internal fun parseMinute(text: String): Int? {
    // Splits on every colon, so text with seconds such as "08:30:00" gives three parts and is
    // refused. One-digit fields are accepted: "8:5" gives 485.
    val parts = text.trim().split(':')
    if (parts.size != 2) return null
    val hour = parts[0].toIntOrNull() ?: return null
    val minute = parts[1].toIntOrNull() ?: return null
    // Hour 24 is allowed only with minute 0, so results run from 0 to 1440. For example, "08:30"
    // gives 510, "24:00" gives 1440 and "24:30" gives null.
    if (hour !in 0..24 || minute !in 0..59 || (hour == 24 && minute != 0)) return null
    return hour * 60 + minute
}

/**
 * Inverse of parseMinute, with two-digit fields. Locale.US keeps the digits ASCII under any device
 * locale: 510 gives "08:30" and 1440 gives "24:00".
 */
internal fun formatMinute(minute: Int): String =
    String.format(Locale.US, "%02d:%02d", minute / 60, minute % 60)

/** A decimal with either '.' or ',' as separator; null when it is not a finite number. */
internal fun parseTariffFloat(text: String): Float? =
    text.trim().replace(',', '.').toFloatOrNull()?.takeIf { it.isFinite() }

/** Plain digits without trailing zeros: 0.120 gives "0.12", 1.0 gives "1". */
internal fun formatTariffNumber(value: Float): String =
    BigDecimal(value.toString()).stripTrailingZeros().toPlainString()

/**
 * Edits the billing mode, the fixed price and the time-of-use rules. Saving is offered only while
 * every time and price parses; overlapping rules are refused through onOverlapError.
 */
@Composable
internal fun EnergyTariffSettingsScreen(
    settings: EnergyTariffSettings,
    onBack: () -> Unit,
    onSave: (EnergyTariffSettings) -> Unit,
    onOverlapError: () -> Unit,
) {
    // The editing state is remembered without keys, so it is seeded from settings on first
    // composition only, and a later settings argument does not reset what was typed. The price is
    // held as text so that input which does not parse, such as an empty field, stays visible.
    var billingMode by remember { mutableStateOf(settings.billingMode) }
    var fixedPrice by remember { mutableStateOf(formatTariffNumber(settings.fixedPrice)) }
    // A state list, so replacing or removing an element recomposes the rule editors. Each rule
    // holds its time and price fields as raw text.
    val rules = remember { mutableStateListOf<EditableTariffRule>().apply { addAll(settings.timeOfUseRules.map(EditableTariffRule::from)) } }
    val parsedFixed = parseTariffFloat(fixedPrice)
    // Recomputed on every recomposition; a null entry marks a rule that failed to convert, which
    // is what canSave looks for.
    val parsedRules = rules.map { it.toRule() }
    // Rules are checked even in fixed mode, where their editors are hidden, so an unparsable
    // hidden rule still disables saving. The fixed price must parse in either mode.
    val canSave = parsedFixed != null && parsedRules.none { it == null }

    Column(Modifier.fillMaxSize().systemBarsPadding()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = FiveSTheme.colors.textPrimary)
            }
            Text(
                stringResource(R.string.energy_tariff_settings_title),
                modifier = Modifier.weight(1f),
                color = FiveSTheme.colors.textPrimary,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(stringResource(R.string.energy_tariff_billing_mode), color = FiveSTheme.colors.textSecondary, fontSize = 13.sp)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(
                    selected = billingMode == EnergyBillingMode.Fixed,
                    onClick = { billingMode = EnergyBillingMode.Fixed },
                    label = { Text(stringResource(R.string.energy_tariff_fixed)) },
                )
                FilterChip(
                    selected = billingMode == EnergyBillingMode.TimeOfUse,
                    onClick = { billingMode = EnergyBillingMode.TimeOfUse },
                    label = { Text(stringResource(R.string.energy_tariff_time_of_use)) },
                )
            }
            // Shown in both modes. Its text also seeds the price of each rule added later.
            OutlinedTextField(
                value = fixedPrice,
                onValueChange = { fixedPrice = it },
                label = { Text(stringResource(R.string.energy_tariff_fixed_price)) },
                suffix = { Text("${settings.currencyUnit}/kWh") },
                isError = parsedFixed == null,
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // Switching to fixed mode only hides the rule editors; the rule list itself is kept.
            if (billingMode == EnergyBillingMode.TimeOfUse) {
                Text(stringResource(R.string.energy_tariff_time_rules), color = FiveSTheme.colors.textSecondary, fontSize = 13.sp)
                // Each editor's callbacks capture its index at composition. An edit replaces that
                // slot, and a delete shifts the later rules up by one.
                rules.forEachIndexed { index, rule ->
                    TariffRuleEditor(
                        rule = rule,
                        onChange = { rules[index] = it },
                        onDelete = { rules.removeAt(index) },
                    )
                }
                // A new rule starts where the last one ends and lasts an hour, capped at the end
                // of the day. A last end of "22:30" gives 22:30 to 23:30, and "23:30" gives 23:30
                // to "24:00" because 1470 is capped at 1440. "24:00" wraps through % 1440 to
                // "00:00" to "01:00". With no rules, or an unparsable last end, the new rule
                // starts at "00:00". Its name is blank and its price is the fixed-price text as
                // typed.
                TextButton(
                    onClick = {
                        val start = (parseMinute(rules.lastOrNull()?.end.orEmpty()) ?: 0) % (24 * 60)
                        rules.add(
                            EditableTariffRule(
                                name = "",
                                start = formatMinute(start),
                                end = formatMinute((start + 60).coerceAtMost(24 * 60)),
                                price = fixedPrice,
                            )
                        )
                    },
                    content = ComposableSingletonsEnergyTariffSettingsActivityKt.addRuleButtonContent,
                )
            }
            // Enabled only while canSave holds. That means parsedFixed is non-null when the click
            // runs, and filterNotNull drops nothing.
            TextButton(
                enabled = canSave,
                onClick = {
                    val validRules = parsedRules.filterNotNull()
                    if (!EnergyTariffCalculator.validateRules(validRules)) {
                        // A rejected rule list goes to onOverlapError; onSave is not called and
                        // the edited state is kept.
                        onOverlapError()
                    } else {
                        // Only the mode, fixed price and rules change; other settings such as the
                        // currency unit are copied as they are. The fixed price is clamped at
                        // zero, so "-0.5" is saved as 0. The rules are stored whatever the mode.
                        onSave(
                            settings.copy(
                                billingMode = billingMode,
                                fixedPrice = (parsedFixed ?: settings.fixedPrice).coerceAtLeast(0f),
                                timeOfUseRules = validRules,
                            )
                        )
                    }
                },
            ) { Text(stringResource(R.string.common_confirm)) }
        }
    }
}

/**
 * Stateless editor for one rule. Each field edit sends a copy of the rule with that field
 * replaced, and the caller stores it, so the text shown always comes from the caller's list.
 */
@Composable
private fun TariffRuleEditor(
    rule: EditableTariffRule,
    onChange: (EditableTariffRule) -> Unit,
    onDelete: () -> Unit,
) {
    // Only the exact names "Valley", "Peak" and "Flat" get localized titles. Any other name is
    // shown as it is, and a blank one as "TOU".
    val title = when (rule.name) {
        "Valley" -> stringResource(R.string.energy_tariff_rule_valley)
        "Peak" -> stringResource(R.string.energy_tariff_rule_peak)
        "Flat" -> stringResource(R.string.energy_tariff_rule_flat)
        else -> rule.name.ifBlank { "TOU" }
    }
    Column(
        Modifier
            .fillMaxWidth()
            .background(StatisticsThemeColors.surface, RoundedCornerShape(12.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(title, modifier = Modifier.weight(1f), color = FiveSTheme.colors.textPrimary, fontWeight = FontWeight.SemiBold)
            TextButton(onClick = onDelete) { Text(stringResource(R.string.energy_tariff_delete_rule_short)) }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A time field is marked as an error while its text fails parseMinute, for example
            // "25:00" or "8.30".
            OutlinedTextField(
                value = rule.start,
                onValueChange = { onChange(rule.copy(start = it)) },
                label = { Text(stringResource(R.string.energy_tariff_start_time)) },
                isError = parseMinute(rule.start) == null,
                singleLine = true,
                modifier = Modifier.weight(1f),
            )
            OutlinedTextField(
                value = rule.end,
                onValueChange = { onChange(rule.copy(end = it)) },
                label = { Text(stringResource(R.string.energy_tariff_end_time)) },
                isError = parseMinute(rule.end) == null,
                singleLine = true,
                modifier = Modifier.weight(1f),
            )
            // A comma works as the decimal separator here, so "0,35" is not an error.
            OutlinedTextField(
                value = rule.price,
                onValueChange = { onChange(rule.copy(price = it)) },
                label = { Text(stringResource(R.string.energy_tariff_price)) },
                isError = parseTariffFloat(rule.price) == null,
                singleLine = true,
                modifier = Modifier.weight(1f),
            )
        }
    }
}
