/*
 * Keeps a rolling 12-hour PV curve for each configured dimension and builds those dimensions from
 * a device's TSL property list. PvCurveStateHolder seeds its StateFlow from a process-wide map or
 * from PvCurveCacheStore. start() then runs two loops: a live loop that turns paramsProvider
 * values into points through extractLiveValue, and a 60-second cloud loop that merges repository
 * history under a mutex. Every change is written back to both caches. buildPvCurveConfigs groups
 * TSL input voltage and power codes into at most three port slots, and rememberPvCurveStateHolder
 * ties one holder to a device and config signature for the life of a composition.
 */
package com.example.a5s.ui.main

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Color
import com.example.a5s.quec.CachedTsl
import com.example.a5s.quec.QuecDeviceStatisticsRepository
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 封装 PV 曲线的“实时 + 云端 + 缓存 + 维度选择”逻辑。
 */
class PvCurveStateHolder(
    private val device: QuecDeviceStatisticsRepository.DeviceRef,
    initialConfigs: List<PvCurveConfig>,
    private val repository: QuecDeviceStatisticsRepository,
    private val paramsProvider: () -> Map<String, Any?>,
    private val cacheKey: String
) {
    /**
     * Non-null while the matching loop runs. start() checks these so it never launches a loop
     * twice, and stop() cancels and clears them so a later start() can launch again.
     */
    private var liveJob: Job? = null
    private var cloudJob: Job? = null

    // 串行化云端拉取，避免并发拉取时互相覆盖 state。
    private val cloudFetchMutex = Mutex()

    // 实时采样节流：距上次采样不足 3 秒时不追加新点。
    private val lastSampleAtByIdentifier = HashMap<String, Long>()

    /**
     * Assigned once in init. Because properties initialise in declaration order, _state below
     * reads the value this init block has already computed.
     */
    private val initialState: PvCurveUiState

    init {
        // 查询窗口：12 小时
        val windowMs = 43_200_000L
        val nowMs = System.currentTimeMillis()
        val startMs = nowMs - windowMs
        val endMs = nowMs
        // rehydrate re-filters the cached state against the current configs and window, so points
        // older than 12 hours are dropped even from the memory copy.
        val memorySeed = cachedState(cacheKey)
            ?.let { rehydrate(it, initialConfigs, startMs to endMs) }
        // Persistent storage is only read when the memory seed is missing or has no points at all.
        val storageSeed = if (memorySeed?.seriesByIdentifier?.values?.any { it.points.isNotEmpty() } == true) {
            null
        } else {
            PvCurveCacheStore.get(cacheKey, initialConfigs, startMs to endMs)?.also { cached ->
                cacheState(cacheKey, cached.state)
                // Restoring the stored fetch time lets start() postpone the first cloud pull after
                // a process restart instead of fetching at once.
                restoreCloudFetched(cacheKey, cached.cloudFetchAtMillis)
            }
        }
        // Priority order: a memory state with points, then storage, then a memory state without
        // points, then an empty state. Example: memory holds only empty series and storage holds
        // points, so the storage state wins through the second branch.
        initialState = when {
            memorySeed != null && memorySeed.seriesByIdentifier.values.any { it.points.isNotEmpty() } -> memorySeed
            storageSeed != null -> storageSeed.state
            memorySeed != null -> memorySeed
            else -> PvCurveUiState(
                configs = initialConfigs,
                seriesByIdentifier = emptyMap(),
                selectedIdentifiers = defaultSelection(initialConfigs),
                startMillis = startMs,
                endMillis = endMs
            )
        }
    }

    private val _state = MutableStateFlow(initialState)
    val state: StateFlow<PvCurveUiState> = _state.asStateFlow()

    /** 重复调用安全：已启动的任务不会重复启动。 */
    fun start(scope: CoroutineScope) {
        if (liveJob == null) {
            // tickLive runs immediately and then every CONNECTED_POLL_INTERVAL_MS. The loop only
            // ends when the job or its scope is cancelled.
            liveJob = scope.launch {
                while (true) {
                    tickLive(System.currentTimeMillis())
                    delay(CONNECTED_POLL_INTERVAL_MS)
                }
            }
        }
        if (cloudJob == null) {
            cloudJob = scope.launch {
                // cachedCloudFetchAt returns 0 when no fetch is recorded, so elapsed equals the
                // current time, falls outside 0 until 60000 and forces an immediate fetch. A
                // negative value also forces an immediate fetch.
                val elapsedSinceCloud = System.currentTimeMillis() - cachedCloudFetchAt(cacheKey)
                // 已有数据且距上次云端拉取不足 60 秒时，等到满 60 秒再拉取。
                if (_state.value.seriesByIdentifier.values.any { it.points.isNotEmpty() } &&
                    elapsedSinceCloud in 0 until 60_000L
                ) {
                    // Example: the last fetch was 45 s ago and points exist, so this sleeps 15 s.
                    // The loop below then sleeps 60 s before each fetchCloud call.
                    delay(60_000L - elapsedSinceCloud)
                } else {
                    fetchCloud()
                }
                while (true) {
                    delay(60_000L)
                    fetchCloud()
                }
            }
        }
    }

    fun stop() {
        // The state is saved before the jobs are cancelled, so the newest points and fetch time
        // reach both caches for the next holder with the same cacheKey.
        saveToCache()
        liveJob?.cancel(); liveJob = null
        cloudJob?.cancel(); cloudJob = null
    }

    /** Toggle 单个维度勾选；至少保留 1 个，取消最后一个就保持不变。 */
    fun toggle(identifier: String) {
        // Example: a selection of {a} with a toggled stays {a}, while {a, b} with a toggled
        // becomes {b}. An identifier not in the set is added as given.
        _state.update { st ->
            val current = st.selectedIdentifiers
            val next = if (identifier in current) {
                if (current.size <= 1) current else current - identifier
            } else {
                current + identifier
            }
            st.copy(selectedIdentifiers = next)
        }
        // Persisting on each change keeps the selection for any later holder built with this
        // cacheKey.
        saveToCache()
    }

    /** 显式设置勾选集合。过滤后为空时保留当前勾选，当前也为空则回退到默认。 */
    fun setSelectedIdentifiers(identifiers: Set<String>) {
        _state.update { st ->
            val knownIds = st.configs.map { it.identifier }.toSet()
            // filterTo a LinkedHashSet keeps the caller's order, drops duplicates and drops
            // identifiers not in configs. Example: with configs {a, b}, input {c} filters to
            // empty, so the current selection is kept.
            val filtered = identifiers.filterTo(LinkedHashSet()) { it in knownIds }
            val fallback = if (filtered.isEmpty()) st.selectedIdentifiers.ifEmpty { defaultSelection(st.configs) } else filtered
            st.copy(selectedIdentifiers = fallback)
        }
        saveToCache()
    }

    // ──────────────────────── 云端拉取 ────────────────────────

    private suspend fun fetchCloud() {
        // mutex 序列化：同一时间只允许一次云端拉取更新 state。
        cloudFetchMutex.withLock {
            // The snapshot is read inside the lock. Changes made by tickLive meanwhile are still
            // merged, because the update below works on st2 rather than st.
            val st = _state.value
            // With no configs the function returns without fetching and without marking a fetch
            // time.
            if (st.configs.isEmpty()) return

            val (startMs, endMs) = currentWindow()
            // 并发拉取多个维度曲线点，单个失败不影响其它。
            val updatedSeries: Map<String, PvCurveSeries> = coroutineScope {
                // Runs one async per config inside coroutineScope. A config whose call throws or
                // returns no points yields null and keeps its existing series, because only
                // entries in updatedSeries are replaced below.
                st.configs.map { cfg ->
                    async {
                        val existing = st.seriesByIdentifier[cfg.identifier]
                        // Passes the state points that lie in the window and no later than two
                        // minutes after the last recorded fetch as preferredPoints.
                        val cachedPoints = cachedPointsForCloudDelta(cfg.identifier, startMs to endMs)
                        val history = runCatching {
                            repository.fetchCurveHistory(
                                device = device,
                                startTime = startMs,
                                endTime = endMs,
                                identifiers = candidateCodesForCloudFetch(cfg, existing),
                                nestedFieldCodes = cfg.nestedFieldCodes,
                                maxSegments = 3,
                                maxExpandDays = 3,
                                preferredPoints = cachedPoints,
                                availablePointProbeDays = 24
                            )
                        }.getOrNull()
                        val latestPoints = history?.points ?: emptyList()
                        if (latestPoints.isEmpty()) return@async null
                        val latest = latestPoints.lastOrNull()?.value
                        cfg.identifier to PvCurveSeries(
                            config = cfg,
                            points = latestPoints,
                            latestValue = latest,
                            latestSourceCode = history?.sourceCode ?: existing?.latestSourceCode
                        )
                    }
                }.awaitAll().filterNotNull().toMap()
            }

            _state.update { st2 ->
                val merged = HashMap(st2.seriesByIdentifier)
                updatedSeries.forEach { (id, cloud) ->
                    // 按时间戳合并已有点与云端点（同一时间戳以云端为准），再按时间排序。
                    val existingPoints = st2.seriesByIdentifier[id]?.points ?: emptyList()
                    // Existing points go in first and cloud points second, so a cloud point
                    // replaces a local one at the same timestamp. Points with a null timestamp are
                    // dropped. Example: existing 100→5, 200→6 and cloud 200→7, 300→8 merge to
                    // 100→5, 200→7, 300→8, with latestValue 8.
                    val byTimestamp = LinkedHashMap<Long, QuecDeviceStatisticsRepository.ChartPoint>()
                    existingPoints.forEach { point -> point.timestamp?.let { byTimestamp[it] = point } }
                    cloud.points.forEach { point -> point.timestamp?.let { byTimestamp[it] = point } }
                    val sorted = byTimestamp.values.sortedBy { it.timestamp ?: Long.MAX_VALUE }
                    merged[id] = cloud.copy(
                        points = sorted,
                        latestValue = sorted.lastOrNull()?.value ?: cloud.latestValue
                    )
                }
                // Series of configs that returned nothing are also trimmed here, and the window
                // bounds move to this pull's window.
                st2.copy(
                    seriesByIdentifier = trimToWindow(merged, startMs to endMs),
                    startMillis = startMs,
                    endMillis = endMs
                )
            }
            // The time is marked once a pull completes, even when every config returned null.
            markCloudFetched(cacheKey)
            saveToCache()
        }
    }

    // ──────────────────────── 实时采样 ────────────────────────

    /**
     * 每 [CONNECTED_POLL_INTERVAL_MS] 调用一次。从 [paramsProvider] 拿一份最新 props，
     * 提取每个 config 的实时值并追加到对应曲线。
     */
    private fun tickLive(nowMs: Long) {
        // The provider is read once per tick, so every config is sampled from the same params
        // snapshot.
        val params = paramsProvider()
        val st = _state.value
        if (st.configs.isEmpty()) return
        val (startMs, endMs) = currentWindow(nowMs)

        val next = HashMap(st.seriesByIdentifier)
        var changedAny = false
        for (cfg in st.configs) {
            // A config with no extractable value is skipped and keeps its previous series
            // unchanged.
            val raw = extractLiveValue(params, cfg) ?: continue
            val existing = next[cfg.identifier]
            // 3 秒内已采样过：不追加新点，只更新 latestValue
            val lastSample = lastSampleAtByIdentifier[cfg.identifier]
            // Throttling needs existing points and a sample recorded by this holder within 3 s.
            // The map starts empty, so the first tick after construction always appends. Example:
            // last sample at 1000 and now 3500 gives 2500 < 3000, so only latestValue changes, and
            // only when it differs.
            if (existing != null && existing.points.isNotEmpty() &&
                lastSample != null && nowMs - lastSample < 3_000L
            ) {
                if (existing.latestValue != raw) {
                    next[cfg.identifier] = existing.copy(latestValue = raw)
                    changedAny = true
                }
                continue
            }
            // The label is the millisecond timestamp written as text.
            val livePoint = QuecDeviceStatisticsRepository.ChartPoint(
                label = nowMs.toString(),
                timestamp = nowMs,
                value = raw
            )
            val base = existing?.points ?: emptyList()
            // 追加一个点并过滤掉 12h 窗口外的点（不排序）。
            val merged = (base + livePoint).filter { p ->
                p.timestamp?.let { it in startMs..endMs } ?: false
            }
            // A new series object is built, but latestSourceCode is carried over so cloud
            // candidate ordering is not lost.
            next[cfg.identifier] = PvCurveSeries(
                config = cfg,
                points = merged,
                latestValue = raw,
                latestSourceCode = existing?.latestSourceCode
            )
            lastSampleAtByIdentifier[cfg.identifier] = nowMs
            changedAny = true
        }
        // changedAny stays false when no config appended a point or changed its latestValue.
        if (!changedAny) {
            // 即使点没变，窗口也要随时间推进：裁剪窗口外的点并更新起止时间。
            if (st.endMillis != endMs) {
                _state.update { st2 ->
                    st2.copy(
                        seriesByIdentifier = trimToWindow(st.seriesByIdentifier, startMs to endMs),
                        startMillis = startMs,
                        endMillis = endMs
                    )
                }
                saveToCache()
            }
            return
        }
        // next is trimmed again so that series skipped this tick also lose points that have fallen
        // out of the window.
        _state.update { st2 ->
            st2.copy(
                seriesByIdentifier = trimToWindow(next, startMs to endMs),
                startMillis = startMs,
                endMillis = endMs
            )
        }
        saveToCache()
    }

    // ──────────────────────── 工具 ────────────────────────

    // 12 小时窗口
    private fun currentWindow(nowMs: Long = System.currentTimeMillis()): Pair<Long, Long> =
        (nowMs - 43_200_000L) to nowMs

    /**
     * Both window ends are inclusive, and points without a timestamp are removed. A series with
     * nothing removed is returned as the same object rather than a copy.
     */
    private fun trimToWindow(
        seriesByIdentifier: Map<String, PvCurveSeries>,
        window: Pair<Long, Long>
    ): Map<String, PvCurveSeries> = seriesByIdentifier.mapValues { (_, series) ->
        val trimmed = series.points.filter { point ->
            point.timestamp?.let { timestamp -> timestamp in window.first..window.second } ?: false
        }
        if (trimmed.size == series.points.size) series else series.copy(points = trimmed)
    }

    /**
     * Order: the last successful source code, then non-blank preferredCodes, with duplicates
     * removed. Example: latestSourceCode "x" and preferredCodes ["x", "y", ""] give ["x", "y"].
     */
    internal fun candidateCodesForCloudFetch(
        config: PvCurveConfig,
        existing: PvCurveSeries?
    ): List<String> = buildList {
        existing?.latestSourceCode?.takeIf { it.isNotBlank() }?.let(::add)
        config.preferredCodes.forEach { code ->
            if (code.isNotBlank()) add(code)
        }
    }.distinct()

    /**
     * Returns an empty list when no fetch time is recorded. Otherwise it keeps points in the
     * window that are no later than 120 s after the last fetch. Example: with the last fetch at T,
     * a point at T+90 s is kept and one at T+150 s is dropped.
     */
    internal fun cachedPointsForCloudDelta(
        identifier: String,
        window: Pair<Long, Long>
    ): List<QuecDeviceStatisticsRepository.ChartPoint> {
        val lastCloudFetch = cachedCloudFetchAt(cacheKey)
        if (lastCloudFetch <= 0L) return emptyList()
        val sessionEnd = lastCloudFetch + 120_000L
        return _state.value.seriesByIdentifier[identifier]?.points.orEmpty().filter { point ->
            val timestamp = point.timestamp ?: return@filter false
            timestamp <= window.second &&
                window.first <= timestamp &&
                timestamp <= sessionEnd
        }
    }

    /**
     * Series whose identifier is no longer configured are dropped. Kept series receive the current
     * config object, so titles and colours follow the new configs. Points outside the window or
     * without a timestamp are removed, and an emptied selection falls back to defaultSelection.
     */
    private fun rehydrate(
        state: PvCurveUiState,
        configs: List<PvCurveConfig>,
        window: Pair<Long, Long>
    ): PvCurveUiState {
        val configById = configs.associateBy { it.identifier }
        val seriesByIdentifier = state.seriesByIdentifier.mapNotNull { (identifier, series) ->
            val config = configById[identifier] ?: return@mapNotNull null
            val pointsInWindow = series.points.filter { point ->
                point.timestamp?.let { timestamp -> timestamp in window.first..window.second } == true
            }
            identifier to series.copy(config = config, points = pointsInWindow)
        }.toMap()
        val selected = state.selectedIdentifiers
            .filterTo(LinkedHashSet()) { it in configById }
            .ifEmpty { defaultSelection(configs) }
        return state.copy(
            configs = configs,
            seriesByIdentifier = seriesByIdentifier,
            selectedIdentifiers = selected,
            startMillis = window.first,
            endMillis = window.second
        )
    }

    /**
     * Writes the same snapshot to the process map and the persistent store, together with the
     * fetch time currently recorded for this key.
     */
    private fun saveToCache() {
        val snapshot = _state.value
        cacheState(cacheKey, snapshot)
        PvCurveCacheStore.put(
            cacheKey = cacheKey,
            state = snapshot,
            cloudFetchAtMillis = cachedCloudFetchAt(cacheKey)
        )
    }

    companion object {
        /**
         * 总功率合成 identifier；默认勾选逻辑用此值识别合成维度。
         */
        const val TOTAL_POWER_IDENTIFIER = "pv_total_power"

        /**
         * 默认勾选：总功率 + 第 1 路电压 + 第 1 路功率。
         */
        fun defaultSelection(configs: List<PvCurveConfig>): Set<String> {
            // Example: configs [pv_total_power, pv_1_voltage, pv_2_power] select {pv_total_power,
            // pv_1_voltage}. Configs containing none of the three select only the first config.
            // Empty configs give an empty set.
            if (configs.isEmpty()) return emptySet()
            val totalPower = configs.firstOrNull { it.identifier == TOTAL_POWER_IDENTIFIER }
            val firstVoltage = configs.firstOrNull { it.identifier == "pv_1_voltage" }
            val firstPower = configs.firstOrNull { it.identifier == "pv_1_power" }
            return buildSet {
                totalPower?.let { add(it.identifier) }
                firstVoltage?.let { add(it.identifier) }
                firstPower?.let { add(it.identifier) }
            }.ifEmpty { setOf(configs.first().identifier) }
        }

        /**
         * Shared by every holder in the process and keyed by cacheKey. Re-putting an existing key
         * keeps its insertion position, so eviction removes the earliest inserted key rather than
         * the least recently used one.
         */
        private val stateCache = LinkedHashMap<String, PvCurveUiState>()
        private val cloudFetchAtCache = LinkedHashMap<String, Long>()

        private const val MAX_CACHED_DEVICES = 12
        private const val CONNECTED_POLL_INTERVAL_MS = 10_000L

        private fun cachedState(cacheKey: String): PvCurveUiState? = stateCache[cacheKey]

        private fun cacheState(cacheKey: String, state: PvCurveUiState) {
            stateCache[cacheKey] = state
            // Example: inserting a 13th key removes the first inserted key, together with its
            // cloud fetch time.
            while (stateCache.size > MAX_CACHED_DEVICES) {
                val evictKey = stateCache.keys.firstOrNull() ?: break
                stateCache.remove(evictKey)
                cloudFetchAtCache.remove(evictKey)
            }
        }

        /**
         * A result of 0 means no fetch is recorded. Both start() and cachedPointsForCloudDelta
         * treat it that way.
         */
        private fun cachedCloudFetchAt(cacheKey: String): Long = cloudFetchAtCache[cacheKey] ?: 0L

        private fun restoreCloudFetched(cacheKey: String, timestamp: Long) {
            // Non-positive stored times are ignored, so an absent fetch time stays absent.
            if (timestamp > 0L) cloudFetchAtCache[cacheKey] = timestamp
        }

        private fun markCloudFetched(cacheKey: String) {
            // Records the wall-clock time at which a pull completed.
            cloudFetchAtCache[cacheKey] = System.currentTimeMillis()
        }
    }
}

/**
 * Bounds both the accepted slot numbers (1..3) and how many ports are turned into configs.
 */
private const val PV_CURVE_MAX_PORTS = 3

private const val PV_CURVE_LIVE_TICK_MILLIS = 10_000L

private const val PV_CURVE_LIVE_APPEND_THROTTLE_MILLIS = 3_000L

private const val PV_CURVE_WINDOW_MILLIS = 12 * 60 * 60 * 1000L

private const val PV_CURVE_CLOUD_TICK_MILLIS = 60_000L

private const val PV_CURVE_CLOUD_POINT_GRACE_MILLIS = 2 * 60 * 1000L

private const val PV_CURVE_FETCH_MAX_PAGES = 24

internal fun buildPvCurveConfigs(
    tsl: CachedTsl?,
    strings: PvCurveStrings,
    productKey: String? = tsl?.productKey,
    deviceName: String? = null,
): List<PvCurveConfig> {
    val properties = tsl?.properties.orEmpty()
    val propertyCodes = properties.mapNotNull { it.code?.takeIf(String::isNotBlank) }
    val pvCodes = pvInputCodesFromTsl(tsl)
    // A total-power config exists only if dc_input_power appears, case-insensitively, as a
    // top-level property or as a nested spec code.
    val hasDcTotal = propertyCodes.any { it.equals("dc_input_power", ignoreCase = true) } ||
        pvCodes.any { it.equals("dc_input_power", ignoreCase = true) }
    // This code is appended to every config's preferredCodes. extractLiveValue can then search its
    // structured value for the config's nestedFieldCodes.
    val musicCodes = listOf("dc_data_input_hm")

    val configs = buildList {
        if (hasDcTotal) {
            add(
                PvCurveConfig(
                    identifier = "pv_total_power",
                    title = strings.totalPower,
                    unit = "W",
                    preferredCodes = listOf("dc_input_power") + musicCodes,
                    nestedFieldCodes = listOf("dc_input_power"),
                    Color(0xFFE9564F),
                    onSecondaryAxis = false,
                ),
            )
        }

        // Bases are keyed in TSL code order, and putIfAbsent keeps the first code seen for each
        // metric. Example: pv1_input_voltage and pv1_input_power both land under "pv1" as voltage
        // and power.
        val portBases = linkedMapOf<String, MutableMap<String, String>>()
        pvCodes.forEach { code ->
            val (portBase, metricType) = pvInputPortBaseAndKindForCode(code) ?: return@forEach
            portBases.getOrPut(portBase) { mutableMapOf() }.putIfAbsent(metricType, code)
        }
        val ports = resolvePvCurvePorts(
            portBases = portBases,
            productKey = productKey,
            deviceName = deviceName,
        )
        val accentColors = listOf(
            Color(0xFF2A82E4),
            Color(0xFF43CF7C),
            Color(0xFFFF9F24),
            Color(0xFFA5D63F),
            Color(0xFF8E63E6),
            Color(0xFF00A6A6),
        )
        // Colors are picked by position in the sorted port list, two per port (voltage, power).
        ports.forEachIndexed { index, port ->
            val portIndex = port.slot
            // Identifiers and titles use the resolved display slot, not the list position. A port
            // resolved to slot 2 becomes pv_2_voltage even if it is listed first.
            val values = port.values
            // Example: index 1 uses colour 2 for voltage and colour 3 for power. coerceAtMost
            // clamps to the last colour.
            if (index >= PV_CURVE_MAX_PORTS) return@forEachIndexed
            values["voltage"]?.takeIf(String::isNotBlank)?.let { code ->
                add(
                    PvCurveConfig(
                        identifier = "pv_${portIndex}_voltage",
                        title = strings.portVoltageFmt.format(portIndex),
                        unit = "V",
                        preferredCodes = listOf(code) + musicCodes,
                        nestedFieldCodes = listOf(code),
                        accentColors[(index * 2).coerceAtMost(accentColors.lastIndex)],
                        onSecondaryAxis = true,
                    ),
                )
            }
            values["power"]?.takeIf(String::isNotBlank)?.let { code ->
                add(
                    PvCurveConfig(
                        identifier = "pv_${portIndex}_power",
                        title = strings.portPowerFmt.format(portIndex),
                        unit = "W",
                        preferredCodes = listOf(code) + musicCodes,
                        nestedFieldCodes = listOf(code),
                        accentColors[(index * 2 + 1).coerceAtMost(accentColors.lastIndex)],
                        onSecondaryAxis = false,
                    ),
                )
            }
        }
    }
    return configs
}

/**
 * slot holds the display slot returned by remapPvPortIndex, and values maps "voltage"/"power" to
 * TSL codes.
 */
private data class ResolvedPvCurvePort(
    val slot: Int,
    val values: Map<String, String>,
)

/**
 * A base with neither a voltage nor a power code is skipped. Otherwise the slot comes from the
 * base name, or from the lowest free slot when the base contains a digit. The slot then passes
 * through remapPvPortIndex, and the port is dropped if the result is outside 1..3 or already
 * taken. Two three-value sets bound the output to three ports, sorted by display slot.
 */
private fun resolvePvCurvePorts(
    portBases: LinkedHashMap<String, MutableMap<String, String>>,
    productKey: String?,
    deviceName: String?,
): List<ResolvedPvCurvePort> {
    val usedSlots = linkedSetOf<Int>()
    val usedDisplaySlots = linkedSetOf<Int>()
    return portBases.entries
        .mapNotNull { (portBase, values) ->
            if (values["voltage"].isNullOrBlank() && values["power"].isNullOrBlank()) return@mapNotNull null
            val tslSlot = pvInputPortSlotForBase(portBase)
                ?.takeIf { it in 1..PV_CURVE_MAX_PORTS && it !in usedSlots }
            val slot = tslSlot ?: firstFreePortSlot(portBase, usedSlots) ?: return@mapNotNull null
            val displaySlot = remapPvPortIndex(
                rawIndex = slot,
                productKey = productKey,
                deviceName = deviceName,
            )?.takeIf { it in 1..PV_CURVE_MAX_PORTS && it !in usedDisplaySlots } ?: return@mapNotNull null
            // Slots are reserved only after the display slot is accepted, so a dropped port
            // reserves nothing.
            usedSlots += slot
            usedDisplaySlots += displaySlot
            ResolvedPvCurvePort(displaySlot, values.toMap())
        }
        .sortedBy { it.slot }
}

// Fallback for bases that contain a digit but no recognizable slot: take the lowest unused slot.
private fun firstFreePortSlot(portBase: String, usedSlots: Set<Int>): Int? {
    val base = portBase.lowercase()
    // Example: "pvx" returns null and the port is dropped, while "pv12" receives the lowest unused
    // slot.
    if (!base.any { it.isDigit() }) return null
    return (1..PV_CURVE_MAX_PORTS).firstOrNull { it !in usedSlots }
}

/**
 * Codes nested in dc_data_input_hm's specsJson come first: each array object's code and then its
 * specs codes. All top-level property codes follow. The linked set keeps first-seen order and
 * removes duplicates. If parsing throws, runCatching swallows the error and the top-level codes
 * are still added.
 */
internal fun pvInputCodesFromTsl(tsl: CachedTsl?): List<String> {
    if (tsl == null) return emptyList()
    val out = linkedSetOf<String>()
    val mainStructure = tsl.properties.firstOrNull { it.code?.equals("dc_data_input_hm", ignoreCase = true) == true }
    mainStructure?.specsJson?.takeIf { it.isNotBlank() }?.let { rawSpecs ->
        runCatching {
            val root = JsonParser.parseString(rawSpecs)
            if (root.isJsonArray) {
                root.asJsonArray.forEach { node ->
                    if (!node.isJsonObject) return@forEach
                    val obj = node.asJsonObject
                    obj.get("code")?.takeIf { !it.isJsonNull }?.asString?.takeIf { it.isNotBlank() }?.let(out::add)
                    obj.get("specs")
                        ?.takeIf { !it.isJsonNull && it.isJsonArray }
                        ?.asJsonArray
                        ?.forEach { spec ->
                            spec.takeIf { it.isJsonObject }
                                ?.asJsonObject
                                ?.get("code")
                                ?.takeIf { !it.isJsonNull }
                                ?.asString
                                ?.takeIf { it.isNotBlank() }
                                ?.let(out::add)
                        }
                }
            }
        }
    }
    tsl.properties.forEach { property ->
        property.code?.takeIf { it.isNotBlank() }?.let(out::add)
    }
    return out.toList()
}

/**
 * The returned base is lowercased. dc_input_power is excluded because it feeds the total config.
 * Examples: "PV2_Input_Voltage" gives ("pv2", "voltage"), and "pv2input_power" gives ("pv2",
 * "power").
 */
private fun pvInputPortBaseAndKindForCode(code: String): Pair<String, String>? {
    val lower = code.lowercase()
    if (lower == "dc_input_power") return null
    listOf("_input_voltage", "input_voltage").forEach { suffix ->
        if (lower.endsWith(suffix)) {
            return lower.removeSuffix(suffix) to "voltage"
        }
    }
    listOf("_input_power", "input_power").forEach { suffix ->
        if (lower.endsWith(suffix)) {
            return lower.removeSuffix(suffix) to "power"
        }
    }
    return null
}

/**
 * Checks run in this order: fixed prefixes, then a final underscore token of one digit, then
 * exactly one trailing digit. Examples: "pv_2" gives 2, "pv_4" gives null with no fallback, "pv3"
 * gives 3, and "pv12" gives null.
 */
private fun pvInputPortSlotForBase(base: String): Int? {
    val lower = base.lowercase()
    if (lower.isEmpty()) return null
    if (lower.startsWith("dc5521")) return 1
    if (lower.startsWith("gx16mf1")) return 2
    if (lower.startsWith("gx16mf2")) return 3
    lower.split('_').lastOrNull()?.let { token ->
        if (token.length == 1 && token.first().isDigit()) {
            return token.toInt().takeIf { it in 1..PV_CURVE_MAX_PORTS }
        }
    }
    // digitBoundary is the index where the trailing run of digits starts, or the length if there
    // is none.
    val digitBoundary = lower.length.let { len ->
        var index = len
        while (index > 0 && lower[index - 1].isDigit()) index -= 1
        index
    }
    if (lower.length - digitBoundary != 1) return null
    return lower.substring(digitBoundary).toIntOrNull()?.takeIf { it in 1..PV_CURVE_MAX_PORTS }
}

/**
 * remember is keyed by holderKey, so the holder keeps the paramsProvider and repository from the
 * composition that created it. A changed title or colour does not create a new holder. The loops
 * run on rememberCoroutineScope, not on the LaunchedEffect coroutine. DisposableEffect stops the
 * old holder, which saves its state, when the key changes or the composable leaves.
 */
@Composable
internal fun rememberPvCurveStateHolder(
    ref: QuecDeviceStatisticsRepository.DeviceRef?,
    tsl: CachedTsl?,
    strings: PvCurveStrings,
    paramsProvider: () -> Map<String, Any?>,
    repository: QuecDeviceStatisticsRepository,
): PvCurveStateHolder? {
    val configs = remember(tsl, strings, ref?.productKey, ref?.deviceName) {
        if (tsl == null) emptyList() else buildPvCurveConfigs(
            tsl = tsl,
            strings = strings,
            productKey = ref?.productKey ?: tsl.productKey,
            deviceName = ref?.deviceName,
        )
    }
    // The signature lists identifiers and nested codes, so a new holder and cache entry appear
    // only when the set of dimensions or their field codes change.
    val configSignature = configs.joinToString("|") { config ->
        "${config.identifier}:${config.nestedFieldCodes.joinToString(",")}"
    }
    val holderKey = (ref?.stableId.orEmpty()) + "|" + configSignature
    val holder = remember(holderKey) {
        if (ref == null || configs.isEmpty()) null else PvCurveStateHolder(
            device = ref,
            initialConfigs = configs,
            repository = repository,
            paramsProvider = paramsProvider,
            cacheKey = holderKey,
        )
    }
    val scope = rememberCoroutineScope()
    LaunchedEffect(holder) {
        holder?.start(scope)
    }
    DisposableEffect(holder) {
        onDispose { holder?.stop() }
    }
    return holder
}

/**
 * The first pass looks up each nested code directly as a params key. The second looks up the
 * preferred codes and searches their parsed values for the nested codes. Example: params
 * {"dc_data_input_hm": "{\"pv1_input_power\": 120}"} with nested code pv1_input_power misses both
 * direct lookups, parses the JSON string, finds 120 and returns 120.0.
 */
internal fun extractLiveValue(
    params: Map<String, Any?>,
    config: PvCurveConfig,
): Double? {
    config.nestedFieldCodes.forEach { code ->
        params.entries.firstOrNull { it.key.equals(code, ignoreCase = true) }?.value
            ?.let { raw ->
                numericValueFromRaw(raw, emptyList())?.let { return it }
            }
    }
    config.preferredCodes.forEach { code ->
        params.entries.firstOrNull { it.key.equals(code, ignoreCase = true) }?.value
            ?.let { raw -> numericValueFromRaw(raw, config.nestedFieldCodes)?.let { return it } }
    }
    return null
}

/**
 * Order: a plain number or numeric string, then a deep search for the nested codes, then the known
 * payload keys. The final scan of all map or list values runs only when no nested codes are given.
 * A structure lacking the requested field therefore yields null unless a payload key holds a
 * number.
 */
private fun numericValueFromRaw(raw: Any?, nestedFieldCodes: List<String>): Double? {
    val parsed = parseLooseAny(raw)
    toDoubleOrNull(parsed)?.let { return it }
    nestedFieldCodes.forEach { code ->
        findValueDeep(parsed, code)?.let { nested ->
            numericValueFromRaw(nested, emptyList())?.let { return it }
        }
    }
    payloadValueFromRaw(parsed)?.let { return it }
    if (nestedFieldCodes.isEmpty()) {
        when (parsed) {
            is Map<*, *> -> parsed.values.forEach { value ->
                numericValueFromRaw(value, emptyList())?.let { return it }
            }
            is Iterable<*> -> parsed.forEach { value ->
                numericValueFromRaw(value, emptyList())?.let { return it }
            }
            else -> Unit
        }
    }
    return null
}

/**
 * The list order sets priority. Example: {"sumValue": 3, "value": "5"} returns 5.0 because "value"
 * is checked first.
 */
private fun payloadValueFromRaw(raw: Any?): Double? {
    val payload = parseLooseAny(raw) as? Map<*, *> ?: return null
    listOf(
        "value", "attributeValue", "currentValue", "val", "sumValue",
        "maxValue", "minValue", "countValue",
    ).forEach { key ->
        payload.entries.firstOrNull { it.key?.toString()?.equals(key, ignoreCase = true) == true }
            ?.value
            ?.let { value -> numericValueFromRaw(value, emptyList())?.let { return it } }
    }
    return null
}

/**
 * A key matching at this level wins over deeper matches. A matching key with a null value falls
 * through the elvis to a depth-first search of the children, in iteration order.
 */
private fun findValueDeep(source: Any?, key: String): Any? = when (source) {
    is Map<*, *> -> {
        source.entries.firstOrNull { it.key?.toString()?.equals(key, ignoreCase = true) == true }?.value
            ?: source.values.firstNotNullOfOrNull { value -> findValueDeep(value, key) }
    }
    is Iterable<*> -> source.firstNotNullOfOrNull { value -> findValueDeep(value, key) }
    else -> null
}

/**
 * Strings are trimmed before parsing. Booleans, maps, lists and other types give null.
 */
private fun toDoubleOrNull(value: Any?): Double? = when (value) {
    null -> null
    is Number -> value.toDouble()
    is String -> value.trim().toDoubleOrNull()
    else -> null
}

/**
 * Map keys are turned into strings. Strings that are wrapped in braces or brackets are parsed as
 * JSON, and a parse failure returns the original value. Anything else is returned unchanged,
 * untrimmed.
 */
private fun parseLooseAny(value: Any?): Any? {
    if (value is Map<*, *>) {
        return value.entries.associate { (k, v) -> k.toString() to v }
    }
    val raw = (value as? String)?.trim() ?: return value
    if ((raw.startsWith("{") && raw.endsWith("}")) || (raw.startsWith("[") && raw.endsWith("]"))) {
        return runCatching { jsonElementToAny(JsonParser.parseString(raw)) }.getOrElse { value }
    }
    return value
}

/**
 * Every JSON number becomes a Double, objects become Map<String, Any?>, arrays become List, and
 * JSON null becomes null.
 */
private fun jsonElementToAny(element: JsonElement): Any? = when {
    element.isJsonNull -> null
    element.isJsonPrimitive -> {
        val primitive = element.asJsonPrimitive
        when {
            primitive.isNumber -> primitive.asNumber.toDouble()
            primitive.isBoolean -> primitive.asBoolean
            else -> primitive.asString
        }
    }
    element.isJsonObject -> element.asJsonObject.entrySet().associate { (key, value) -> key to jsonElementToAny(value) }
    element.isJsonArray -> element.asJsonArray.map(::jsonElementToAny)
    else -> null
}
