/*
 * Runs the device statistics screen as one immutable DeviceStatisticsUiState in a StateFlow,
 * rebuilt with copy() on every change. Construction builds the state from saved preferences, then
 * loads devices and, once a device is picked, starts both the power refresh and the energy
 * refresh. Each refresh bumps its own version counter, cancels its previous job, shows cached or
 * current content, and collects a repository stream through a collector that calls back into the
 * applyStreaming* methods. A finished energy stream then loads hourly energy for the slots it
 * returned. Results from a superseded refresh are dropped by comparing their version with the
 * current one.
 */
package com.example.a5s.ui.xml

import android.content.Context
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.a5s.R
import com.example.a5s.quec.QuecDeviceStatisticsRepository
import com.example.a5s.quec.QuecDeviceStatisticsRepository.MetricSlot
import com.example.a5s.quec.loadHourlyEnergyDelta
import com.example.a5s.ui.main.HourlyPvEnergy
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import java.util.TimeZone
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the statistics tab: the device list, the power section (one range preset) and the energy
 * section (one calendar period), each loaded as a stream so partial results show as they arrive.
 * Cached data is shown at once while the fresh load runs.
 */
internal class DeviceStatisticsViewModel(
    internal val appContext: Context,
    private val repository: QuecDeviceStatisticsRepository,
    private val initialDevice: QuecDeviceStatisticsRepository.DeviceRef?
) : ViewModel() {

    /**
     * Power presets come straight from the repository. Energy presets get their label replaced by
     * a localized string from their key, and any key not in energyRangeLabel gets the total label.
     */
    private val ranges = repository.rangePresets()
    private val energyRanges = repository.energyRangePresets().map { it.copy(label = appContext.getString(energyRangeLabel(it.key))) }
    /**
     * Set only by loadDevices. selectDevice and selectedDevice check ids against this list, so
     * nothing can be selected before devices have loaded.
     */
    private var deviceRefs: List<QuecDeviceStatisticsRepository.DeviceRef> = emptyList()
    /**
     * Each of these jobs is cancelled before its replacement is launched, so at most one stream
     * per section and one hourly load run at a time.
     */
    private var metricJob: Job? = null
    private var energyJob: Job? = null
    private var hourlyJob: Job? = null
    /**
     * These hold the view key of what is currently on screen. A refresh for the same key keeps the
     * current content instead of clearing it or reading the cache.
     */
    private var shownMetricKey: String? = null
    private var shownEnergyKey: String? = null

    /**
     * Incremented at the start of every power refresh and passed to its collector. Failure
     * handling only acts when the stored version still equals this value, so a cancelled or
     * overtaken refresh can't overwrite newer state.
     */
    internal var refreshVersion = 0L
        private set
    internal var energyRefreshVersion = 0L
        private set

    /**
     * This must stay below ranges and energyRanges, because initialState reads both and property
     * initializers run in declaration order.
     */
    private val _uiState = MutableStateFlow(initialState())
    val uiState: StateFlow<DeviceStatisticsUiState> = _uiState.asStateFlow()

    /**
     * The state starts with isLoading true and stays that way until loadDevices finishes and
     * decides whether any device is selectable.
     */
    init {
        viewModelScope.launch { loadDevices() }
    }

    private fun initialState(): DeviceStatisticsUiState {
        // A saved key is used only if it still names a preset. Otherwise the "24h" preset is used,
        // or else the first preset. With no presets at all, first() throws.
        val rangeKey = DeviceStatisticsPrefsStore.selectedRangeKey(appContext)?.takeIf { key -> ranges.any { it.key == key } }
            ?: ranges.firstOrNull { it.key == DEFAULT_RANGE_KEY }?.key ?: ranges.first().key
        // There is no default key here, so an unknown or missing saved key falls back to the first
        // energy preset. That also throws when the list is empty.
        val energyKey = DeviceStatisticsPrefsStore.selectedEnergyRangeKey(appContext)?.takeIf { key -> energyRanges.any { it.key == key } }
            ?: energyRanges.first().key
        // Each energy range has its own saved anchor. With none saved, the current time places the
        // period at the present.
        val anchor = DeviceStatisticsPrefsStore.selectedEnergyAnchorMillis(appContext, energyKey) ?: System.currentTimeMillis()
        return withEnergyPeriod(
            DeviceStatisticsUiState(
                devices = emptyList(),
                ranges = ranges,
                energyRanges = energyRanges,
                selectedRangeKey = rangeKey,
                selectedEnergyRangeKey = energyKey,
                selectedEnergyAnchorMillis = anchor,
                isLoading = true
            )
        )
    }

    private suspend fun loadDevices() {
        val loaded = repository.loadDefaultDevices()
        // An initial device missing from the loaded list is put at the front, so a caller-supplied
        // device can always be shown even if the default list omits it.
        deviceRefs = if (initialDevice != null && loaded.none { it.stableId == initialDevice.stableId }) {
            listOf(initialDevice) + loaded
        } else {
            loaded
        }
        val savedId = DeviceStatisticsPrefsStore.selectedDeviceId(appContext)
        // The initial device always wins. Next comes the saved id, but only if it is still in the
        // list, then the first device. With an empty list the result is null.
        val selected = initialDevice?.stableId
            ?: savedId?.takeIf { id -> deviceRefs.any { it.stableId == id } }
            ?: deviceRefs.firstOrNull()?.stableId
        // With no device, loading stops, the energy section is hidden and an empty message is
        // shown in place of cards.
        _uiState.update {
            it.copy(
                devices = deviceRefs.map { ref -> DeviceStatisticsDeviceChip(ref.stableId, ref.deviceName, ref) },
                selectedDeviceId = selected,
                isEnergySectionVisible = selected != null,
                isLoading = selected != null,
                emptyMessage = if (selected == null) appContext.getString(R.string.device_statistics_no_supported_device) else null
            )
        }
        // Both sections load in parallel. Each launches its own coroutine and returns at once.
        if (selected != null) {
            refresh()
            refreshEnergy()
        }
    }

    fun selectDevice(id: String) {
        // Re-selecting the current device or an unknown id does nothing, so no reload is
        // triggered.
        if (id == _uiState.value.selectedDeviceId || deviceRefs.none { it.stableId == id }) return
        _uiState.update { it.copy(selectedDeviceId = id, isEnergySectionVisible = true) }
        refresh()
        refreshEnergy()
    }

    fun selectRange(key: String) {
        // Unknown or already-selected keys are ignored. Only the power section reloads, because
        // the energy section does not depend on this range.
        if (key == _uiState.value.selectedRangeKey || ranges.none { it.key == key }) return
        _uiState.update { it.copy(selectedRangeKey = key) }
        refresh()
    }

    fun selectEnergyRange(key: String) {
        if (key == _uiState.value.selectedEnergyRangeKey || energyRanges.none { it.key == key }) return
        // Switching ranges restores the anchor last saved for the new range rather than carrying
        // the old one over. For example, a chosen day does not become the month anchor.
        val anchor = DeviceStatisticsPrefsStore.selectedEnergyAnchorMillis(appContext, key) ?: System.currentTimeMillis()
        // withEnergyPeriod recomputes the label and navigation flags from the new range and anchor
        // before the reload starts.
        _uiState.update { withEnergyPeriod(it.copy(selectedEnergyRangeKey = key, selectedEnergyAnchorMillis = anchor)) }
        refreshEnergy()
    }

    /** Moves the energy period by delta days, weeks, months or years; never past the current one. */
    fun shiftEnergyPeriod(delta: Int) {
        val state = _uiState.value
        // Keys without a calendar unit, such as "energy_all", return without change, so the total
        // view can't be shifted.
        val field = when (state.selectedEnergyRangeKey) {
            "energy_day" -> Calendar.DAY_OF_MONTH
            "energy_week" -> Calendar.WEEK_OF_YEAR
            "energy_month" -> Calendar.MONTH
            "energy_year" -> Calendar.YEAR
            else -> return
        }
        // Calendar.add clamps to the target month's length. Shifting a 31st by one month into a
        // 30-day month lands on the 30th, which still falls in the intended month.
        val anchor = Calendar.getInstance().apply {
            timeInMillis = state.selectedEnergyAnchorMillis
            add(field, delta)
        }.timeInMillis
        // Only forward moves are limited. Going backwards is always allowed, and the anchor
        // computed above is simply discarded when the forward move is refused.
        if (delta > 0 && !state.canGoNextEnergyPeriod) return
        selectEnergyPeriod(anchor)
    }

    fun selectEnergyPeriod(anchorMillis: Long) {
        // A future anchor is pulled back to now, so picking any later date selects the current
        // period.
        val anchor = anchorMillis.coerceAtMost(System.currentTimeMillis())
        _uiState.update { withEnergyPeriod(it.copy(selectedEnergyAnchorMillis = anchor)) }
        refreshEnergy()
    }

    fun refresh() {
        // Without a selected device or a known range key, nothing is reset and no stream is
        // started.
        val device = selectedDevice() ?: return
        val range = ranges.firstOrNull { it.key == _uiState.value.selectedRangeKey } ?: return
        val version = ++refreshVersion
        metricJob?.cancel()
        // For example, "abc|24h". A key equal to the one already shown means a plain refresh of
        // the same view.
        val viewKey = "${device.stableId}|${range.key}"
        val previous = _uiState.value
        // When the same view is already showing cards, those cards stay on screen and the cache is
        // not read. Otherwise the cache is peeked so a switch to a new view shows something at
        // once.
        val keepVisible = viewKey == shownMetricKey && previous.metricCards.isNotEmpty()
        val cached = if (keepVisible) null else repository.peekCachedStatistics(device, range)
        shownMetricKey = viewKey
        // Cards come from the cache, or from the current state when kept, or are cleared. The
        // full-screen loading flag is set only when nothing is left to show, while isRefreshing is
        // set in every case. The cache hint is shown only when cached data is displayed.
        _uiState.update {
            it.copy(
                metricCards = cached?.let { payload -> buildMetricCards(payload.series, payload.rangeWindow) } ?: if (keepVisible) it.metricCards else emptyList(),
                selectedRangeSummary = rangeSummary(cached?.rangeWindow ?: rangeWindowFor(range)),
                lastUpdatedText = cached?.let { payload -> updatedText(payload.updatedAtMillis) } ?: if (keepVisible) it.lastUpdatedText else null,
                warningMessages = if (cached != null) listOf(appContext.getString(R.string.device_statistics_cache_fallback_hint)) else emptyList(),
                isLoading = cached == null && !keepVisible,
                isRefreshing = true,
                errorMessage = null,
                emptyMessage = null
            )
        }
        // The state just written is handed to the collector as its fallback. Its fourth argument
        // says whether this refresh started with something on screen.
        val snapshot = _uiState.value
        metricJob = viewModelScope.launch {
            // The flag is handed to markStreamFailed from the catch block and read after collect
            // returns. A Ref lets that call set it.
            val failed = Ref.BooleanRef()
            repository.streamStatistics(device, range)
                .catch { e -> markStreamFailed(this, e, failed) }
                .collect(
                    RefreshStreamCollector(
                        version, this@DeviceStatisticsViewModel, LinkedHashMap(), keepVisible || cached != null,
                        snapshot.metricCards, emptyList(), snapshot.lastUpdatedText.orEmpty()
                    )
                )
            // A failure ends the loading flags. It shows an error only when no cards are on
            // screen; otherwise it keeps the cards and replaces the warnings with a hint that they
            // were not refreshed.
            if (failed.element && version == refreshVersion) {
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        isRefreshing = false,
                        errorMessage = if (it.metricCards.isEmpty()) appContext.getString(R.string.device_statistics_load_failed) else null,
                        warningMessages = if (it.metricCards.isEmpty()) it.warningMessages
                        else listOf(appContext.getString(R.string.device_statistics_refresh_failed_keep_current_hint))
                    )
                }
            }
        }
    }

    fun refreshEnergy() {
        val device = selectedDevice() ?: return
        val state = _uiState.value
        val range = energyRanges.firstOrNull { it.key == state.selectedEnergyRangeKey } ?: return
        val anchor = state.selectedEnergyAnchorMillis
        val version = ++energyRefreshVersion
        energyJob?.cancel()
        // The hourly job is cancelled too, because its data belongs to the period that is being
        // replaced.
        hourlyJob?.cancel()
        val window = energyWindow(range, anchor)
        // The chart start is part of the key, so each day, week, month or year is a separate view.
        // Moving to another period never counts as the same view.
        val viewKey = "${device.stableId}|${range.key}|${window.chartStartMillis}"
        val keepVisible = viewKey == shownEnergyKey && state.energyCard != null
        // The cache is read synchronously, using a cache key built from the window, the default
        // time zone and the locale. It is only read when the current card is not kept.
        val cached = if (keepVisible) null
        else repository.loadCachedEnergyStatistics(
            device, range, anchor, window,
            repository.energyCacheRangeKey(range, window, TimeZone.getDefault(), Locale.getDefault()), Locale.getDefault()
        )
        shownEnergyKey = viewKey
        // Hourly energy is cleared along with the card unless the same view is kept. Its loading
        // flag is reset until a completed stream starts loadHourlyEnergy.
        _uiState.update {
            it.copy(
                energyCard = cached?.let { payload -> buildEnergyCard(payload.series, payload.window) } ?: if (keepVisible) it.energyCard else null,
                energyLastUpdatedText = cached?.let { payload -> updatedText(payload.updatedAtMillis) } ?: if (keepVisible) it.energyLastUpdatedText else null,
                energyWarningMessages = emptyList(),
                isEnergyLoading = cached == null && !keepVisible,
                isEnergyRefreshing = true,
                energyErrorMessage = null,
                energyEmptyMessage = null,
                isHourlyPvEnergyLoading = false,
                hourlyEnergyBySlot = if (keepVisible) it.hourlyEnergyBySlot else emptyMap()
            )
        }
        val snapshot = _uiState.value
        energyJob = viewModelScope.launch {
            val failed = Ref.BooleanRef()
            repository.streamEnergyDeltaStatistics(device, range, anchor)
                .catch { e -> markStreamFailed(this, e, failed) }
                .collect(
                    EnergyRefreshStreamCollector(
                        version, this@DeviceStatisticsViewModel, LinkedHashMap(), anchor, keepVisible || cached != null,
                        snapshot.energyCard, emptyList(), snapshot.energyLastUpdatedText.orEmpty()
                    )
                )
            // Same rule as the power failure path: an error appears only when no energy card
            // remains, and a stale version changes nothing.
            if (failed.element && version == energyRefreshVersion) {
                _uiState.update {
                    it.copy(
                        isEnergyLoading = false,
                        isEnergyRefreshing = false,
                        energyErrorMessage = if (it.energyCard == null) appContext.getString(R.string.device_statistics_load_failed) else null
                    )
                }
            }
        }
    }

    /**
     * Called with whatever series have arrived so far. If none of them form a card, the state is
     * left as it is, so a loading or kept view is not blanked mid-stream.
     */
    internal fun applyStreamingMetrics(
        accumulated: Map<MetricSlot, QuecDeviceStatisticsRepository.MetricSeries>,
        range: QuecDeviceStatisticsRepository.RangePreset,
        rangeWindow: QuecDeviceStatisticsRepository.RangeWindow
    ) {
        val cards = buildMetricCards(accumulated.values.toList(), rangeWindow)
        if (cards.isEmpty()) return
        _uiState.update { it.copy(metricCards = cards, isLoading = false, selectedRangeSummary = rangeSummary(rangeWindow)) }
    }

    /** An empty result keeps the previous cards when asked to, with a hint that they are not fresh. */
    internal fun applyStreamingComplete(
        accumulated: Map<MetricSlot, QuecDeviceStatisticsRepository.MetricSeries>,
        event: QuecDeviceStatisticsRepository.StatisticsStreamEvent.Complete,
        keepVisibleSnapshot: Boolean,
        previousCards: List<DeviceStatisticsMetricCard>,
        previousWarnings: List<String>,
        previousLastUpdatedText: String
    ) {
        // The final payload is preferred. When it is empty, the series gathered while streaming
        // are used instead.
        val series = event.payload.series.ifEmpty { accumulated.values.toList() }
        val cards = buildMetricCards(series, event.rangeWindow)
        // Every branch ends with both loading flags off and the summary taken from the event's
        // window, which may differ from the window shown while loading.
        _uiState.update {
            when {
                // Branches: previous cards kept with a warning, an empty result with the empty
                // message, or fresh cards whose warnings gain a partial-metrics hint only when the
                // event had warnings. A blank previous time becomes null.
                cards.isEmpty() && keepVisibleSnapshot && previousCards.isNotEmpty() -> it.copy(
                    metricCards = previousCards,
                    warningMessages = previousWarnings + appContext.getString(R.string.device_statistics_refresh_failed_keep_current_hint),
                    lastUpdatedText = previousLastUpdatedText.ifBlank { null }
                )
                cards.isEmpty() -> it.copy(
                    metricCards = emptyList(),
                    warningMessages = event.warnings,
                    emptyMessage = appContext.getString(R.string.device_statistics_empty)
                )
                else -> it.copy(
                    metricCards = cards,
                    warningMessages = if (event.warnings.isEmpty()) emptyList()
                    else listOf(appContext.getString(R.string.device_statistics_partial_metrics_hint)) + event.warnings,
                    lastUpdatedText = updatedText(event.payload.updatedAtMillis)
                )
            }.copy(isLoading = false, isRefreshing = false, selectedRangeSummary = rangeSummary(event.rangeWindow))
        }
    }

    /**
     * Partial energy results replace the card as soon as buildEnergyCard can build one. An empty
     * map returns early and leaves the state as it is.
     */
    internal fun applyStreamingEnergyMetrics(
        accumulated: Map<MetricSlot, QuecDeviceStatisticsRepository.EnergyDeltaSeries>,
        range: QuecDeviceStatisticsRepository.EnergyRangePreset,
        rangeWindow: QuecDeviceStatisticsRepository.EnergyRangeWindow
    ) {
        val card = buildEnergyCard(accumulated.values.toList(), rangeWindow) ?: return
        _uiState.update { it.copy(energyCard = card, isEnergyLoading = false) }
    }

    internal fun applyStreamingEnergyComplete(
        accumulated: Map<MetricSlot, QuecDeviceStatisticsRepository.EnergyDeltaSeries>,
        event: QuecDeviceStatisticsRepository.EnergyStatisticsStreamEvent.Complete,
        keepVisibleSnapshot: Boolean,
        previousCard: DeviceStatisticsMetricCard?,
        previousWarnings: List<String>,
        previousLastUpdatedText: String
    ) {
        // Same fallback and three-way choice as applyStreamingComplete, except that event warnings
        // are shown without a partial-data hint.
        val series = event.payload.series.ifEmpty { accumulated.values.toList() }
        val card = buildEnergyCard(series, event.rangeWindow)
        _uiState.update {
            when {
                card == null && keepVisibleSnapshot && previousCard != null -> it.copy(
                    energyCard = previousCard,
                    energyWarningMessages = previousWarnings + appContext.getString(R.string.device_statistics_refresh_failed_keep_current_hint),
                    energyLastUpdatedText = previousLastUpdatedText.ifBlank { null }
                )
                card == null -> it.copy(
                    energyCard = null,
                    energyWarningMessages = event.warnings,
                    energyEmptyMessage = appContext.getString(R.string.device_statistics_empty)
                )
                else -> it.copy(
                    energyCard = card,
                    energyWarningMessages = event.warnings,
                    energyLastUpdatedText = updatedText(event.payload.updatedAtMillis)
                )
            }.copy(isEnergyLoading = false, isEnergyRefreshing = false)
        }
        // Hourly data is loaded only for slots that actually returned series, using the device and
        // range carried by the event.
        if (series.isNotEmpty()) loadHourlyEnergy(event.device, event.range, series.map { it.slot })
    }

    /** Hourly energy per slot for the earnings figures of the selected period. */
    private fun loadHourlyEnergy(
        device: QuecDeviceStatisticsRepository.DeviceRef,
        range: QuecDeviceStatisticsRepository.EnergyRangePreset,
        slots: List<MetricSlot>
    ) {
        // The version is captured, not incremented. Any later refreshEnergy bumps it, and the
        // result is then dropped at the check below.
        val version = energyRefreshVersion
        // The anchor is read from the state at this moment, so it matches the period that was just
        // completed.
        val anchor = _uiState.value.selectedEnergyAnchorMillis
        hourlyJob?.cancel()
        _uiState.update { it.copy(isHourlyPvEnergyLoading = true) }
        hourlyJob = viewModelScope.launch {
            // Slots are loaded one after another in this coroutine. A failed Result yields an
            // empty list, points without a timestamp are dropped, and slots left empty are removed
            // from the map.
            val bySlot = slots.associateWith { slot ->
                repository.loadHourlyEnergyDelta(slot, range, anchor, Locale.getDefault(), device).getOrNull()
                    ?.points.orEmpty()
                    .mapNotNull { p -> p.timestamp?.let { HourlyPvEnergy(it, p.value) } }
            }.filterValues { it.isNotEmpty() }
            if (version != energyRefreshVersion) return@launch
            _uiState.update { it.copy(hourlyEnergyBySlot = bySlot, isHourlyPvEnergyLoading = false) }
        }
    }

    /**
     * This is null when nothing is selected or the selected id is no longer in deviceRefs.
     */
    private fun selectedDevice() = deviceRefs.firstOrNull { it.stableId == _uiState.value.selectedDeviceId }

    /**
     * A window that ends at the current time. With rangeMillis of 86,400,000 it spans the last 24
     * hours, [now − 86,400,000, now].
     */
    private fun rangeWindowFor(range: QuecDeviceStatisticsRepository.RangePreset): QuecDeviceStatisticsRepository.RangeWindow {
        val now = System.currentTimeMillis()
        return QuecDeviceStatisticsRepository.RangeWindow(now - range.rangeMillis, now)
    }

    /**
     * The window depends on the current time, the default time zone and the locale, so the same
     * anchor can produce a different window on another device or later in time.
     */
    private fun energyWindow(range: QuecDeviceStatisticsRepository.EnergyRangePreset, anchor: Long) =
        repository.buildEnergyRangeWindow(range, anchor, System.currentTimeMillis(), TimeZone.getDefault(), Locale.getDefault())

    /** Fills the period label and navigator flags for the state's energy range and anchor. */
    private fun withEnergyPeriod(state: DeviceStatisticsUiState): DeviceStatisticsUiState {
        // An unknown energy key returns the state untouched, leaving the old label and flags in
        // place.
        val range = energyRanges.firstOrNull { it.key == state.selectedEnergyRangeKey } ?: return state
        val window = energyWindow(range, state.selectedEnergyAnchorMillis)
        // Week and total views fall back to "MM-dd", because they are shown as a span of days.
        val pattern = when (range.key) {
            "energy_day" -> "yyyy-MM-dd"
            "energy_month" -> "yyyy-MM"
            "energy_year" -> "yyyy"
            else -> "MM-dd"
        }
        val format = SimpleDateFormat(pattern, Locale.getDefault())
        // The end is treated as exclusive, so subtracting 1 ms prints the last day inside the
        // window. A week ending at the next midnight shows its seventh day, not the eighth.
        val label = when (range.key) {
            "energy_week", "energy_all" ->
                "${format.format(Date(window.chartStartMillis))} - ${format.format(Date(window.chartEndMillis - 1))}"
            else -> format.format(Date(window.chartStartMillis))
        }
        // Forward navigation is offered only when the window has ended by now, so the current
        // period never offers a next one. The total view has neither navigation nor a next period.
        return state.copy(
            selectedEnergyPeriodLabel = label,
            canGoNextEnergyPeriod = range.key != "energy_all" && window.chartEndMillis <= System.currentTimeMillis(),
            showEnergyPeriodNavigator = range.key != "energy_all"
        )
    }

    private fun buildMetricCards(
        series: List<QuecDeviceStatisticsRepository.MetricSeries>,
        window: QuecDeviceStatisticsRepository.RangeWindow
    ): List<DeviceStatisticsMetricCard> {
        // If the list holds two series for one slot, associateBy keeps the later one.
        val bySlot = series.associateBy { it.slot }
        val groups = DeviceStatisticsOverviewMetricGroups(
            battery = bySlot[MetricSlot.Battery]?.let(::metricSeriesItem),
            power = POWER_SLOTS.mapNotNull { bySlot[it]?.let(::metricSeriesItem) }
        )
        val format = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
        // All cards share the window. The axis shows dates only for windows longer than one day,
        // so exactly 24 hours (86,400,000 ms) still gets "HH:mm".
        fun card(id: String, title: String, items: List<DeviceStatisticsMetricSeriesItem>) = DeviceStatisticsMetricCard(
            id = id,
            title = title,
            seriesItems = items,
            chartStartTimestamp = window.startMillis,
            chartEndTimestamp = window.endMillis,
            chartStartLabel = format.format(Date(window.startMillis)),
            chartEndLabel = format.format(Date(window.endMillis)),
            xAxisLabelPattern = if (window.endMillis - window.startMillis > DAY_MILLIS) "MM-dd HH:mm" else "HH:mm"
        )
        // This yields at most two cards, battery first and then power. The power card is left out
        // when no power slot has a series, and an empty list is returned when neither exists.
        return listOfNotNull(
            groups.battery?.let { card("battery", appContext.getString(R.string.device_statistics_metric_battery), listOf(it)) },
            groups.power.filterNotNull().takeIf { it.isNotEmpty() }?.let { card("power", appContext.getString(R.string.device_statistics_group_power), it) }
        )
    }

    /**
     * The latest value and min/max use 1 decimal and the energy estimate uses 2. A missing value
     * or an empty series shows "--", and the subtitle is empty without an estimate.
     */
    private fun metricSeriesItem(series: QuecDeviceStatisticsRepository.MetricSeries): DeviceStatisticsMetricSeriesItem {
        val values = series.points.map { it.value }
        return DeviceStatisticsMetricSeriesItem(
            id = series.slot.name,
            slot = series.slot,
            title = appContext.getString(slotTitle(series.slot)),
            value = series.latestValue?.let { formatNumber(it, 1) } ?: "--",
            unit = series.unit,
            subtitle = series.estimatedEnergyKwh?.let { "≈ ${formatNumber(it, 2)} kWh" }.orEmpty(),
            points = series.points.map { DeviceStatisticsChartPoint(null, it.timestamp, it.value.toFloat()) },
            minLabel = appContext.getString(R.string.device_statistics_min_format, values.minOrNull()?.let { formatNumber(it, 1) } ?: "--"),
            maxLabel = appContext.getString(R.string.device_statistics_max_format, values.maxOrNull()?.let { formatNumber(it, 1) } ?: "--"),
            accentColor = slotColor(series.slot),
            estimatedEnergyKwh = series.estimatedEnergyKwh,
            valueDecimalPlaces = 1,
            estimatedEnergyDecimalPlaces = 2
        )
    }

    /**
     * An empty list yields no card. Items follow ENERGY_SLOTS order, only the first series per
     * slot is used, and series in other slots are ignored.
     */
    private fun buildEnergyCard(
        series: List<QuecDeviceStatisticsRepository.EnergyDeltaSeries>,
        window: QuecDeviceStatisticsRepository.EnergyRangeWindow
    ): DeviceStatisticsMetricCard? {
        if (series.isEmpty()) return null
        val format = SimpleDateFormat(window.xAxisLabelPattern, Locale.getDefault())
        val items = ENERGY_SLOTS.mapNotNull { slot -> series.firstOrNull { it.slot == slot } }.map { s ->
            val values = s.points.map { it.value }
            DeviceStatisticsMetricSeriesItem(
                id = s.slot.name,
                slot = s.slot,
                title = appContext.getString(slotTitle(s.slot)),
                value = formatNumber(s.totalDelta, 2),
                cumulativeValue = s.cumulativeValue?.let { formatNumber(it, 2) },
                unit = s.unit,
                subtitle = s.cumulativeValue?.let { appContext.getString(R.string.device_statistics_total_label, "${formatNumber(it, 2)} ${s.unit}") }.orEmpty(),
                points = s.points.map { DeviceStatisticsChartPoint(it.label, it.timestamp, it.value.toFloat()) },
                minLabel = appContext.getString(R.string.device_statistics_min_format, values.minOrNull()?.let { formatNumber(it, 2) } ?: "--"),
                maxLabel = appContext.getString(R.string.device_statistics_max_format, values.maxOrNull()?.let { formatNumber(it, 2) } ?: "--"),
                accentColor = slotColor(s.slot),
                valueDecimalPlaces = 2
            )
        }
        // The end label subtracts 1 ms, like the period label, so the last bucket inside the
        // window is named. The card is drawn as bars.
        return DeviceStatisticsMetricCard(
            id = "energy",
            title = appContext.getString(R.string.device_statistics_group_energy),
            seriesItems = items,
            chartStartTimestamp = window.chartStartMillis,
            chartEndTimestamp = window.chartEndMillis,
            chartStartLabel = format.format(Date(window.chartStartMillis)),
            chartEndLabel = format.format(Date(window.chartEndMillis - 1)),
            xAxisLabelPattern = window.xAxisLabelPattern,
            chartStyle = DeviceStatisticsChartStyle.Bar
        )
    }

    /**
     * The power window is shown with both ends inclusive and no year, for example "03-04 09:00 -
     * 03-05 09:00" for a 24-hour window.
     */
    private fun rangeSummary(window: QuecDeviceStatisticsRepository.RangeWindow): String {
        val format = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
        return "${format.format(Date(window.startMillis))} - ${format.format(Date(window.endMillis))}"
    }

    /**
     * The date is formatted without a year, using the default locale and time zone.
     */
    private fun updatedText(millis: Long): String =
        appContext.getString(R.string.device_data_updated_at, SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(millis)))

    companion object {
        // Used only when no valid saved range key exists and a preset with this key is present.
        private const val DEFAULT_RANGE_KEY = "24h"
        // 86,400,000 ms. The metric axis switches to dated labels once a window is longer than
        // this.
        private const val DAY_MILLIS = 24L * 60L * 60L * 1000L
        // These lists fix the order of series inside the power and energy cards. Slots not listed
        // never appear in those cards.
        private val POWER_SLOTS = listOf(MetricSlot.DcInput, MetricSlot.AcInput, MetricSlot.DcOutput, MetricSlot.AcOutput)
        private val ENERGY_SLOTS = listOf(
            MetricSlot.PvGenerationEnergy, MetricSlot.AcChargeEnergy, MetricSlot.DcOutputEnergy, MetricSlot.AcOutputEnergy
        )

        fun factory(
            appContext: Context,
            repository: QuecDeviceStatisticsRepository,
            initialDevice: QuecDeviceStatisticsRepository.DeviceRef?
        ): ViewModelProvider.Factory = DeviceStatisticsViewModelFactory(appContext, repository, initialDevice)

        // The default locale sets the decimal separator. For example, 3.14159 with 2 decimals
        // gives "3.14" in English and "3,14" in German.
        internal fun formatNumber(value: Double, decimals: Int): String =
            String.format(Locale.getDefault(), "%.${decimals}f", value)

        // Any key not listed, including "energy_all", maps to the total label.
        private fun energyRangeLabel(key: String): Int = when (key) {
            "energy_day" -> R.string.device_statistics_range_day
            "energy_week" -> R.string.device_statistics_range_week
            "energy_month" -> R.string.device_statistics_range_month
            "energy_year" -> R.string.device_statistics_range_year
            else -> R.string.device_statistics_range_total
        }

        // These when expressions cover every MetricSlot with no else branch, so adding a slot
        // fails to compile until it is given a title and a color.
        private fun slotTitle(slot: MetricSlot): Int = when (slot) {
            MetricSlot.Battery -> R.string.device_statistics_metric_battery
            MetricSlot.DcInput -> R.string.device_statistics_metric_pv_power
            MetricSlot.AcInput -> R.string.device_statistics_metric_ac_input_power
            MetricSlot.DcOutput -> R.string.device_statistics_metric_dc_output_power
            MetricSlot.AcOutput -> R.string.device_statistics_metric_ac_output_power
            MetricSlot.PvGenerationEnergy -> R.string.device_statistics_metric_pv_generation
            MetricSlot.AcChargeEnergy -> R.string.device_statistics_metric_ac_charge_energy
            MetricSlot.DcOutputEnergy -> R.string.device_statistics_metric_dc_output_energy
            MetricSlot.AcOutputEnergy -> R.string.device_statistics_metric_ac_output_energy
        }

        // Each power slot shares its color with the matching energy slot, so one quantity keeps a
        // single color across both sections.
        private fun slotColor(slot: MetricSlot): Color = when (slot) {
            MetricSlot.Battery -> Color(0xFF43CF7C)
            MetricSlot.DcInput, MetricSlot.PvGenerationEnergy -> Color(0xFFFFA928)
            MetricSlot.AcInput, MetricSlot.AcChargeEnergy -> Color(0xFF2F80ED)
            MetricSlot.DcOutput, MetricSlot.DcOutputEnergy -> Color(0xFF9B51E0)
            MetricSlot.AcOutput, MetricSlot.AcOutputEnergy -> Color(0xFFEB5757)
        }
    }
}
