/*
 * Keeps the screen-local state: scroll position and which series each card shows. Both are
 * mirrored into DeviceStatisticsScrollSession: the scroll position when the host pauses, and the
 * visible series on every change. The open full-screen card and the energy detail flag are
 * rememberSaveable. StatisticsContent renders the UI state and reports every action through
 * callbacks, so data changes happen in the caller. Overlays are drawn after the content in the
 * same Box, so they cover it. The energy detail derives money and share figures from the card
 * points, the hourly energy per slot and the saved tariff.
 */
package com.example.a5s.ui.xml

import android.app.DatePickerDialog
import android.content.Intent
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.example.a5s.R
import com.example.a5s.quec.QuecDeviceStatisticsRepository.MetricSlot
import com.example.a5s.ui.main.EnergyBillingMode
import com.example.a5s.ui.main.EnergyTariffCalculator
import com.example.a5s.ui.main.PvSummarySettingsStore
import com.example.a5s.ui.theme.FiveSTheme
import java.util.Calendar

/**
 * The statistics tab: device and range filters, the power cards, and the energy card with its
 * period navigator. A card opens full screen from its expand button; the energy card opens the
 * energy detail with the earnings figures.
 */
@Composable
internal fun DeviceStatisticsScreen(
    state: DeviceStatisticsUiState,
    onBackClick: () -> Unit,
    onDeviceClick: () -> Unit,
    onRangeClick: () -> Unit,
    onEnergyRangeSelected: (String) -> Unit,
    onEnergyPeriodShift: (Int) -> Unit,
    onEnergyPeriodSelected: (Long) -> Unit,
    onRetry: () -> Unit,
    onRetryEnergy: () -> Unit,
) {
    val context = LocalContext.current
    // If the context does not resolve to a DeviceStatisticsActivity, this is null; then no
    // lifecycle observer is added, and scroll is not saved on pause.
    val hostActivity = context.findStatisticsHost() as? DeviceStatisticsActivity
    // Starts from the session's saved offset, so reopening the tab restores the last scroll
    // position.
    val scrollState = rememberScrollState(DeviceStatisticsScrollSession.scrollOffset)
    // Plain remember does not survive recreation; the session object holds the map across that
    // instead.
    var visibleSeries by remember { mutableStateOf(DeviceStatisticsScrollSession.visibleSeriesByCard) }
    var fullscreenCardId by rememberSaveable { mutableStateOf<String?>(null) }
    var showEnergyDetail by rememberSaveable { mutableStateOf(false) }
    // Keyed on the host, so the observer is set up again if the host changes. The returned object,
    // built from the host, observer and scroll state, is this effect's dispose result.
    DisposableEffect(hostActivity) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE) DeviceStatisticsScrollSession.save(scrollState.value)
        }
        hostActivity?.lifecycle?.addObserver(observer)
        DeviceStatisticsScreenDisposeResult(hostActivity, observer, scrollState)
    }
    // A card with no entry shows all its series. For example, a card with series a and b and no
    // saved entry yields {a, b}.
    fun visibleIds(card: DeviceStatisticsMetricCard): Set<String> =
        visibleSeries[card.id] ?: card.seriesItems.map { it.id }.toSet()
    fun setVisible(card: DeviceStatisticsMetricCard, ids: Set<String>) {
        // Adding to the map replaces only this card's entry. The new map instance triggers
        // recomposition, and it is saved at once.
        visibleSeries = visibleSeries + (card.id to ids)
        DeviceStatisticsScrollSession.saveVisibleSeries(visibleSeries)
    }

    Box(Modifier.fillMaxSize()) {
        // A toggle flips one id in the card's current visible set. For example, {a, b} with a
        // tapped becomes {b}, and tapping a again gives {a, b}. A card can end up with no series
        // shown.
        StatisticsContent(
            state = state,
            scrollState = scrollState,
            visibleIds = ::visibleIds,
            onToggleSeries = { card, id ->
                val ids = visibleIds(card)
                setVisible(card, if (id in ids) ids - id else ids + id)
            },
            onExpand = { fullscreenCardId = it.id },
            onOpenEnergyDetail = { showEnergyDetail = true },
            onBackClick = onBackClick,
            onDeviceClick = onDeviceClick,
            onRangeClick = onRangeClick,
            onEnergyRangeSelected = onEnergyRangeSelected,
            onEnergyPeriodShift = onEnergyPeriodShift,
            onEnergyPeriodPick = {
                val calendar = Calendar.getInstance().apply { timeInMillis = state.selectedEnergyAnchorMillis }
                DatePickerDialog(context, { _, year, month, day ->
                    onEnergyPeriodSelected(Calendar.getInstance().apply { set(year, month, day, 12, 0, 0) }.timeInMillis)
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).apply {
                    // Dates after now cannot be picked. The chosen day is set to 12:00 so the
                    // timestamp stays inside that day, and the picker opens on the current
                    // anchor's date.
                    datePicker.maxDate = System.currentTimeMillis()
                }.show()
            },
            onRetry = onRetry,
            onRetryEnergy = onRetryEnergy,
        )
        // Needs the energy card as well as the flag. If the card disappears while open, the
        // overlay hides but the flag stays true, so it shows again when the card returns.
        if (showEnergyDetail && state.energyCard != null) {
            EnergyDetailOverlay(state, state.energyCard, hostActivity) { showEnergyDetail = false }
        }
        // The card is looked up by id among the power cards and the energy card on each
        // recomposition. If that card is gone, the overlay closes without clearing the id.
        val fullscreenCard = (state.metricCards + listOfNotNull(state.energyCard)).firstOrNull { it.id == fullscreenCardId }
        if (fullscreenCard != null) {
            // The energy card, with id "energy", uses the energy section's update time; every
            // other card uses the power section's.
            StatisticsFullscreenOverlay(
                card = fullscreenCard,
                selectedSeriesIds = visibleIds(fullscreenCard),
                onSelectedSeriesIdsChange = { setVisible(fullscreenCard, it) },
                chartUpdatedAtText = if (fullscreenCard.id == "energy") state.energyLastUpdatedText else state.lastUpdatedText,
                showSeriesValues = true,
                forceLandscape = true,
                onClose = { fullscreenCardId = null },
            )
        }
    }
}

/**
 * Lays out the header, filter chips, power section and energy section in one scrolling column.
 * Early returns end the column when there are no devices or the energy section is hidden.
 */
@Composable
private fun StatisticsContent(
    state: DeviceStatisticsUiState,
    scrollState: ScrollState,
    visibleIds: (DeviceStatisticsMetricCard) -> Set<String>,
    onToggleSeries: (DeviceStatisticsMetricCard, String) -> Unit,
    onExpand: (DeviceStatisticsMetricCard) -> Unit,
    onOpenEnergyDetail: () -> Unit,
    onBackClick: () -> Unit,
    onDeviceClick: () -> Unit,
    onRangeClick: () -> Unit,
    onEnergyRangeSelected: (String) -> Unit,
    onEnergyPeriodShift: (Int) -> Unit,
    onEnergyPeriodPick: () -> Unit,
    onRetry: () -> Unit,
    onRetryEnergy: () -> Unit,
) {
    Column(
        Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .verticalScroll(scrollState)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBackClick) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = FiveSTheme.colors.textPrimary)
            }
            Text(
                stringResource(R.string.device_statistics_data_title),
                color = FiveSTheme.colors.textPrimary,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            FilterChip(
                selected = state.selectedDeviceId != null,
                onClick = onDeviceClick,
                label = {
                    Text(
                        state.devices.firstOrNull { it.id == state.selectedDeviceId }?.title
                            ?: stringResource(R.string.device_statistics_filter_device_hint),
                        maxLines = 1,
                    )
                },
            )
            // The range chip is always shown as selected. If the selected key has no matching
            // range, the raw key is shown as its label.
            FilterChip(
                selected = true,
                onClick = onRangeClick,
                label = { Text(state.ranges.firstOrNull { it.key == state.selectedRangeKey }?.label ?: state.selectedRangeKey) },
            )
        }
        // With no devices and an empty message, only that message is shown below the filters, and
        // both sections are skipped.
        if (state.devices.isEmpty() && state.emptyMessage != null) {
            StatusText(state.emptyMessage)
            return@Column
        }
        SectionHeader(stringResource(R.string.device_statistics_group_power), state.selectedRangeSummary, state.isRefreshing)
        state.lastUpdatedText?.let { StatusText(it) }
        state.warningMessages.forEach { StatusText(it) }
        when {
            // The loading row appears only while no cards exist yet. A refresh with cards present
            // shows the cards plus the header spinner. An error takes precedence over the empty
            // message, and cards already loaded are still drawn below it.
            state.isLoading && state.metricCards.isEmpty() -> LoadingRow()
            state.errorMessage != null -> RetryRow(state.errorMessage, onRetry)
            state.metricCards.isEmpty() -> state.emptyMessage?.let { StatusText(it) }
        }
        state.metricCards.forEach { card ->
            MetricCardView(card, visibleIds(card), { onToggleSeries(card, it) }, { onExpand(card) }, null)
        }
        // When the energy section is hidden, nothing is drawn below the power cards.
        if (!state.isEnergySectionVisible) return@Column
        SectionHeader(stringResource(R.string.device_statistics_group_energy), "", state.isEnergyRefreshing)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            state.energyRanges.forEach { range ->
                FilterChip(
                    selected = range.key == state.selectedEnergyRangeKey,
                    onClick = { onEnergyRangeSelected(range.key) },
                    label = { Text(range.label, fontSize = 12.sp) },
                )
            }
        }
        if (state.showEnergyPeriodNavigator) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { onEnergyPeriodShift(-1) }) {
                    Icon(Icons.Filled.ChevronLeft, contentDescription = null, tint = FiveSTheme.colors.textPrimary)
                }
                Text(
                    state.selectedEnergyPeriodLabel,
                    modifier = Modifier.weight(1f).clickable(onClick = onEnergyPeriodPick),
                    color = FiveSTheme.colors.textPrimary,
                    fontWeight = FontWeight.SemiBold,
                )
                // Only the forward arrow can be disabled, by the state's flag; the back arrow is
                // always enabled.
                IconButton(onClick = { onEnergyPeriodShift(1) }, enabled = state.canGoNextEnergyPeriod) {
                    Icon(Icons.Filled.ChevronRight, contentDescription = null, tint = FiveSTheme.colors.textPrimary)
                }
            }
        }
        state.energyLastUpdatedText?.let { StatusText(it) }
        state.energyWarningMessages.forEach { StatusText(it) }
        when {
            // Same order as the power section: loading while there is no card, then error, then
            // the empty message.
            state.isEnergyLoading && state.energyCard == null -> LoadingRow()
            state.energyErrorMessage != null -> RetryRow(state.energyErrorMessage, onRetryEnergy)
            state.energyCard == null -> state.energyEmptyMessage?.let { StatusText(it) }
        }
        state.energyCard?.let { card ->
            MetricCardView(card, visibleIds(card), { onToggleSeries(card, it) }, { onExpand(card) }, onOpenEnergyDetail)
        }
    }
}

/**
 * One chart card: a series legend whose rows toggle visibility, and a chart of only the visible
 * series. A null onOpenDetail hides the detail button; the energy card is the only caller that
 * passes one.
 */
@Composable
private fun MetricCardView(
    card: DeviceStatisticsMetricCard,
    visibleIds: Set<String>,
    onToggle: (String) -> Unit,
    onExpand: () -> Unit,
    onOpenDetail: (() -> Unit)?,
) {
    Column(
        Modifier
            .fillMaxWidth()
            .background(StatisticsThemeColors.surface, RoundedCornerShape(16.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(card.title, modifier = Modifier.weight(1f), color = FiveSTheme.colors.textPrimary, fontWeight = FontWeight.SemiBold)
            onOpenDetail?.let {
                TextButton(onClick = it) { Text(stringResource(R.string.energy_detail_title), fontSize = 12.sp) }
            }
            Box(
                Modifier.size(32.dp).clickable(onClick = onExpand),
                contentAlignment = Alignment.Center,
                content = ComposableSingletonsDeviceStatisticsActivityKt.expandChartIcon,
            )
        }
        card.seriesItems.forEach { item ->
            val visible = item.id in visibleIds
            Row(
                Modifier.fillMaxWidth().clickable { onToggle(item.id) },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A hidden series keeps its row, but its dot turns the border colour instead of
                // the series accent.
                Box(Modifier.size(8.dp).background(if (visible) item.accentColor else StatisticsThemeColors.border, CircleShape))
                Spacer(Modifier.width(6.dp))
                Column(Modifier.weight(1f)) {
                    Text(item.title, color = FiveSTheme.colors.textPrimary, fontSize = 13.sp)
                    // Joins the non-blank parts with two spaces. For example, subtitle "", min
                    // "Min 1" and max "Max 5" give "Min 1  Max 5". If all three are blank, the
                    // second line is omitted.
                    val detail = listOf(item.subtitle, item.minLabel, item.maxLabel).filter { it.isNotBlank() }.joinToString("  ")
                    if (detail.isNotBlank()) Text(detail, color = FiveSTheme.colors.textSecondary, fontSize = 11.sp)
                }
                Text("${item.value} ${item.unit}", color = FiveSTheme.colors.textPrimary, fontWeight = FontWeight.Bold, fontSize = 14.sp)
            }
        }
        // The sequential x axis is used only for line charts whose card supplies a label pattern;
        // bar cards and line cards without a pattern use the timestamp viewport.
        StatisticsLineChart(
            series = card.seriesItems.filter { it.id in visibleIds },
            viewportStartMillis = card.chartStartTimestamp,
            viewportEndMillis = card.chartEndTimestamp,
            startLabel = card.chartStartLabel,
            endLabel = card.chartEndLabel,
            useOriginSequentialAxis = card.chartStyle == DeviceStatisticsChartStyle.Line && card.xAxisLabelPattern != null,
            sequentialXAxisLabelPattern = card.xAxisLabelPattern,
            chartStyle = card.chartStyle,
        )
    }
}

/**
 * Earnings of the selected energy period: PV savings and charging/output cost priced with the
 * saved tariff, CO2 avoided by the PV energy, and the input and output shares. The tariff is read
 * again whenever the host resumes, so a change made in the tariff settings shows on return.
 */
@Composable
private fun EnergyDetailOverlay(
    state: DeviceStatisticsUiState,
    card: DeviceStatisticsMetricCard,
    hostActivity: DeviceStatisticsActivity?,
    onClose: () -> Unit,
) {
    // Drawn full screen over the statistics content, closing through the back arrow or system
    // back.
    val context = LocalContext.current
    // Read once on entry; the resume observer below reloads it.
    var tariff by remember { mutableStateOf(PvSummarySettingsStore.tariffSettings(context)) }
    // Switches the host to portrait detail mode while the overlay is shown. The returned object,
    // built from the host, is this effect's dispose result.
    DisposableEffect(hostActivity) {
        hostActivity?.setPortraitDetailMode(true)
        EnergyDetailOverlayDisposeResult(hostActivity)
    }
    // Opening the tariff settings pauses the host, so the ON_RESUME on return reloads the tariff
    // into state and recomposes the figures.
    DisposableEffect(hostActivity) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) tariff = PvSummarySettingsStore.tariffSettings(context)
        }
        hostActivity?.lifecycle?.addObserver(observer)
        EnergyDetailObserverDisposeResult(hostActivity, observer)
    }
    // System back closes the overlay instead of leaving the activity.
    androidx.activity.compose.BackHandler(onBack = onClose)
    // Each slot's total is the sum of all its points in the card. If two series shared a slot,
    // associate would keep only the last one.
    val totals = card.seriesItems.associate { it.slot to it.points.sumOf { p -> p.value.toDouble() } }
    // Each slot's hourly energy is priced by the calculator and summed across the slots given. A
    // slot with no hourly data contributes the result for an empty list.
    fun cost(vararg slots: MetricSlot) = slots.sumOf { EnergyTariffCalculator.calculateSavings(state.hourlyEnergyBySlot[it].orEmpty(), tariff) }
    // PV energy prefers the hourly sum, then falls back to the card total, then to 0.0.
    val pvKwh = state.hourlyEnergyBySlot[MetricSlot.PvGenerationEnergy]?.sumOf { it.kwh } ?: totals[MetricSlot.PvGenerationEnergy] ?: 0.0
    val money = { value: Double -> "${tariff.currencyUnit}${DeviceStatisticsViewModel.formatNumber(value, 2)}" }
    // The current price is for the present moment, not for the selected period. Under time-of-use,
    // it is looked up from the current time.
    val currentPrice = when (tariff.billingMode) {
        EnergyBillingMode.Fixed -> tariff.fixedPrice
        EnergyBillingMode.TimeOfUse -> EnergyTariffCalculator.priceForTimestamp(System.currentTimeMillis(), tariff)
    }
    // Gives a part's percentage of the listed slots. For example, PV 30 and AC charge 10 give a PV
    // share of 30 / 40 * 100 = 75.0%. A zero or negative sum gives "--".
    fun share(part: MetricSlot, vararg all: MetricSlot): String {
        val sum = all.sumOf { totals[it] ?: 0.0 }
        return if (sum <= 0.0) "--" else "${DeviceStatisticsViewModel.formatNumber((totals[part] ?: 0.0) / sum * 100.0, 1)}%"
    }
    // Input is PV plus AC charge, and output is DC plus AC output. For example, an output of 20
    // against an input of 40 shows 50.0%; an input of zero shows "--".
    val input = (totals[MetricSlot.PvGenerationEnergy] ?: 0.0) + (totals[MetricSlot.AcChargeEnergy] ?: 0.0)
    val output = (totals[MetricSlot.DcOutputEnergy] ?: 0.0) + (totals[MetricSlot.AcOutputEnergy] ?: 0.0)
    // The opaque background fills the screen so the content underneath does not show through.
    Column(
        Modifier
            .fillMaxSize()
            .background(com.example.a5s.ui.main.DashboardColors.bg)
            .clickable(enabled = false) {}
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onClose) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = FiveSTheme.colors.textPrimary)
            }
            Text(stringResource(R.string.energy_detail_title), color = FiveSTheme.colors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
        }
        Text(state.selectedEnergyPeriodLabel, color = FiveSTheme.colors.textSecondary, fontSize = 12.sp)
        DetailCard(stringResource(R.string.energy_detail_savings_card)) {
            // While the hourly PV data loads, a spinner is shown above the rows, which still show
            // figures from whatever hourly data is present.
            if (state.isHourlyPvEnergyLoading) LoadingRow()
            DetailRow(stringResource(R.string.energy_detail_pv_generation_savings), money(cost(MetricSlot.PvGenerationEnergy)))
            DetailRow(stringResource(R.string.energy_detail_ac_charge_cost), money(cost(MetricSlot.AcChargeEnergy)))
            DetailRow(stringResource(R.string.energy_detail_output_cost), money(cost(MetricSlot.DcOutputEnergy, MetricSlot.AcOutputEnergy)))
            DetailRow(
                stringResource(R.string.energy_detail_co2_reduction),
                "${DeviceStatisticsViewModel.formatNumber(EnergyTariffCalculator.co2ReductionKg(pvKwh, tariff), 2)} ${stringResource(R.string.energy_detail_kg_unit)}",
            )
            DetailRow(stringResource(R.string.energy_detail_current_tariff), "${money(currentPrice.toDouble())}/kWh")
            TextButton(onClick = { context.startActivity(Intent(context, EnergyTariffSettingsActivity::class.java)) }) {
                Text(stringResource(R.string.energy_detail_tariff_settings))
            }
        }
        DetailCard(stringResource(R.string.energy_detail_ratio_card)) {
            DetailRow(stringResource(R.string.energy_detail_pv_input_ratio), share(MetricSlot.PvGenerationEnergy, MetricSlot.PvGenerationEnergy, MetricSlot.AcChargeEnergy))
            DetailRow(stringResource(R.string.energy_detail_ac_input_ratio), share(MetricSlot.AcChargeEnergy, MetricSlot.PvGenerationEnergy, MetricSlot.AcChargeEnergy))
            DetailRow(stringResource(R.string.energy_detail_dc_output_ratio), share(MetricSlot.DcOutputEnergy, MetricSlot.DcOutputEnergy, MetricSlot.AcOutputEnergy))
            DetailRow(stringResource(R.string.energy_detail_ac_output_ratio), share(MetricSlot.AcOutputEnergy, MetricSlot.DcOutputEnergy, MetricSlot.AcOutputEnergy))
            DetailRow(
                stringResource(R.string.energy_detail_input_output_ratio),
                if (input <= 0.0) "--" else "${DeviceStatisticsViewModel.formatNumber(output / input * 100.0, 1)}%",
            )
        }
    }
}

/**
 * A titled surface block that stacks the given content beneath its title.
 */
@Composable
private fun DetailCard(title: String, content: @Composable () -> Unit) {
    Column(
        Modifier.fillMaxWidth().background(StatisticsThemeColors.surface, RoundedCornerShape(16.dp)).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(title, color = FiveSTheme.colors.textPrimary, fontWeight = FontWeight.SemiBold)
        content()
    }
}

/**
 * The label takes the remaining width, so the value sits at the right edge.
 */
@Composable
private fun DetailRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth()) {
        Text(label, modifier = Modifier.weight(1f), color = FiveSTheme.colors.textSecondary, fontSize = 13.sp)
        Text(value, color = FiveSTheme.colors.textPrimary, fontWeight = FontWeight.Bold, fontSize = 14.sp)
    }
}

/**
 * The summary takes the space between title and spinner. The spinner appears only while that
 * section refreshes.
 */
@Composable
private fun SectionHeader(title: String, summary: String, refreshing: Boolean) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(title, color = FiveSTheme.colors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.width(8.dp))
        Text(summary, modifier = Modifier.weight(1f), color = FiveSTheme.colors.textSecondary, fontSize = 11.sp)
        if (refreshing) CircularProgressIndicator(Modifier.size(14.dp), strokeWidth = 2.dp)
    }
}

@Composable
private fun StatusText(text: String) {
    Text(text, color = FiveSTheme.colors.textSecondary, fontSize = 12.sp)
}

/**
 * A spinner beside the preparing text, shown while a section has nothing to draw yet.
 */
@Composable
private fun LoadingRow() {
    Row(verticalAlignment = Alignment.CenterVertically) {
        CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
        Spacer(Modifier.width(8.dp))
        StatusText(stringResource(R.string.device_statistics_preparing))
    }
}

/**
 * The message fills the row in the error colour, with the retry button at the end.
 */
@Composable
private fun RetryRow(message: String, onRetry: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(message, modifier = Modifier.weight(1f), color = FiveSTheme.colors.error, fontSize = 12.sp)
        TextButton(onClick = onRetry) { Text(stringResource(R.string.device_statistics_retry)) }
    }
}
