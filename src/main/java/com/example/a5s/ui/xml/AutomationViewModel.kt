/*
 * Holds the state for a screen that shows automation rules and scenes as one ordered list of
 * cards, published through LiveData. Most actions follow the same pattern: read the current state,
 * publish an immediate status or flag change, then launch a coroutine that calls a repository.
 * After each suspension point the coroutine re-reads the state and copies that, rather than an
 * older snapshot, so it does not overwrite changes made in the meantime. Loading runs the rule and
 * scene fetches in parallel and falls back to cached or on-screen data for whichever list fails.
 * Cards are ordered through AutomationCardPrefsStore, and successful changes to the card list are
 * also written to AutomationListCache under a per-session key.
 */
package com.example.a5s.ui.xml

import android.app.Application
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.example.a5s.R
import com.example.a5s.automation.AutomationLogEntry
import com.example.a5s.automation.AutomationRule
import com.example.a5s.automation.AutomationScene
import com.example.a5s.automation.AutomationTestResult
import com.example.a5s.automation.localized
import com.example.a5s.i18n.localizedContext
import com.example.a5s.i18n.localizedText
import com.example.a5s.quec.QuecAutomationRepository
import com.example.a5s.quec.QuecSceneRepository
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Both repositories are created here and live as long as the view model, and all coroutines run in
 * viewModelScope, so leaving the screen cancels pending work.
 */
class AutomationViewModel(application: Application) : AndroidViewModel(application) {
    private val automationRepository = QuecAutomationRepository()
    private val sceneRepository = QuecSceneRepository()
    private val _uiState = MutableLiveData(AutomationUiState())

    val uiState: LiveData<AutomationUiState> = _uiState

    /**
     * Shows cached cards at once when allowed, then always refetches from the network unless mock
     * mode is on. A swipe refresh sets swipeRefreshing instead of loading, so only one progress
     * indicator is shown.
     */
    fun load(forceRefresh: Boolean = false, fromSwipeRefresh: Boolean = false) {
        val state = _uiState.value ?: AutomationUiState()
        val key = sessionKey()
        // forceRefresh skips the cache read but not the later cache write. The cache is keyed by
        // session key and mock flag, so entries for different accounts or regions do not mix.
        val cached = if (forceRefresh) null else AutomationListCache.get(key, SessionStore.useMock)
        if (cached != null) {
            val cachedCards = mergeCards(
                cached.rules.map(::localizedRule),
                cached.scenes.map(::localizedScene),
            )
            // Cached cards are re-localized and re-ordered, so a language or order change since
            // caching still shows correctly. The stored cached status is used only when the
            // summary is blank, that is when the cache holds no cards.
            _uiState.value = state.copy(
                cards = cachedCards,
                loading = !fromSwipeRefresh,
                swipeRefreshing = fromSwipeRefresh,
                status = buildSummaryStatus(cachedCards).ifBlank { cached.status },
            )
        } else {
            // With no cache, cards already on screen are kept, and their status text stays unless
            // the list is empty.
            _uiState.value = state.copy(
                loading = !fromSwipeRefresh,
                swipeRefreshing = fromSwipeRefresh,
                status = if (state.cards.isEmpty()) text(R.string.automation_loading_detail) else state.status,
            )
        }
        // Mock mode never reaches the repositories; any cached cards published above remain
        // visible behind the unsupported message.
        if (SessionStore.useMock) {
            _uiState.value = (_uiState.value ?: state).copy(
                loading = false,
                swipeRefreshing = false,
                status = text(R.string.automation_mock_list_unsupported),
            )
            return
        }
        viewModelScope.launch {
            // The two requests run concurrently, and both are awaited before anything is merged.
            val rulesDeferred = async { automationRepository.getAutomationList() }
            val scenesDeferred = async { sceneRepository.getSceneList() }
            val rulesResult = rulesDeferred.await()
            val scenesResult = scenesDeferred.await()
            // Fallback is per list: if rules fail but scenes succeed, the cached or currently
            // shown rules are kept, so one failing source does not blank the other's cards.
            val currentRules = cached?.rules ?: currentRules()
            val currentScenes = cached?.scenes ?: currentScenes()
            val rules = rulesResult.getOrDefault(currentRules).map(::localizedRule)
            val scenes = scenesResult.getOrDefault(currentScenes).map(::localizedScene)
            val merged = mergeCards(rules, scenes)
            val status = buildLoadStatus(
                cards = merged,
                ruleError = rulesResult.exceptionOrNull()?.message,
                sceneError = scenesResult.exceptionOrNull()?.message,
            )
            // The state is re-read after the awaits because toggles, deletes or reorders may have
            // changed it while the requests were in flight.
            val base = _uiState.value ?: state
            _uiState.value = base.copy(
                cards = merged,
                loading = false,
                swipeRefreshing = false,
                status = status,
            )
            // The cache is written if at least one source succeeded, so a double failure never
            // replaces a good cache with fallback data.
            if (rulesResult.isSuccess || scenesResult.isSuccess) {
                saveCache(merged, status)
            }
        }
    }

    /**
     * Rules without an id are ignored. The id goes into togglingIds and its requested value into
     * pendingEnabledStates, so the switch can show the new value while the request runs.
     */
    fun toggleRule(rule: AutomationRule, enabled: Boolean) {
        val id = rule.id ?: return
        val state = _uiState.value ?: return
        _uiState.value = state.copy(
            togglingIds = state.togglingIds + id,
            pendingEnabledStates = state.pendingEnabledStates + (id to enabled),
        )
        viewModelScope.launch {
            val result = automationRepository.updateAutomationEnabled(id, enabled)
            val base = _uiState.value ?: return@launch
            // Only a successful update changes the rule card. On failure the card keeps its old
            // enabled value, and the pending entries are still cleared below, so the switch snaps
            // back.
            val nextCards = if (result.isSuccess) {
                base.cards.map { card ->
                    if (card is AutomationRuleCardItem && card.rule.id == id) {
                        card.copy(rule = localizedRule(card.rule.copy(enabled = enabled)))
                    } else {
                        card
                    }
                }
            } else {
                base.cards
            }
            val status = if (result.isSuccess) {
                buildSummaryStatus(nextCards)
            } else {
                text(R.string.automation_update_failed_restore, result.exceptionOrNull()?.message.orEmpty())
            }
            _uiState.value = base.copy(
                cards = nextCards,
                togglingIds = base.togglingIds - id,
                pendingEnabledStates = base.pendingEnabledStates - id,
                status = status,
            )
            if (result.isSuccess) {
                saveCache(nextCards, status)
            }
        }
    }

    /**
     * The card is removed only after the server confirms deletion; on failure the list is
     * untouched and only the status changes.
     */
    fun deleteRule(rule: AutomationRule) {
        val id = rule.id ?: return
        val state = _uiState.value ?: return
        _uiState.value = state.copy(status = text(R.string.automation_deleting))
        viewModelScope.launch {
            val result = automationRepository.deleteAutomation(id)
            val base = _uiState.value ?: return@launch
            if (result.isSuccess) {
                val nextCards = base.cards.filterNot { card ->
                    card is AutomationRuleCardItem && card.rule.id == id
                }
                // When the last card is deleted, the summary is blank, so the generic
                // delete-success text is shown instead.
                val status = buildSummaryStatus(nextCards).ifBlank {
                    text(R.string.automation_delete_success)
                }
                _uiState.value = base.copy(
                    cards = nextCards,
                    status = status,
                )
                saveCache(nextCards, status)
            } else {
                _uiState.value = base.copy(
                    status = text(R.string.automation_delete_failed, result.exceptionOrNull()?.message.orEmpty()),
                )
            }
        }
    }

    /**
     * Testing first loads the rule detail to get its actions, then runs them and polls once for
     * the outcome after a fixed wait.
     */
    fun testRule(rule: AutomationRule) {
        val id = rule.id ?: return
        val state = _uiState.value ?: return
        _uiState.value = state.copy(status = text(R.string.automation_test_starting))
        viewModelScope.launch {
            val detailResult = automationRepository.getAutomationDetail(id)
            val actions = detailResult.getOrNull()?.actions.orEmpty()
            val result = when {
                // A failed detail load or an empty action list is turned into a failure here, so
                // testAutomation is only called with at least one action.
                detailResult.isFailure -> Result.failure(
                    detailResult.exceptionOrNull() ?: IllegalStateException(),
                )
                actions.isEmpty() -> Result.failure(
                    IllegalStateException(text(R.string.automation_validator_action_required)),
                )
                else -> automationRepository.testAutomation(actions)
            }
            val base = _uiState.value ?: return@launch
            if (result.isFailure) {
                _uiState.value = base.copy(
                    status = text(R.string.automation_test_failed, result.exceptionOrNull()?.message.orEmpty()),
                )
                return@launch
            }
            // A success with a null id becomes 0L, and that value is still shown and queried.
            val testId = result.getOrNull() ?: 0L
            _uiState.value = base.copy(status = text(R.string.automation_test_started, testId))
            // Only one result query is made after the delay; a test still running at that point is
            // reported by whatever the repository returns then.
            delay(AUTOMATION_TEST_RESULT_DELAY_MS)
            val resultQuery = automationRepository.getTestAutomationResult(testId)
            val latestBase = _uiState.value ?: return@launch
            _uiState.value = latestBase.copy(
                status = resultQuery.fold(
                    onSuccess = { formatTestResult(it) },
                    onFailure = { text(R.string.automation_test_failed, it.message.orEmpty()) },
                ),
            )
        }
    }

    /**
     * Fetches the 20 newest logs across all automations and keeps the first whose automationId
     * matches this rule. A rule with a null id never matches and gets the empty-logs message.
     */
    fun loadLatestLogs(rule: AutomationRule) {
        val state = _uiState.value ?: return
        _uiState.value = state.copy(status = text(R.string.automation_logs_loading))
        viewModelScope.launch {
            val logsResult = automationRepository.getAutomationLogList(limit = 20)
            val base = _uiState.value ?: return@launch
            if (logsResult.isFailure) {
                _uiState.value = base.copy(
                    status = text(R.string.automation_logs_load_failed, logsResult.exceptionOrNull()?.message.orEmpty()),
                )
                return@launch
            }
            val latest = logsResult.getOrNull().orEmpty().firstOrNull { log ->
                rule.id != null && log.automationId == rule.id
            }
            if (latest == null) {
                _uiState.value = base.copy(status = text(R.string.automation_logs_empty))
                return@launch
            }
            // If the detail request fails, the summary entry from the list is formatted instead,
            // so a log found in the list always yields a status.
            val detailResult = automationRepository.getAutomationLogDetail(latest.logId)
            _uiState.value = base.copy(
                status = formatLogEntry(detailResult.getOrDefault(latest)),
            )
        }
    }

    /**
     * Only the status text changes here; no cards or cache are touched.
     */
    fun clearLogs() {
        val state = _uiState.value ?: return
        _uiState.value = state.copy(status = text(R.string.automation_logs_clearing))
        viewModelScope.launch {
            val result = automationRepository.clearAutomationLogs()
            val base = _uiState.value ?: return@launch
            _uiState.value = base.copy(
                status = if (result.isSuccess) {
                    text(R.string.automation_logs_cleared)
                } else {
                    text(R.string.automation_logs_clear_failed, result.exceptionOrNull()?.message.orEmpty())
                },
            )
        }
    }

    /**
     * Scenes with a blank sceneId are ignored. Removal only happens after the server confirms it,
     * as in deleteRule.
     */
    fun deleteScene(scene: AutomationScene) {
        val sceneId = scene.sceneId.takeIf { it.isNotBlank() } ?: return
        val state = _uiState.value ?: return
        _uiState.value = state.copy(status = text(R.string.automation_ui_scene_deleting))
        viewModelScope.launch {
            val result = sceneRepository.deleteScene(sceneId)
            val base = _uiState.value ?: return@launch
            if (result.isSuccess) {
                val nextCards = base.cards.filterNot { card ->
                    card is AutomationSceneCardItem && card.scene.sceneId == sceneId
                }
                val status = buildSummaryStatus(nextCards).ifBlank {
                    text(R.string.automation_delete_success)
                }
                _uiState.value = base.copy(
                    cards = nextCards,
                    status = status,
                )
                saveCache(nextCards, status)
            } else {
                _uiState.value = base.copy(
                    status = text(R.string.automation_delete_failed, result.exceptionOrNull()?.message.orEmpty()),
                )
            }
        }
    }

    /**
     * The stable card key, not the raw sceneId, is used to track play state, so it matches the key
     * the card list uses.
     */
    fun executeScene(scene: AutomationScene) {
        val sceneId = scene.sceneId.takeIf { it.isNotBlank() } ?: return
        val stableKey = AutomationSceneCardItem(scene).stableKey
        val state = _uiState.value ?: return
        // A scene already playing is not executed again until the first call finishes.
        if (state.playingSceneKeys.contains(stableKey)) return
        _uiState.value = state.copy(
            playingSceneKeys = state.playingSceneKeys + stableKey,
            successSceneKeys = state.successSceneKeys - stableKey,
        )
        viewModelScope.launch {
            val result = sceneRepository.executeScene(sceneId)
            val base = _uiState.value ?: return@launch
            // Success requires a successful Result whose value is true. A false value or a failure
            // both take the failure branch, where a false value has no exception and falls back to
            // the try-again text.
            if (result.getOrDefault(false)) {
                _uiState.value = base.copy(
                    playingSceneKeys = base.playingSceneKeys - stableKey,
                    successSceneKeys = base.successSceneKeys + stableKey,
                    status = text(
                        R.string.automation_ui_scene_execute_success_status,
                        scene.name.ifBlank { text(R.string.automation_ui_scene_card_title) },
                    ),
                )
                // The success mark is held briefly. The state is then read again so cards changed
                // during the hold are kept while the status returns to the summary.
                delay(SCENE_SUCCESS_HOLD_MS)
                val latest = _uiState.value ?: return@launch
                _uiState.value = latest.copy(
                    successSceneKeys = latest.successSceneKeys - stableKey,
                    status = buildSummaryStatus(latest.cards),
                )
            } else {
                _uiState.value = base.copy(
                    playingSceneKeys = base.playingSceneKeys - stableKey,
                    successSceneKeys = base.successSceneKeys - stableKey,
                    status = text(
                        R.string.automation_ui_scene_execute_failed_status,
                        scene.name.ifBlank { text(R.string.automation_ui_scene_card_title) },
                        result.exceptionOrNull()?.message.orEmpty().ifBlank { text(R.string.common_try_again_later) },
                    ),
                )
            }
        }
    }

    /**
     * Persists the user's order synchronously and publishes it with no network call; the cache is
     * updated so the next cached load shows the same order.
     */
    fun saveCardOrder(cards: List<AutomationCardItem>) {
        val state = _uiState.value ?: return
        val context = getApplication<Application>()
        AutomationCardPrefsStore.saveOrder(context, cards)
        val status = buildSummaryStatus(cards)
        _uiState.value = state.copy(
            cards = cards,
            status = status,
        )
        saveCache(cards, status)
    }

    private fun mergeCards(
        rules: List<AutomationRule>,
        scenes: List<AutomationScene>,
    ): List<AutomationCardItem> {
        // Rules are placed before scenes, and applyOrder then rearranges this default order using
        // the saved preferences.
        val items = rules.map(::AutomationRuleCardItem) + scenes.map(::AutomationSceneCardItem)
        return AutomationCardPrefsStore.applyOrder(getApplication<Application>(), items)
    }

    /**
     * Cards are split back into rule and scene lists, keeping the relative order of each type.
     * Other card types are not stored.
     */
    private fun saveCache(cards: List<AutomationCardItem>, status: String) {
        AutomationListCache.save(
            sessionKey = sessionKey(),
            useMock = SessionStore.useMock,
            rules = cards.mapNotNull { (it as? AutomationRuleCardItem)?.rule },
            scenes = cards.mapNotNull { (it as? AutomationSceneCardItem)?.scene },
            status = status,
        )
    }

    /**
     * Returns an empty list when there is no state or no rule cards; load uses it as a fallback
     * when there is no cache.
     */
    private fun currentRules(): List<AutomationRule> {
        return _uiState.value?.cards.orEmpty()
            .mapNotNull { (it as? AutomationRuleCardItem)?.rule }
    }

    private fun currentScenes(): List<AutomationScene> {
        return _uiState.value?.cards.orEmpty()
            .mapNotNull { (it as? AutomationSceneCardItem)?.scene }
    }

    /**
     * With no errors the status is just the summary. With no cards, the first non-blank raw error
     * is shown, the rule error before the scene error. Otherwise a template wraps the summary, for
     * example 3 rules, 2 scenes and only a scene error give the scene-failed template with the
     * 3-and-2 summary.
     */
    private fun buildLoadStatus(
        cards: List<AutomationCardItem>,
        ruleError: String?,
        sceneError: String?,
    ): String {
        val summary = buildSummaryStatus(cards)
        if (ruleError.isNullOrBlank() && sceneError.isNullOrBlank()) {
            return summary
        }
        if (summary.isBlank()) {
            return listOf(ruleError, sceneError).firstOrNull { !it.isNullOrBlank() }.orEmpty()
        }
        return when {
            !ruleError.isNullOrBlank() && !sceneError.isNullOrBlank() -> text(R.string.automation_ui_load_status_partial_failed, summary)
            !ruleError.isNullOrBlank() -> text(R.string.automation_ui_load_status_automation_failed, summary)
            else -> text(R.string.automation_ui_load_status_scene_failed, summary)
        }
    }

    /**
     * An empty list gives an empty string, which callers test with ifBlank. For example, 2 rules
     * and 0 scenes still give the summary with counts 2 and 0.
     */
    private fun buildSummaryStatus(cards: List<AutomationCardItem>): String {
        val ruleCount = cards.count { it is AutomationRuleCardItem }
        val sceneCount = cards.count { it is AutomationSceneCardItem }
        if (ruleCount == 0 && sceneCount == 0) return ""
        return text(R.string.automation_ui_summary_status, ruleCount, sceneCount)
    }

    /**
     * Every branch shows the success and failure counts; only the failure branch adds the message,
     * or the try-again text when the message is blank.
     */
    private fun formatTestResult(result: AutomationTestResult): String {
        return when (result.result) {
            AUTO_EXEC_RESULT_SUCCESS -> text(
                R.string.automation_test_success,
                result.successCount,
                result.failCount,
            )
            AUTO_EXEC_RESULT_PART_SUCCESS -> text(
                R.string.automation_test_partial_success,
                result.successCount,
                result.failCount,
            )
            else -> text(
                R.string.automation_test_result_failed,
                result.successCount,
                result.failCount,
                result.message.orEmpty().ifBlank { text(R.string.common_try_again_later) },
            )
        }
    }

    /**
     * The last value is the number of detail entries in the log, not a success count.
     */
    private fun formatLogEntry(log: AutomationLogEntry): String {
        val resultLabel = when (log.result) {
            AUTO_EXEC_RESULT_SUCCESS -> text(R.string.automation_log_result_success)
            AUTO_EXEC_RESULT_PART_SUCCESS -> text(R.string.automation_log_result_partial)
            else -> text(R.string.automation_log_result_failed)
        }
        return text(
            R.string.automation_logs_latest_summary,
            log.name.ifBlank { text(R.string.automation_ui_unnamed) },
            resultLabel,
            log.details.size,
        )
    }

    /**
     * Localization runs on every load with the current context, so cached or fetched names follow
     * the app's current language.
     */
    private fun localizedRule(rule: AutomationRule): AutomationRule = rule.localized(localizedContext())

    private fun localizedScene(scene: AutomationScene): AutomationScene = scene.localized(localizedContext())

    /**
     * The key is the region key plus the last 16 characters of the access token, or the whole
     * token if it is shorter. With no region and no token it is just a colon, so signed-out
     * sessions share one key.
     */
    private fun sessionKey(): String {
        return (SessionStore.region?.key.orEmpty()) + ":" + SessionStore.token?.accessToken.orEmpty().takeLast(16)
    }

    private fun text(@StringRes resId: Int, vararg args: Any): String {
        return localizedText(resId, *args)
    }

    private companion object {
        // Execution result codes: 0 = success, 1 = partial success, anything else counts as failed.
        const val AUTO_EXEC_RESULT_SUCCESS = 0
        const val AUTO_EXEC_RESULT_PART_SUCCESS = 1
        /**
         * Time to wait before the single test-result query in testRule.
         */
        const val AUTOMATION_TEST_RESULT_DELAY_MS = 6500L
        /**
         * How long a scene card keeps its success mark before the status returns to the summary.
         */
        const val SCENE_SUCCESS_HOLD_MS = 1400L
    }
}
