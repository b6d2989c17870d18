package com.example.a5s.ui.main

import com.example.a5s.quec.QuecDeviceStatisticsRepository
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
    private val paramsProvider: () -> Map<String, Any>,
    private val cacheKey: String
) {
    private var liveJob: Job? = null
    private var cloudJob: Job? = null

    // 串行化云端拉取，避免并发拉取时互相覆盖 state。
    private val cloudFetchMutex = Mutex()

    // 实时采样节流：距上次采样不足 3 秒时不追加新点。
    private val lastSampleAtByIdentifier = HashMap<String, Long>()

    private val initialState: PvCurveUiState

    init {
        // 查询窗口：12 小时
        val windowMs = 43_200_000L
        val nowMs = System.currentTimeMillis()
        val startMs = nowMs - windowMs
        val endMs = nowMs
        val memorySeed = cachedState(cacheKey)
            ?.let { rehydrate(it, initialConfigs, startMs to endMs) }
        // Storage is read only when memory holds no points, so a warm in-memory entry is never
        // overwritten by the persisted copy.
        val storageSeed = if (memorySeed?.seriesByIdentifier?.values?.any { it.points.isNotEmpty() } == true) {
            null
        } else {
            // Loading from storage also refills the in-memory cache and the last fetch time, so
            // later throttling and delta requests see the restored values.
            PvCurveCacheStore.get(cacheKey, initialConfigs, startMs to endMs)?.also { cached ->
                cacheState(cacheKey, cached.state)
                restoreCloudFetched(cacheKey, cached.cloudFetchAtMillis)
            }
        }
        // Priority order: memory with points, then storage, then memory without points, then an
        // empty state with the default selection.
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

    /**
     * This must follow the init block, because property initializers run in declaration order and
     * initialState is assigned there.
     */
    private val _state = MutableStateFlow(initialState)
    val state: StateFlow<PvCurveUiState> = _state.asStateFlow()

    /** 重复调用安全：已启动的任务不会重复启动。 */
    fun start(scope: CoroutineScope) {
        if (liveJob == null) {
            liveJob = scope.launch {
                while (true) {
                    tickLive(System.currentTimeMillis())
                    delay(CONNECTED_POLL_INTERVAL_MS)
                }
            }
        }
        if (cloudJob == null) {
            cloudJob = scope.launch {
                // Zero when this key has never been fetched, which makes the elapsed time roughly
                // the current epoch; that falls outside 0 until 60 000, so an immediate fetch
                // happens. A timestamp in the future gives a negative value and also triggers an
                // immediate fetch.
                val elapsedSinceCloud = System.currentTimeMillis() - cachedCloudFetchAt(cacheKey)
                // 已有数据且距上次云端拉取不足 60 秒时，等到满 60 秒再拉取。
                if (_state.value.seriesByIdentifier.values.any { it.points.isNotEmpty() } &&
                    elapsedSinceCloud in 0 until 60_000L
                ) {
                    // Example: last fetch 20 000 ms ago, so wait 40 000 ms here, and the regular
                    // loop below then adds another 60 000 ms before the next fetch.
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
        saveToCache()
        liveJob?.cancel(); liveJob = null
        cloudJob?.cancel(); cloudJob = null
    }

    /** Toggle 单个维度勾选；至少保留 1 个，取消最后一个就保持不变。 */
    fun toggle(identifier: String) {
        _state.update { st ->
            val current = st.selectedIdentifiers
            val next = if (identifier in current) {
                if (current.size <= 1) current else current - identifier
            } else {
                current + identifier
            }
            st.copy(selectedIdentifiers = next)
        }
        saveToCache()
    }

    /** 显式设置勾选集合。过滤后为空时保留当前勾选，当前也为空则回退到默认。 */
    fun setSelectedIdentifiers(identifiers: Set<String>) {
        _state.update { st ->
            val knownIds = st.configs.map { it.identifier }.toSet()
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
            val st = _state.value
            // A return inside withLock still releases the mutex.
            if (st.configs.isEmpty()) return

            val (startMs, endMs) = currentWindow()
            // 并发拉取多个维度曲线点，单个失败不影响其它。
            val updatedSeries: Map<String, PvCurveSeries> = coroutineScope {
                st.configs.map { cfg ->
                    async {
                        val existing = st.seriesByIdentifier[cfg.identifier]
                        // This is empty until a first cloud fetch is recorded. After that, only
                        // points up to 120 s past that fetch are offered as already-known data.
                        val cachedPoints = cachedPointsForCloudDelta(cfg.identifier, startMs to endMs)
                        // Any exception, including cancellation, becomes null here, so a failed
                        // series is left out of the merge and keeps its previous points.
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
                        // An empty result yields no entry, so existing points for that identifier
                        // are never erased by a fetch.
                        if (latestPoints.isEmpty()) return@async null
                        val latest = latestPoints.lastOrNull()?.value
                        cfg.identifier to PvCurveSeries(
                            config = cfg,
                            points = latestPoints,
                            latestValue = latest,
                            latestSourceCode = history?.resolvedCode ?: existing?.latestSourceCode
                        )
                    }
                }.awaitAll().filterNotNull().toMap()
            }

            // Merge against st2, the current value, and not st: live ticks may have added points
            // while the requests were running.
            _state.update { st2 ->
                val merged = HashMap(st2.seriesByIdentifier)
                updatedSeries.forEach { (id, cloud) ->
                    // 按时间戳合并已有点与云端点（同一时间戳以云端为准），再按时间排序。
                    val existingPoints = st2.seriesByIdentifier[id]?.points ?: emptyList()
                    val byTimestamp = LinkedHashMap<Long, QuecDeviceStatisticsRepository.ChartPoint>()
                    // Points without a timestamp are dropped during the merge. Cloud points are
                    // inserted second, so they replace live points with an equal timestamp.
                    existingPoints.forEach { point -> point.timestamp?.let { byTimestamp[it] = point } }
                    cloud.points.forEach { point -> point.timestamp?.let { byTimestamp[it] = point } }
                    val sorted = byTimestamp.values.sortedBy { it.timestamp ?: Long.MAX_VALUE }
                    merged[id] = cloud.copy(
                        points = sorted,
                        latestValue = sorted.lastOrNull()?.value ?: cloud.latestValue
                    )
                }
                st2.copy(
                    seriesByIdentifier = trimToWindow(merged, startMs to endMs),
                    startMillis = startMs,
                    endMillis = endMs
                )
            }
            // The fetch time is recorded even when every series failed, which pushes the next
            // delta and throttling off this moment.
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
        val params = paramsProvider()
        val st = _state.value
        if (st.configs.isEmpty()) return
        val (startMs, endMs) = currentWindow(nowMs)

        val next = HashMap(st.seriesByIdentifier)
        var changedAny = false
        for (cfg in st.configs) {
            // A config with no live value keeps its series unchanged. Its points are still trimmed
            // to the window below.
            val raw = extractLiveValue(params, cfg) ?: continue
            val existing = next[cfg.identifier]
            // 3 秒内已采样过：不追加新点，只更新 latestValue
            val lastSample = lastSampleAtByIdentifier[cfg.identifier]
            // The throttle only applies once a series has points. The first value after a cold or
            // cloud-only start is always appended.
            if (existing != null && existing.points.isNotEmpty() &&
                lastSample != null && nowMs - lastSample < 3_000L
            ) {
                if (existing.latestValue != raw) {
                    next[cfg.identifier] = existing.copy(latestValue = raw)
                    changedAny = true
                }
                continue
            }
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
            next[cfg.identifier] = PvCurveSeries(
                config = cfg,
                points = merged,
                latestValue = raw,
                latestSourceCode = existing?.latestSourceCode
            )
            lastSampleAtByIdentifier[cfg.identifier] = nowMs
            changedAny = true
        }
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

    private fun trimToWindow(
        seriesByIdentifier: Map<String, PvCurveSeries>,
        window: Pair<Long, Long>
    ): Map<String, PvCurveSeries> = seriesByIdentifier.mapValues { (_, series) ->
        val trimmed = series.points.filter { point ->
            point.timestamp?.let { timestamp -> timestamp in window.first..window.second } ?: false
        }
        // The same instance is returned when nothing was removed, which avoids a needless copy.
        if (trimmed.size == series.points.size) series else series.copy(points = trimmed)
    }

    internal fun candidateCodesForCloudFetch(
        config: PvCurveConfig,
        existing: PvCurveSeries?
    ): List<String> = buildList {
        // The code that last resolved successfully is tried first, followed by the configured
        // codes. distinct drops a repeat of the resolved code.
        existing?.latestSourceCode?.takeIf { it.isNotBlank() }?.let(::add)
        config.preferredCodes.forEach { code ->
            if (code.isNotBlank()) add(code)
        }
    }.distinct()

    internal fun cachedPointsForCloudDelta(
        identifier: String,
        window: Pair<Long, Long>
    ): List<QuecDeviceStatisticsRepository.ChartPoint> {
        val lastCloudFetch = cachedCloudFetchAt(cacheKey)
        // A value of zero or less means no fetch has been recorded for this key.
        if (lastCloudFetch <= 0L) return emptyList()
        val sessionEnd = lastCloudFetch + 120_000L
        return _state.value.seriesByIdentifier[identifier]?.points.orEmpty().filter { point ->
            val timestamp = point.timestamp ?: return@filter false
            timestamp <= window.second &&
                window.first <= timestamp &&
                timestamp <= sessionEnd
        }
    }

    private fun rehydrate(
        state: PvCurveUiState,
        configs: List<PvCurveConfig>,
        window: Pair<Long, Long>
    ): PvCurveUiState {
        val configById = configs.associateBy { it.identifier }
        // Series whose identifier no longer has a config are discarded, and kept series pick up
        // the new config object.
        val seriesByIdentifier = state.seriesByIdentifier.mapNotNull { (identifier, series) ->
            val config = configById[identifier] ?: return@mapNotNull null
            val pointsInWindow = series.points.filter { point ->
                point.timestamp?.let { timestamp -> timestamp in window.first..window.second } == true
            }
            identifier to series.copy(config = config, points = pointsInWindow)
        }.toMap()
        // Stale selections are removed. If none remain, the default is used, so the selection is
        // never empty when configs exist.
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

    private fun saveToCache() {
        val snapshot = _state.value
        // The in-memory cache is updated on every save, which also moves this key through eviction
        // only by insertion order. Re-putting an existing key does not refresh its position.
        cacheState(cacheKey, snapshot)
        PvCurveCacheStore.put(
            cacheKey = cacheKey,
            state = snapshot,
            cloudFetchedAtMillis = cachedCloudFetchAt(cacheKey)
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
            if (configs.isEmpty()) return emptySet()
            // The default selection is built from fixed identifiers. If none of them are present,
            // the first config is chosen, so the result is non-empty for any non-empty configs.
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
         * These maps are shared by all instances and are not synchronized, so access from
         * different threads is not coordinated here.
         */
        private val stateCache = LinkedHashMap<String, PvCurveUiState>()
        private val cloudFetchAtCache = LinkedHashMap<String, Long>()

        private const val MAX_CACHED_DEVICES = 12
        private const val CONNECTED_POLL_INTERVAL_MS = 10_000L

        private fun cachedState(cacheKey: String): PvCurveUiState? = stateCache[cacheKey]

        private fun cacheState(cacheKey: String, state: PvCurveUiState) {
            stateCache[cacheKey] = state
            // Oldest-inserted keys are evicted first, down to 12 entries. The fetch time for a key
            // is evicted along with its state.
            while (stateCache.size > MAX_CACHED_DEVICES) {
                val evictKey = stateCache.keys.firstOrNull() ?: break
                stateCache.remove(evictKey)
                cloudFetchAtCache.remove(evictKey)
            }
        }

        private fun cachedCloudFetchAt(cacheKey: String): Long = cloudFetchAtCache[cacheKey] ?: 0L

        private fun restoreCloudFetched(cacheKey: String, timestamp: Long) {
            // Non-positive timestamps are ignored, so a missing stored time never overwrites a
            // known one.
            if (timestamp > 0L) cloudFetchAtCache[cacheKey] = timestamp
        }

        private fun markCloudFetched(cacheKey: String) {
            cloudFetchAtCache[cacheKey] = System.currentTimeMillis()
        }
    }
}
