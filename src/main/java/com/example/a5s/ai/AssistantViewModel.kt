/*
 * Drives the assistant chat screen from one AssistantUiState held in a StateFlow. Each question
 * goes either to the remote chat repository or, when DeviceDataIntentDetector recognises a
 * device-statistics question, to the local DeviceStatsAnswerProvider. A stats question can pause
 * for a device choice (pendingStatsIntent plus a bubble with deviceOptions) or for a time range
 * (pendingStatsRangeSelection plus statsRangePickerOpen); the select and dismiss methods resume or
 * undo these pauses. Requests capture the sessionId before suspending and drop results for another
 * session. Finished turns are saved through AiChatHistoryStore, and one thinkingJob animates the
 * placeholder until it is cancelled.
 */
package com.example.a5s.ai

import com.example.a5s.ai.tools.DeviceDataIntentDetector
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.a5s.R
import com.example.a5s.ai.model.AiConversation
import com.example.a5s.ai.model.ChatMessage
import com.example.a5s.ai.model.ChatRole
import com.example.a5s.ai.model.DeviceStatOption
import com.example.a5s.ai.model.UiChatMessage
import com.example.a5s.ai.tools.DeviceStatsAnswerFormatter
import com.example.a5s.ai.tools.DeviceStatsAnswerProvider
import com.example.a5s.ui.xml.DeviceStatisticsPrefsStore
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Range keys that selectPendingStatsRange accepts for each query type. Battery maps to an empty
 * set, so every key is rejected for a battery question and a pick made in the picker does nothing.
 */
private fun allowedStatsRangeKeys(queryType: DeviceDataIntentDetector.QueryType): Set<String> =
    when (queryType) {
        DeviceDataIntentDetector.QueryType.PowerOverview -> POWER_STATS_RANGE_KEYS
        DeviceDataIntentDetector.QueryType.Energy -> ENERGY_STATS_RANGE_KEYS
        DeviceDataIntentDetector.QueryType.Battery -> emptySet()
    }

/**
 * Keys accepted for Energy questions; any other key is ignored by selectPendingStatsRange for that
 * type.
 */
private val ENERGY_STATS_RANGE_KEYS = setOf(
    "energy_day",
    "energy_week",
    "energy_month",
    "energy_year",
    "energy_all"
)

private val POWER_STATS_RANGE_KEYS = DeviceDataIntentDetector.POWER_RANGE_KEYS.toSet()

class AssistantViewModel(application: Application) : AndroidViewModel(application) {
    // Snapshot taken when the range picker opens, holding what is needed to resume the stats
    // request after a range is chosen. placeholderMessageId is reused as the id of the thinking
    // bubble, and userMessageId is the latest user bubble whose text equals query, or null if none
    // matched. dismissStatsRangeSelection removes that bubble.
    private data class PendingStatsRangeSelection(
        val intent: DeviceDataIntentDetector.DeviceDataIntent,
        val query: String,
        val thread: List<ChatMessage>,
        val placeholderMessageId: String,
        val userMessageId: String?,
        val lang: String,
        val deviceId: String
    )

    private val repository = AiChatRepository(application)
    private val feedbackRepository = AiFeedbackRepository()
    // Stats intent waiting for the user to pick a device. It is set whenever a NeedDeviceSelection
    // outcome is shown, and it is read by selectStatsDevice and by the next sendMessageWithText.
    // It is internal so the extension functions in this package can reset it.
    internal var pendingStatsIntent: DeviceDataIntentDetector.DeviceDataIntent? = null
    // Non-null only while the range picker is open; it is cleared before the range request starts
    // or when the picker is dismissed.
    private var pendingStatsRangeSelection: PendingStatsRangeSelection? = null
    private val statsAnswerProvider = DeviceStatsAnswerProvider(application)
    // Device the current conversation last got stats for, taken from a Data outcome. It is saved
    // with every history write and restored by openConversation. While it is set, the provider
    // receives it as the preferred device and is not told to force an explicit choice among
    // several devices.
    private var conversationStatsDeviceId: String? = null

    private val _state = MutableStateFlow(AssistantUiState())
    val state: StateFlow<AssistantUiState> = _state.asStateFlow()

    // Animation loop for the thinking indicator. Every path that writes a final state cancels it
    // first, so a late frame can't overwrite the reset thinkingStep = 0.
    private var thinkingJob: Job? = null

    // History loads first, then a fresh session id is created, then wiki availability is fetched
    // in the background.
    init {
        reloadHistory()
        startNewConversation()
        loadAiDefaults()
    }

    fun reloadHistory() {
        val history = AiChatHistoryStore.load(getApplication())
        _state.update { it.copy(conversations = history) }
    }

    private fun loadAiDefaults() {
        viewModelScope.launch {
            // A failure is swallowed and wikiAvail keeps its current value. switchSource checks
            // that value before re-asking in another mode.
            runCatching { repository.fetchAiDefaults() }.onSuccess { defaults ->
                _state.update { it.copy(wikiAvail = defaults.wiki) }
            }
        }
    }

    // Ignored while a request is in flight. Otherwise it cancels the animation, drops any pending
    // device or range choice and the remembered stats device, and sets a new session id. Any
    // result still tied to the old id is then discarded by the sessionId checks.
    fun startNewConversation() {
        if (_state.value.isSending) return
        thinkingJob?.cancel()
        pendingStatsIntent = null
        pendingStatsRangeSelection = null
        conversationStatsDeviceId = null
        val newSessionId = AiSessionIdGenerator.newId()
        _state.update {
            it.copy(
                sessionId = newSessionId,
                messages = emptyList(),
                thread = emptyList(),
                inputText = "",
                isSending = false,
                thinkingStep = 0,
                historyOpen = false,
                statsRangePickerOpen = false,
                statsQueryType = null,
                conversationLang = ""
            )
        }
    }

    // Rebuilds the bubbles from the stored thread, so reopened messages get h_-prefixed ids and
    // carry no sources, reasoning or mode. The stored stats device id is kept only if it is
    // non-blank after trimming, and the language comes from the last user turn.
    fun openConversation(conversation: AiConversation) {
        if (_state.value.isSending) return
        thinkingJob?.cancel()
        pendingStatsIntent = null
        pendingStatsRangeSelection = null
        conversationStatsDeviceId = conversation.stats_device_id?.trim()?.takeIf { it.isNotBlank() }
        val thread = conversation.thread.map { ChatMessage(role = it.role, content = it.content, is_local_data = it.is_local_data) }
        _state.update {
            it.copy(
                sessionId = conversation.id,
                messages = buildUiMessages(thread),
                thread = thread,
                inputText = "",
                isSending = false,
                thinkingStep = 0,
                historyOpen = false,
                statsRangePickerOpen = false,
                statsQueryType = null,
                conversationLang = resolveConversationLang(thread)
            )
        }
    }

    // Refuses to delete the session that is currently waiting for an answer. Deleting the open
    // conversation while idle updates the history list first, then resets the screen to a new
    // conversation.
    fun deleteConversation(sessionId: String) {
        val current = _state.value
        if (current.isSending && current.sessionId == sessionId) return

        val updated = AiChatHistoryStore.delete(getApplication(), sessionId)
        val deletedCurrent = current.sessionId == sessionId
        _state.update { it.copy(conversations = updated) }

        if (deletedCurrent) {
            startNewConversation()
        }
    }

    fun setInput(text: String) {
        _state.update { it.copy(inputText = text) }
    }

    fun setHistoryOpen(open: Boolean) {
        _state.update { it.copy(historyOpen = open) }
    }

    fun toggleSources(messageId: String) {
        _state.update { current ->
            current.copy(
                messages = current.messages.map { message ->
                    if (message.id == messageId) {
                        message.copy(showSources = !message.showSources)
                    } else {
                        message
                    }
                }
            )
        }
    }

    fun toggleReasoning(messageId: String) {
        _state.update { current ->
            current.copy(
                messages = current.messages.map { message ->
                    if (message.id == messageId) {
                        message.copy(showReasoning = !message.showReasoning)
                    } else {
                        message
                    }
                }
            )
        }
    }

    // Only messages with a userQuery can be voted on, because feedback sends the question text,
    // not the message id. The vote is shown at once and submitted in the background without
    // waiting for a result.
    fun voteMessage(messageId: String, vote: Int) {
        val current = _state.value
        val message = current.messages.firstOrNull { it.id == messageId } ?: return
        val question = message.userQuery?.trim().orEmpty()
        if (question.isEmpty()) return

        _state.update { state ->
            state.copy(
                messages = state.messages.map {
                    if (it.id == messageId) it.copy(vote = vote) else it
                }
            )
        }

        viewModelScope.launch {
            feedbackRepository.submitAiFeedback(question, vote)
        }
    }

    // Re-asks the question behind the newest assistant message in the other mode. wiki switches to
    // hybrid; docs, hybrid or any unrecognised mode (normalised to docs) switches to wiki. It
    // requires wiki to be available, no request in flight and a stored userQuery.
    fun switchSource(messageId: String) {
        val current = _state.value
        if (current.isSending || !current.wikiAvail) return
        val message = current.messages.firstOrNull { it.id == messageId } ?: return
        val userQuery = message.userQuery?.trim().orEmpty()
        if (userQuery.isEmpty()) return
        // Only the last assistant reply can be switched, because the thread is rewound by exactly
        // one turn below.
        if (current.messages.lastOrNull { it.role == ChatRole.Assistant }?.id != messageId) return

        val nextMode = alternateMode(message.mode)
        val trimmedThread = current.thread.toMutableList()
        // Drops the trailing assistant turn so the backend answers the same user turn again. The
        // untouched thread is passed as rollbackThreadOnFailure, so a failed switch restores it
        // and keeps the old answer visible.
        if (trimmedThread.lastOrNull()?.role == "assistant") {
            trimmedThread.removeAt(trimmedThread.lastIndex)
        }

        _state.update { state ->
            state.copy(
                messages = state.messages.map {
                    if (it.id == messageId) {
                        // modeSwitched marks the bubble as being regenerated; requestAnswer later
                        // replaces it in place by its id.
                        it.copy(showSources = false, showReasoning = false, modeSwitched = true)
                    } else {
                        it
                    }
                },
                isSending = true,
                thread = trimmedThread
            )
        }
        startThinkingAnimation()

        viewModelScope.launch {
            // Reuses the stored conversation language so the re-ask is answered in the same
            // language; it is derived from the query only when none is stored.
            val lang = current.conversationLang.ifBlank {
                AiUserIdentity.apiLangForQuery(getApplication(), userQuery)
            }
            requestAnswer(
                query = userQuery,
                thread = trimmedThread,
                replaceMessageId = messageId,
                mode = nextMode,
                rollbackThreadOnFailure = current.thread,
                lang = lang
            )
        }
    }

    // Resolves the language from the suggestion text and logs it under the source "suggested"
    // before taking the normal send path.
    fun sendSuggestedQuestion(text: String) {
        val query = text.trim()
        if (query.isBlank()) return
        val lang = AiUserIdentity.apiLangForQuery(getApplication(), query)
        AiChatDebugLog.logLangResolution(getApplication(), "sendSuggestedQuestion", query, null, lang)
        sendMessageWithText(query, preferredLang = lang, source = "suggested")
    }

    fun sendMessage() {
        sendMessageWithText(_state.value.inputText.trim())
    }

    // Blocked for blank text, while a request is in flight, or while the range picker is open.
    // Before any network or stats work starts, it appends the user bubble and a thinking
    // placeholder, adds the user turn to the thread and clears the input.
    private fun sendMessageWithText(text: String, preferredLang: String? = null, source: String = "manual") {
        val current = _state.value
        if (text.isBlank() || current.isSending || current.statsRangePickerOpen) return

        val userMessage = UiChatMessage(
            id = "u_${System.currentTimeMillis()}",
            role = ChatRole.User,
            text = text
        )
        // The t_ prefix keeps the placeholder id distinct from the user bubble's id even when both
        // are made in the same millisecond.
        val thinkingId = "t_${System.currentTimeMillis()}"
        val thinkingMessage = UiChatMessage(
            id = thinkingId,
            role = ChatRole.Thinking,
            text = ""
        )
        val nextThread = current.thread + ChatMessage(role = "user", content = text)
        val lang = preferredLang ?: AiUserIdentity.apiLangForQuery(getApplication(), text)
        AiChatDebugLog.logLangResolution(getApplication(), source, text, preferredLang, lang)

        _state.update {
            it.copy(
                messages = it.messages + userMessage + thinkingMessage,
                thread = nextThread,
                inputText = "",
                isSending = true,
                conversationLang = lang
            )
        }
        startThinkingAnimation()

        // Detection runs synchronously on the text. The branches below check a pending device
        // choice before any new intent.
        val statsIntent = DeviceDataIntentDetector.detect(text)
        viewModelScope.launch {
            when {
                // A device choice is pending and this text has no stats intent of its own. The
                // pending intent is resolved again with this message as the query.
                pendingStatsIntent != null && statsIntent == null -> {
                    resolveDeviceStatsIntent(
                        intent = pendingStatsIntent!!,
                        query = text,
                        thread = nextThread,
                        thinkingId = thinkingId,
                        lang = lang,
                        replaceMessageId = null
                    )
                }
                // A message that looks like a new stats question while a device choice is pending
                // drops the pending intent. The text then goes to the chat backend instead.
                pendingStatsIntent != null -> {
                    pendingStatsIntent = null
                    requestAnswer(query = text, thread = nextThread, thinkingId = thinkingId, lang = lang)
                }
                // Range-based stats first need a device, then open the range picker instead of
                // answering.
                statsIntent != null && statsIntent.requiresRangeSelection -> {
                    resolveStatsDeviceBeforeRangeSelection(statsIntent, text, nextThread, thinkingId, lang)
                }
                statsIntent != null -> {
                    resolveDeviceStatsIntent(
                        intent = statsIntent,
                        query = text,
                        thread = nextThread,
                        thinkingId = thinkingId,
                        lang = lang,
                        replaceMessageId = null
                    )
                }
                else -> requestAnswer(query = text, thread = nextThread, thinkingId = thinkingId, lang = lang)
            }
        }
    }

    // Handles a tap on one of the device options of the message with messageId, using
    // pendingStatsIntent. It does nothing when no intent is pending or a request is running. The
    // choice is stored in DeviceStatisticsPrefsStore before anything else happens.
    fun selectStatsDevice(messageId: String, deviceId: String) {
        val current = _state.value
        if (current.isSending) return
        val intent = pendingStatsIntent ?: return
        val message = current.messages.firstOrNull { it.id == messageId } ?: return
        val query = message.userQuery?.trim().orEmpty()
        DeviceStatisticsPrefsStore.saveSelectedDeviceId(getApplication(), deviceId)
        val lang = current.conversationLang.ifBlank {
            AiUserIdentity.apiLangForQuery(getApplication(), query)
        }

        // Range-based intents open the range picker with the chosen device instead of resolving
        // now. The selection bubble's id becomes the placeholder id, so the picker removes that
        // bubble.
        if (intent.requiresRangeSelection) {
            pendingStatsIntent = null
            showStatsRangePicker(
                intent = intent,
                query = query,
                thread = current.thread,
                placeholderMessageId = messageId,
                lang = lang,
                deviceId = deviceId
            )
            return
        }

        // Turns the device-selection bubble itself into the thinking placeholder. The answer later
        // replaces it under the same id (replaceMessageId) instead of being appended.
        _state.update {
            it.copy(
                isSending = true,
                thinkingStep = 0,
                messages = it.messages.map { existing ->
                    if (existing.id == messageId) {
                        existing.copy(role = ChatRole.Thinking, text = "", deviceOptions = emptyList())
                    } else {
                        existing
                    }
                }
            )
        }
        startThinkingAnimation()

        viewModelScope.launch {
            resolveDeviceStatsIntent(
                intent = intent,
                query = query,
                thread = current.thread,
                thinkingId = null,
                lang = lang,
                replaceMessageId = messageId,
                deviceId = deviceId
            )
        }
    }

    // Undoes a device question, but only for a message that still shows device options. It removes
    // that bubble and the closest earlier user bubble with the same text, and drops the matching
    // trailing user turn from the thread. It puts the question back into the input, or keeps the
    // current input if the query is blank.
    fun dismissStatsDeviceSelection(messageId: String) {
        val current = _state.value
        val selectionIndex = current.messages.indexOfFirst {
            it.id == messageId && it.deviceOptions.isNotEmpty()
        }
        if (selectionIndex < 0) return

        val query = current.messages[selectionIndex].userQuery?.trim().orEmpty()
        val userMessageIdToRemove = current.messages
            .take(selectionIndex)
            .lastOrNull { it.role == ChatRole.User && it.text == query }
            ?.id

        pendingStatsIntent = null
        _state.update {
            it.copy(
                messages = it.messages.filter { message ->
                    message.id != messageId && message.id != userMessageIdToRemove
                },
                thread = if (query.isBlank()) it.thread else rollbackThreadAfterFailedSend(it.thread, query),
                inputText = query.ifBlank { it.inputText }
            )
        }
    }

    // Resumes the paused range request. A key not allowed for the intent's query type is ignored
    // and the picker stays open.
    fun selectPendingStatsRange(rangeKey: String) {
        val current = _state.value
        if (current.isSending) return
        val pending = pendingStatsRangeSelection ?: return
        if (!allowedStatsRangeKeys(pending.intent.queryType).contains(rangeKey)) return

        pendingStatsRangeSelection = null
        // Re-adds a thinking bubble under the placeholder id that showStatsRangePicker removed, so
        // resolveDeviceStatsIntent can swap it for the answer.
        _state.update {
            it.copy(
                messages = it.messages + UiChatMessage(
                    id = pending.placeholderMessageId,
                    role = ChatRole.Thinking,
                    text = ""
                ),
                isSending = true,
                statsRangePickerOpen = false,
                statsQueryType = null,
                thinkingStep = 0
            )
        }
        startThinkingAnimation()

        viewModelScope.launch {
            // requiresRangeSelection is cleared on the copied intent, so this request goes
            // straight to data with the chosen rangeKey and the stored device.
            resolveDeviceStatsIntent(
                intent = pending.intent.copy(rangeKey = rangeKey, requiresRangeSelection = false),
                query = pending.query,
                thread = pending.thread,
                thinkingId = pending.placeholderMessageId,
                lang = pending.lang,
                replaceMessageId = null,
                deviceId = pending.deviceId
            )
        }
    }

    // Closes the picker and rolls the question back. The query returns to the input, its trailing
    // user turn leaves the thread, and its user bubble is removed when one was recorded. With
    // nothing pending, only the picker and sending flags are reset.
    fun dismissStatsRangeSelection() {
        val pending = pendingStatsRangeSelection
        pendingStatsRangeSelection = null
        _state.update {
            it.copy(
                inputText = pending?.query ?: it.inputText,
                isSending = false,
                statsRangePickerOpen = false,
                statsQueryType = null,
                thread = pending?.let { p -> rollbackThreadAfterFailedSend(it.thread, p.query) } ?: it.thread,
                messages = if (pending?.userMessageId != null) {
                    it.messages.filter { message -> message.id != pending.userMessageId }
                } else {
                    it.messages
                },
                thinkingStep = 0
            )
        }
    }

    // First stage of a range-based stats question: it asks the provider only for a device.
    // Selected opens the range picker, and NeedDeviceSelection shows a device list, after which
    // selectStatsDevice opens the picker. The no-device cases, or an exception (null from
    // runCatching), end the turn with a local text answer.
    internal suspend fun resolveStatsDeviceBeforeRangeSelection(
        intent: DeviceDataIntentDetector.DeviceDataIntent,
        query: String,
        thread: List<ChatMessage>,
        thinkingId: String,
        lang: String
    ) {
        val requestSessionId = _state.value.sessionId
        val deviceOutcome = runCatching {
            statsAnswerProvider.resolveDevice(
                intent = intent,
                deviceId = null,
                preferredDeviceId = conversationStatsDeviceId,
                requireExplicitSelectionWhenMultiple = conversationStatsDeviceId == null
            )
        }.getOrNull()

        // Drops the outcome if the shown conversation changed while the lookup ran.
        if (_state.value.sessionId != requestSessionId) return
        thinkingJob?.cancel()

        when (deviceOutcome) {
            is DeviceStatsAnswerProvider.DeviceOutcome.Selected -> {
                // The automatically chosen device is stored in DeviceStatisticsPrefsStore just as
                // a manual pick is.
                DeviceStatisticsPrefsStore.saveSelectedDeviceId(getApplication(), deviceOutcome.device.stableId)
                showStatsRangePicker(
                    intent = intent,
                    query = query,
                    thread = thread,
                    placeholderMessageId = thinkingId,
                    lang = lang,
                    deviceId = deviceOutcome.device.stableId
                )
            }
            is DeviceStatsAnswerProvider.DeviceOutcome.NeedDeviceSelection -> {
                // Kept so that tapping a device continues this same intent.
                pendingStatsIntent = intent
                val options = deviceOutcome.devices.map {
                    DeviceStatOption(stableId = it.stableId, deviceName = it.deviceName)
                }
                val text = DeviceStatsAnswerFormatter.deviceSelectionPrompt(getApplication(), lang)
                val finalMessage = UiChatMessage(
                    id = "a_${System.currentTimeMillis()}",
                    role = ChatRole.Assistant,
                    text = text,
                    userQuery = query,
                    deviceOptions = options
                )
                _state.update {
                    it.copy(
                        messages = replaceLocalMessages(it.messages, thinkingId, null, finalMessage),
                        isSending = false,
                        thinkingStep = 0,
                        conversationLang = lang
                    )
                }
            }
            DeviceStatsAnswerProvider.DeviceOutcome.NoMatchingDevice -> {
                finalizeLocalAnswer(
                    answer = DeviceStatsAnswerFormatter.noMatchingDevice(getApplication(), lang),
                    query = query,
                    thread = thread,
                    thinkingId = thinkingId,
                    replaceMessageId = null,
                    requestSessionId = requestSessionId,
                    lang = lang
                )
            }
            DeviceStatsAnswerProvider.DeviceOutcome.NoDevice -> {
                finalizeLocalAnswer(
                    answer = DeviceStatsAnswerFormatter.noDevice(getApplication(), lang),
                    query = query,
                    thread = thread,
                    thinkingId = thinkingId,
                    replaceMessageId = null,
                    requestSessionId = requestSessionId,
                    lang = lang
                )
            }
            // runCatching turned an exception from the provider into null; the turn ends with the
            // network error text.
            null -> {
                finalizeLocalAnswer(
                    answer = getApplication<Application>().getString(R.string.ai_assistant_network_error),
                    query = query,
                    thread = thread,
                    thinkingId = thinkingId,
                    replaceMessageId = null,
                    requestSessionId = requestSessionId,
                    lang = lang
                )
            }
        }
    }

    // Pauses the request for range input. It records the pending selection, removes the
    // placeholder bubble and clears isSending, so selectPendingStatsRange passes its guard.
    // sendMessageWithText stays blocked because statsRangePickerOpen is set.
    private fun showStatsRangePicker(
        intent: DeviceDataIntentDetector.DeviceDataIntent,
        query: String,
        thread: List<ChatMessage>,
        placeholderMessageId: String,
        lang: String,
        deviceId: String
    ) {
        thinkingJob?.cancel()
        // Matched by text, taking the latest user bubble with this query; null if none matches.
        val userMessageId = _state.value.messages.lastOrNull {
            it.role == ChatRole.User && it.text == query
        }?.id
        pendingStatsRangeSelection = PendingStatsRangeSelection(
            intent = intent,
            query = query,
            thread = thread,
            placeholderMessageId = placeholderMessageId,
            userMessageId = userMessageId,
            lang = lang,
            deviceId = deviceId
        )
        _state.update {
            it.copy(
                messages = it.messages.filter { message -> message.id != placeholderMessageId },
                isSending = false,
                statsRangePickerOpen = true,
                statsQueryType = intent.queryType,
                thinkingStep = 0,
                conversationLang = lang
            )
        }
    }

    // Answers a stats intent from local data. An explicit deviceId wins; otherwise the remembered
    // conversation device is preferred. Only when neither exists must the user choose among
    // several devices. Every outcome is placed through replaceLocalMessages, so the caller's
    // thinkingId or replaceMessageId decides where the answer lands.
    internal suspend fun resolveDeviceStatsIntent(
        intent: DeviceDataIntentDetector.DeviceDataIntent,
        query: String,
        thread: List<ChatMessage>,
        thinkingId: String?,
        lang: String,
        replaceMessageId: String? = null,
        deviceId: String? = null
    ) {
        // Captured before the suspending provider call and compared after it, so an answer for a
        // conversation that is no longer shown is dropped.
        val requestSessionId = _state.value.sessionId
        val outcome = runCatching {
            statsAnswerProvider.resolve(
                intent = intent,
                deviceId = deviceId,
                preferredDeviceId = conversationStatsDeviceId,
                requireExplicitSelectionWhenMultiple = deviceId == null && conversationStatsDeviceId == null
            )
        }.getOrNull()

        if (_state.value.sessionId != requestSessionId) return

        thinkingJob?.cancel()

        when (outcome) {
            is DeviceStatsAnswerProvider.Outcome.NeedDeviceSelection -> {
                // A repeated device question re-arms the pending intent. With replaceMessageId
                // set, the new device list reuses that id and takes the old bubble's place.
                pendingStatsIntent = intent
                val options = outcome.devices.map {
                    DeviceStatOption(stableId = it.stableId, deviceName = it.deviceName)
                }
                val text = DeviceStatsAnswerFormatter.deviceSelectionPrompt(getApplication(), lang)
                val finalMessage = UiChatMessage(
                    id = replaceMessageId ?: "a_${System.currentTimeMillis()}",
                    role = ChatRole.Assistant,
                    text = text,
                    userQuery = query,
                    deviceOptions = options
                )
                _state.update {
                    it.copy(
                        messages = replaceLocalMessages(it.messages, thinkingId, replaceMessageId, finalMessage),
                        isSending = false,
                        thinkingStep = 0,
                        conversationLang = lang
                    )
                }
            }
            is DeviceStatsAnswerProvider.Outcome.Data -> {
                // A data answer pins this device for the rest of the conversation and clears any
                // pending choice.
                conversationStatsDeviceId = outcome.data.deviceId
                pendingStatsIntent = null
                val text = DeviceStatsAnswerFormatter.format(getApplication(), lang, outcome.data)
                finalizeLocalAnswer(
                    answer = text,
                    query = query,
                    thread = thread,
                    thinkingId = thinkingId,
                    replaceMessageId = replaceMessageId,
                    requestSessionId = requestSessionId,
                    lang = lang
                )
            }
            DeviceStatsAnswerProvider.Outcome.NoMatchingDevice -> {
                finalizeLocalAnswer(
                    answer = DeviceStatsAnswerFormatter.noMatchingDevice(getApplication(), lang),
                    query = query,
                    thread = thread,
                    thinkingId = thinkingId,
                    replaceMessageId = replaceMessageId,
                    requestSessionId = requestSessionId,
                    lang = lang
                )
            }
            DeviceStatsAnswerProvider.Outcome.NoDevice -> {
                pendingStatsIntent = null
                finalizeLocalAnswer(
                    answer = DeviceStatsAnswerFormatter.noDevice(getApplication(), lang),
                    query = query,
                    thread = thread,
                    thinkingId = thinkingId,
                    replaceMessageId = replaceMessageId,
                    requestSessionId = requestSessionId,
                    lang = lang
                )
            }
            null -> {
                finalizeLocalAnswer(
                    answer = getApplication<Application>().getString(R.string.ai_assistant_network_error),
                    query = query,
                    thread = thread,
                    thinkingId = thinkingId,
                    replaceMessageId = replaceMessageId,
                    requestSessionId = requestSessionId,
                    lang = lang
                )
            }
        }
    }

    // Ends a turn with locally produced text. It appends an assistant turn flagged is_local_data
    // to the given thread and saves it to history under the session id captured when the request
    // began. It then swaps the placeholder for the answer bubble. This also applies to the
    // no-device and network-error texts.
    private fun finalizeLocalAnswer(
        answer: String,
        query: String,
        thread: List<ChatMessage>,
        thinkingId: String?,
        replaceMessageId: String?,
        requestSessionId: String,
        lang: String
    ) {
        val updatedThread = thread + ChatMessage(
            role = "assistant",
            content = answer,
            is_local_data = true
        )
        val finalMessage = UiChatMessage(
            id = replaceMessageId ?: "a_${System.currentTimeMillis()}",
            role = ChatRole.Assistant,
            text = answer,
            userQuery = query,
            isLocalData = true
        )
        val updatedConversations = AiChatHistoryStore.saveCurrent(
            context = getApplication(),
            sessionId = requestSessionId,
            thread = updatedThread,
            statsDeviceId = conversationStatsDeviceId
        )
        _state.update {
            it.copy(
                messages = replaceLocalMessages(it.messages, thinkingId, replaceMessageId, finalMessage),
                thread = updatedThread,
                conversations = updatedConversations,
                isSending = false,
                thinkingStep = 0,
                conversationLang = lang
            )
        }
    }

    // Places newMessage by priority: replace the message with replaceMessageId in place, else
    // remove the thinking placeholder and append, else just append. With [u1, t1] and thinkingId
    // t1 the result is [u1, new]. With replaceMessageId set, the list length stays the same.
    private fun replaceLocalMessages(
        messages: List<UiChatMessage>,
        thinkingId: String?,
        replaceMessageId: String?,
        newMessage: UiChatMessage
    ): List<UiChatMessage> {
        return when {
            replaceMessageId != null -> messages.map { if (it.id == replaceMessageId) newMessage else it }
            thinkingId != null -> messages.filter { it.id != thinkingId } + newMessage
            else -> messages + newMessage
        }
    }

    // Sends the query and thread to the remote chat and merges the reply the same way
    // replaceLocalMessages does. The language falls back to one derived from the query. On success
    // the answer is appended to the thread and saved to history; a blank answer is replaced by the
    // no-answer text.
    internal suspend fun requestAnswer(
        query: String,
        thread: List<ChatMessage>,
        thinkingId: String? = null,
        replaceMessageId: String? = null,
        mode: String? = null,
        rollbackThreadOnFailure: List<ChatMessage>? = null,
        lang: String? = null
    ) {
        val requestSessionId = _state.value.sessionId
        val trimmedQuery = query
        val recentsForApi = thread
        val apiLang = lang ?: AiUserIdentity.apiLangForQuery(getApplication(), trimmedQuery)
        runCatching {
            repository.chat(
                sessionId = requestSessionId,
                thread = recentsForApi,
                query = trimmedQuery,
                mode = mode,
                lang = apiLang
            )
        }.onSuccess { response ->
            if (_state.value.sessionId != requestSessionId) return@onSuccess
            thinkingJob?.cancel()
            val answer = response.answer.trim().ifBlank {
                getApplication<Application>().getString(R.string.ai_assistant_no_answer)
            }
            val updatedThread = thread + ChatMessage(role = "assistant", content = answer)
            // Missing or unknown modes from the response become docs, which decides what
            // switchSource switches to next.
            val resolvedMode = normalizeMode(response.mode)
            val finalMessage = UiChatMessage(
                id = replaceMessageId ?: "a_${System.currentTimeMillis()}",
                role = ChatRole.Assistant,
                text = answer,
                sources = response.sources,
                userQuery = trimmedQuery,
                mode = resolvedMode,
                reasoning = response.reasoning?.trim()?.takeIf { it.isNotEmpty() },
                modeSwitched = false
            )
            val updatedConversations = AiChatHistoryStore.saveCurrent(
                context = getApplication(),
                sessionId = requestSessionId,
                thread = updatedThread,
                statsDeviceId = conversationStatsDeviceId
            )
            _state.update {
                val mergedMessages = when {
                    replaceMessageId != null -> it.messages.map { message ->
                        if (message.id == replaceMessageId) finalMessage else message
                    }
                    thinkingId != null -> it.messages.filter { message -> message.id != thinkingId } + finalMessage
                    else -> it.messages + finalMessage
                }
                it.copy(
                    messages = mergedMessages,
                    thread = updatedThread,
                    conversations = updatedConversations,
                    isSending = false,
                    thinkingStep = 0,
                    conversationLang = apiLang
                )
            }
        }.onFailure {
            if (_state.value.sessionId != requestSessionId) return@onFailure
            thinkingJob?.cancel()
            val errorText = getApplication<Application>().getString(R.string.ai_assistant_network_error)

            // Failure while replacing in place. A mode switch (rollback thread given) restores the
            // old thread and leaves the old answer visible. A replacement without a rollback turns
            // the bubble into an error with sources and reasoning cleared.
            if (replaceMessageId != null) {
                _state.update { currentState ->
                    val restoredThread = rollbackThreadOnFailure ?: currentState.thread
                    val updatedMessages = currentState.messages.map { message ->
                        if (message.id == replaceMessageId) {
                            if (rollbackThreadOnFailure != null) {
                                message.copy(modeSwitched = false)
                            } else {
                                message.copy(
                                    role = ChatRole.Error,
                                    text = errorText,
                                    sources = emptyList(),
                                    reasoning = null,
                                    modeSwitched = false
                                )
                            }
                        } else {
                            message
                        }
                    }
                    currentState.copy(
                        messages = updatedMessages,
                        thread = restoredThread,
                        isSending = false,
                        thinkingStep = 0
                    )
                }
                return@onFailure
            }

            // Normal sends: the thinking placeholder is removed and an error bubble is appended.
            // The user turn is dropped from the thread, so sending the same text again doesn't
            // leave two copies there. The user bubble itself stays visible.
            val errorMessage = UiChatMessage(
                id = "e_${System.currentTimeMillis()}",
                role = ChatRole.Error,
                text = errorText
            )
            _state.update {
                val rolledBackThread = rollbackThreadAfterFailedSend(it.thread, trimmedQuery)
                val preservedMessages = it.messages.filter { message ->
                    if (thinkingId == null) true else message.id != thinkingId
                }
                it.copy(
                    messages = preservedMessages + errorMessage,
                    thread = rolledBackThread,
                    isSending = false,
                    thinkingStep = 0
                )
            }
        }
    }

    // Drops the last turn only when it is a user turn with exactly this text. For [user "a",
    // assistant "b", user "c"] and query "c", the first two turns remain. For query "x", or when
    // the last turn is an assistant reply, the thread is returned unchanged.
    private fun rollbackThreadAfterFailedSend(thread: List<ChatMessage>, query: String): List<ChatMessage> {
        val lastMessage = thread.lastOrNull()
        return if (lastMessage != null && lastMessage.role == "user" && lastMessage.content == query) {
            thread.dropLast(1)
        } else {
            thread
        }
    }

    // Cancels any earlier loop first, so only one animation writes thinkingStep.
    private fun startThinkingAnimation() {
        thinkingJob?.cancel()
        // Cycles the thinking indicator through three frames until cancelled.
        thinkingJob = viewModelScope.launch {
            var frame = 0
            while (isActive) {
                _state.update { it.copy(thinkingStep = frame) }
                frame = (frame + 1) % 3
                delay(1200)
            }
        }
    }

    // Converts a stored thread back to bubbles with ids h_u_ or h_a_ plus the turn's index. Each
    // assistant bubble gets the most recent earlier user text as userQuery, so voting and source
    // switching still work. Turns with other roles are skipped but still use up an index: [user,
    // system, assistant] gives h_u_0 and h_a_2.
    private fun buildUiMessages(thread: List<ChatMessage>): List<UiChatMessage> {
        var pendingUserQuery: String? = null
        return thread.mapIndexedNotNull { index, message ->
            when (message.role) {
                "user" -> {
                    pendingUserQuery = message.content
                    UiChatMessage(
                        id = "h_u_$index",
                        role = ChatRole.User,
                        text = message.content
                    )
                }
                "assistant" -> {
                    UiChatMessage(
                        id = "h_a_$index",
                        role = ChatRole.Assistant,
                        text = message.content,
                        userQuery = pendingUserQuery,
                        isLocalData = message.is_local_data
                    )
                }
                else -> null
            }
        }
    }

    private fun alternateMode(current: String?): String {
        return if (normalizeMode(current) == "wiki") {
            "hybrid"
        } else {
            "wiki"
        }
    }

    // Only docs, wiki and hybrid pass through; null or any other value becomes docs, so
    // alternateMode(null) yields wiki.
    private fun normalizeMode(mode: String?): String {
        return when (mode) {
            "docs", "wiki", "hybrid" -> mode
            else -> "docs"
        }
    }

    // An empty result means the thread has no non-blank user turn; callers then derive the
    // language from each new query.
    private fun resolveConversationLang(thread: List<ChatMessage>): String {
        val lastUserQuery = thread.lastOrNull { it.role == "user" }?.content.orEmpty()
        if (lastUserQuery.isBlank()) return ""
        return AiUserIdentity.apiLangForQuery(getApplication(), lastUserQuery)
    }
}
