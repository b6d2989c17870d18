/*
 * Turns a numeric device property into a list of discrete value options and lets the user pick one
 * with a stepped slider in a dialog. percentageSliderOptions decides where the options come from:
 * it reuses labelled or enum options when they look like slider stops, and otherwise generates
 * stops from a percentage range or from min, max and step. showAutomationPercentageSliderDialog
 * hosts a Compose card in a ComponentDialog, and the slider moves over option indices rather than
 * raw numbers. Confirming hands the selected option to the caller and then dismisses the dialog.
 * An empty option list shows nothing, and a single option is confirmed at once without a dialog.
 */
package com.example.a5s.ui.xml

import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.activity.ComponentDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.a5s.R
import com.example.a5s.automation.AutomationValueOption
import com.example.a5s.automation.DevicePropertyMeta
import com.example.a5s.automation.PropertyValueType
import com.example.a5s.ui.base.BaseActivity
import com.example.a5s.ui.main.DashboardColors
import com.example.a5s.ui.main.PanelDialogActionRow
import com.example.a5s.ui.main.buildSliderAnchorLabels
import com.example.a5s.ui.main.PanelDialogSurface
import com.example.a5s.ui.main.PanelDialogText
import com.example.a5s.ui.theme.FiveSTheme
import com.example.a5s.ui.theme._5STheme
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.roundToInt

/**
 * Tries the sources in a fixed order and returns the first that fits: percent-labelled options,
 * numeric enum options, percentage stops, then generic INT/FLOAT stops. When existingOptions is
 * empty, the property's enumOptions are used as the base list instead. An empty result means no
 * slider applies, and showAutomationPercentageSliderDialog returns without showing anything for
 * it.
 */
fun DevicePropertyMeta.percentageSliderOptions(
    existingOptions: List<AutomationValueOption> = emptyList(),
): List<AutomationValueOption> {
    val baseOptions = existingOptions.ifEmpty {
        enumOptions.map { AutomationValueOption(it.displayName, it.value) }
    }
    // Options already labelled as percentages are used as they are.
    baseOptions.filter { it.label.contains("%") }.takeIf { it.size >= 2 }?.let { return it }

    // Enum options whose values and labels are all numeric are kept as given only when there are
    // at least six of them. For example, an ENUM with four numeric options and fewer than two "%"
    // labels falls through to this point; isPercentageNumericProperty rejects ENUM and the type
    // check below returns an empty list.
    if (
        valueType == PropertyValueType.ENUM &&
        baseOptions.size >= 6 &&
        baseOptions.all(AutomationValueOption::isNumericSliderOption)
    ) {
        return baseOptions
    }

    if (isPercentageNumericProperty()) {
        val range = percentageRange() ?: return emptyList()
        // The 0.0001 tolerance lets float bounds such as 100.00001 pass. A range outside 0–100, or
        // a min not below max, yields no stops.
        if (range.min < -0.0001 || range.max > 100.0001 || range.min >= range.max) return emptyList()
        val step = range.step.takeIf { it > 0.0 } ?: return emptyList()
        return synthesizeNumericStops(range.min, range.max, step, "%")
    }

    if (valueType != PropertyValueType.INT && valueType != PropertyValueType.FLOAT) {
        return emptyList()
    }
    val min = minValue ?: return emptyList()
    val max = maxValue ?: return emptyList()
    if (max <= min) return emptyList()
    // A positive step from the metadata is used when present; otherwise INT gets 1 and FLOAT gets
    // a fiftieth of the span.
    val resolvedStep = step?.takeIf { it > 0.0 }
        ?: defaultNumericStep(min, max, valueType == PropertyValueType.INT)
    // A blank or missing unit gives bare numbers as labels.
    val numericUnit = unit?.trim().orEmpty()
    return synthesizeNumericStops(min, max, resolvedStep, numericUnit)
}

/**
 * Accepts an option only if its raw value, after trimming and dropping one trailing "%", parses as
 * a number, and its label is empty or uses only digits, '.', '-', '+', spaces and '%'. For
 * example, raw "25" with label "25 %" passes, while the label "Low" fails.
 */
private fun AutomationValueOption.isNumericSliderOption(): Boolean {
    val value = rawValue.trim().removeSuffix("%").trim()
    if (value.isEmpty() || value.toDoubleOrNull() == null) return false
    val label = label.trim()
    return label.isEmpty() || label.all { it.isDigit() || it == '.' || it == '-' || it == '+' || it == ' ' || it == '%' }
}

/**
 * Slack allowed when comparing a computed stop against the maximum, so rounding just past max
 * still counts as reaching it.
 */
private val SliderDecimalTolerance = BigDecimal("0.000001")

/**
 * Builds evenly spaced options from min to max. BigDecimal.valueOf goes through the double's
 * decimal string, so a step of 0.1 adds up exactly instead of drifting like binary floating point.
 */
private fun DevicePropertyMeta.synthesizeNumericStops(
    min: Double,
    max: Double,
    step: Double,
    unitSuffix: String,
): List<AutomationValueOption> {
    val isInt = valueType == PropertyValueType.INT
    val minDecimal = BigDecimal.valueOf(min)
    val maxDecimal = BigDecimal.valueOf(max)
    val stepDecimal = BigDecimal.valueOf(step)
    if (stepDecimal <= BigDecimal.ZERO) return emptyList()
    // For FLOAT, the display scale is the step's number of decimals, clamped to 0–4. A step of
    // 0.25 gives 2, and a step of 1E+1 strips to scale -1, which is clamped to 0.
    val scale = if (isInt) 0 else stepDecimal.stripTrailingZeros().scale().coerceIn(0, 4)
    // When the span holds more than 199 steps, the stride grows by a whole multiple of the step.
    val stride = stepDecimal * (maxDecimal - minDecimal)
        .divide(stepDecimal * BigDecimal.valueOf(199), 0, RoundingMode.CEILING).max(BigDecimal.ONE)
    // At most 200 stops; the last one is clamped to the maximum.
    return buildList {
        // The cap of 200 bounds the list even when the step is tiny against the span; a widened
        // stride ends with a stop clamped to the maximum.
        for (index in 0 until 200) {
            // Example: min 0, max 1000, step 1 gives 1000/199 ≈ 5.03, rounded up to a stride of 6.
            // Stops run 0, 6, …, 996, then 1002 overshoots and is replaced by 1000, so there are
            // 168 stops.
            var raw = minDecimal + stride * BigDecimal.valueOf(index.toLong())
            if (raw > maxDecimal + SliderDecimalTolerance) {
                // With an unwidened stride, an overshooting stop ends the list and max itself is
                // not added. For example, 0..10 with step 3 yields 0, 3, 6, 9.
                if (stride.compareTo(stepDecimal) == 0) break
                raw = maxDecimal
            }
            // Values that overshoot max by no more than the tolerance are shown as max.
            val value = if (raw > maxDecimal) maxDecimal else raw
            val display = value.cleanSliderNumber(isInt, scale)
            val label = when (unitSuffix) {
                "" -> display
                "%" -> "$display%"
                else -> "$display $unitSuffix"
            }
            // The raw value is the bare number, and only the label carries the unit. For example,
            // "25" becomes the label "25%" with "%" or "25 kW" with "kW".
            add(AutomationValueOption(label, display))
            if (value >= maxDecimal) break
        }
    }
}

/**
 * INT rounds half-up to a whole number. FLOAT rounds half-up to the given scale and drops trailing
 * zeros. toPlainString keeps a stripped 100 from printing as "1E+2".
 */
private fun BigDecimal.cleanSliderNumber(isInt: Boolean, scale: Int): String {
    val normalized = if (isInt) setScale(0, RoundingMode.HALF_UP) else setScale(scale, RoundingMode.HALF_UP).stripTrailingZeros()
    val raw = normalized.toPlainString()
    return if (raw == "-0") "0" else raw
}

/**
 * Only INT and FLOAT qualify. A percent-like unit or a code in the known table is enough on its
 * own. Otherwise the name must suggest a percentage, and the property must also have a range
 * inside 0–100 with min below max.
 */
private fun DevicePropertyMeta.isPercentageNumericProperty(): Boolean {
    if (valueType != PropertyValueType.INT && valueType != PropertyValueType.FLOAT) return false
    val unitText = unit.orEmpty().trim().lowercase()
    if (unitText == "%" || unitText.contains("percent") || unitText.contains("百分")) return true
    if (knownPercentageRange() != null) return true

    // Code, name and subName are joined and lowercased, and underscores and hyphens become spaces.
    // This lets a code like "battery_level" match the phrase "battery level".
    val semanticText = listOf(code, name, subName.orEmpty())
        .joinToString(" ")
        .lowercase()
        .replace("_", " ")
        .replace("-", " ")
    val hasPercentageSemantic = semanticText.contains("battery percentage") ||
        semanticText.contains("battery percent") ||
        semanticText.contains("battery level") ||
        semanticText.contains("battery capacity") ||
        semanticText.contains("electric quantity") ||
        semanticText.contains("electric percentage") ||
        semanticText.contains("charge limit") ||
        semanticText.contains("charge cutoff") ||
        semanticText.contains("charge stop") ||
        semanticText.contains("discharge limit") ||
        semanticText.contains("charging limit") ||
        semanticText.contains("soc") ||
        semanticText.contains("电池") ||
        semanticText.contains("电量") ||
        semanticText.contains("百分比") ||
        semanticText.contains("充电上限") ||
        semanticText.contains("充电截止") ||
        semanticText.contains("充电截至") ||
        semanticText.contains("放电下限")

    val hasPercentageCodeSemantic = code.lowercase().contains("percent") || code.lowercase().contains("percentage")
    // Without a matching phrase in the text or "percent" in the code, the range is not consulted.
    if (!hasPercentageSemantic && !hasPercentageCodeSemantic) return false

    val range = percentageRange()
    return range != null &&
        range.min >= -0.0001 &&
        range.max <= 100.0001 &&
        range.min < range.max
}

/**
 * Metadata min, max and step are used only when all three are present and the step is positive.
 * Otherwise the fixed table keyed by code is the fallback, which may also return null.
 */
private fun DevicePropertyMeta.percentageRange(): PercentageRange? {
    val min = minValue
    val max = maxValue
    val step = step
    if (min != null && max != null && step != null && step > 0.0) {
        return PercentageRange(min, max, step)
    }
    return knownPercentageRange()
}

/**
 * Matches the trimmed, lowercased code exactly; any code not listed gets no preset range.
 */
private fun DevicePropertyMeta.knownPercentageRange(): PercentageRange? {
    return when (code.trim().lowercase()) {
        "battery_percent", "electric_quantity", "battery_capacity", "battery_percentage", "battery_level", "soc", "rsoc" ->
            PercentageRange(0.0, 100.0, 1.0)
        "lower_discharge_limit_us", "discharge_limit_percent_ios" ->
            PercentageRange(0.0, 50.0, 5.0)
        "upper_discharge_limit_us", "charge_limit_percent_ios" ->
            PercentageRange(50.0, 100.0, 5.0)
        "ac_charge_stop_value_iaos" ->
            PercentageRange(30.0, 100.0, 10.0)
        else -> null
    }
}

/**
 * The caller's onConfirm runs at most once per dialog, because both confirm paths dismiss
 * afterwards.
 */
fun BaseActivity.showAutomationPercentageSliderDialog(
    title: CharSequence,
    options: List<AutomationValueOption>,
    currentRaw: String?,
    onConfirm: (AutomationValueOption) -> Unit,
) {
    if (options.isEmpty()) return
    // With one option there is nothing to choose, so it is confirmed directly and no dialog
    // appears.
    if (options.size == 1) {
        onConfirm(options.first())
        return
    }

    // The title bar is removed and the window background made transparent, so only the rounded
    // card is visible. The soft input mode is left unadjusted, and a tap outside the card cancels
    // the dialog.
    val dialog = ComponentDialog(this).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        setCanceledOnTouchOutside(true)
    }

    val content = ComposeView(this).apply {
        // The composition is disposed when the hosting view tree's lifecycle is destroyed.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            _5STheme(dynamicColor = false) {
                AutomationPercentageSliderDialogCard(
                    title = title.toString(),
                    options = options,
                    currentRaw = currentRaw,
                    onDismiss = { dialog.dismiss() },
                    onConfirm = { option ->
                        onConfirm(option)
                        dialog.dismiss()
                    },
                )
            }
        }
    }
    // The content view is set to full width and wrap-content height.
    dialog.setContentView(content, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    // Once the dialog is shown, its window is resized to full width with wrap-content height.
    dialog.setOnShowListener { dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) }
    dialog.show()
}

/**
 * Draws the dialog card. The slider state is an index into options, and the label, track fill and
 * confirmed value are all derived from that index.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AutomationPercentageSliderDialogCard(
    title: String,
    options: List<AutomationValueOption>,
    currentRaw: String?,
    onDismiss: () -> Unit,
    onConfirm: (AutomationValueOption) -> Unit,
) {
    val colors = FiveSTheme.colors
    val maxIndex = options.lastIndex.coerceAtLeast(0)
    // Starts at the first option whose rawValue equals currentRaw; a null or unmatched value
    // starts at index 0.
    val initialIndex = options.indexOfFirst { it.rawValue == currentRaw }.coerceAtLeast(0)
    // Keyed on title, currentRaw and options, so a change to any of them resets the thumb to the
    // initial index.
    var sliderValue by remember(title, currentRaw, options) { mutableStateOf(initialIndex.toFloat()) }
    // The slider's float is rounded and clamped, so the selection is always a valid index into
    // options.
    val selectedIndex = sliderValue.roundToInt().coerceIn(0, maxIndex)
    val selectedOption = options[selectedIndex]
    // The start, middle and end texts shown under the track come from the option labels.
    val labels = buildSliderAnchorLabels(options.map { it.label })

    val trackShape = RoundedCornerShape(999.dp)

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = 14.dp),
        contentAlignment = Alignment.Center,
    ) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(28.dp),
            colors = CardDefaults.cardColors(containerColor = PanelDialogSurface),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 22.dp, top = 20.dp, end = 22.dp, bottom = 20.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Text(
                    text = title,
                    color = PanelDialogText,
                    style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
                )

                Text(
                    text = selectedOption.label,
                    color = DashboardColors.accentOrange,
                    style = MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.Bold),
                )

                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(72.dp)
                        .padding(horizontal = 18.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    val trackHeight = 20.dp
                    // The filled part of the track is proportional to the index. For example, 5
                    // options at index 2 give 2/4 = 0.5, so half the track is filled.
                    val totalFraction = if (maxIndex > 0) selectedIndex.toFloat() / maxIndex.toFloat() else 0f
                    Box(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .fillMaxWidth()
                            .height(trackHeight)
                            .background(colors.primaryContainer, trackShape),
                    )
                    // The orange bar is drawn under the slider that follows. That slider spans
                    // 0..maxIndex with maxIndex−1 interior steps, so its snap points match the
                    // options one to one; 5 options give a range of 0..4 with 3 steps.
                    Box(
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .fillMaxWidth(totalFraction.coerceIn(0f, 1f))
                            .height(trackHeight)
                            .background(DashboardColors.accentOrange, trackShape),
                    )

                    // Transparent slider on top of the custom track; only the thumb is visible.
                    Slider(
                        value = selectedIndex.toFloat(),
                        onValueChange = { sliderValue = it },
                        valueRange = 0f..maxIndex.toFloat().coerceAtLeast(0f),
                        steps = (maxIndex - 1).coerceAtLeast(0),
                        modifier = Modifier
                            .align(Alignment.Center)
                            .fillMaxWidth(),
                        colors = SliderDefaults.colors(
                            thumbColor = Color.Transparent,
                            activeTrackColor = Color.Transparent,
                            inactiveTrackColor = Color.Transparent,
                            activeTickColor = Color.Transparent,
                            inactiveTickColor = Color.Transparent,
                        ),
                        thumb = {
                            AutomationPercentageSliderThumb()
                        },
                    )

                    // A 1dp vertical mark is drawn at the horizontal centre, below the track.
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .padding(bottom = 2.dp)
                            .width(1.dp)
                            .height(16.dp)
                            .background(colors.border, RoundedCornerShape(999.dp)),
                    )
                }

                // Three equal-weight text slots sit under the track, aligned left, centre and
                // right.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 18.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = labels.start,
                        modifier = Modifier.weight(1f),
                        color = automationSliderSubText,
                        style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Medium),
                    )
                    Text(
                        text = labels.middle,
                        modifier = Modifier.weight(1f),
                        color = automationSliderSubText,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Medium),
                    )
                    Text(
                        text = labels.end,
                        modifier = Modifier.weight(1f),
                        color = automationSliderSubText,
                        textAlign = TextAlign.End,
                        style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Medium),
                    )
                }

                // Confirm passes the option under the thumb at the moment of the click, and cancel
                // only dismisses.
                PanelDialogActionRow(
                    dismissText = stringResource(R.string.automation_ui_cancel),
                    onDismiss = onDismiss,
                    confirmText = stringResource(R.string.automation_ui_confirm),
                    onConfirm = { onConfirm(selectedOption) },
                    dismissWidth = 138.dp,
                    confirmWidth = 138.dp,
                )
            }
        }
    }
}

/**
 * The visible slider thumb is a 36dp circle filled with the surface colour and outlined with a 4dp
 * border.
 */
@Composable
internal fun AutomationPercentageSliderThumb() {
    val colors = FiveSTheme.colors
    Box(
        modifier = Modifier
            .size(36.dp)
            .background(colors.surface, CircleShape)
            .border(4.dp, colors.border, CircleShape),
    )
}

/**
 * Example: a FLOAT range of 0..10 gives a step of 10/50 = 0.2. A span of zero or less falls back
 * to 1.
 */
private fun defaultNumericStep(min: Double, max: Double, isInt: Boolean): Double {
    if (isInt) return 1.0
    val span = max - min
    return if (span <= 0.0) 1.0 else span / 50.0
}

/**
 * Read from the theme on each access during composition, so it follows the active FiveSTheme
 * colours.
 */
private val automationSliderSubText: Color
    @Composable get() = FiveSTheme.colors.textSecondary
