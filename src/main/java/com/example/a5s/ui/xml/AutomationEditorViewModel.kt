/*
 * Keeps one editable automation rule for an editor screen, and drives loading, editing,
 * validating, test-running, saving and deleting it against a repository. Every draft edit goes
 * through updateDraft, which localizes the draft, validates it and works out canSave, dirty and
 * fieldErrors again. stateForLoadedRule sets a new baseline after a load or a save. Conditions and
 * actions are ordered lists whose sort and id are renumbered after each change. Trigger and action
 * device selections sit in the UI state beside the draft, and the device helpers match entries by
 * their productKey/deviceKey pair. Coroutines on viewModelScope write their results back into the
 * single LiveData. Mock sessions stop before any save, delete or test call.
 */
package com.example.a5s.ui.xml

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.example.a5s.R
import com.example.a5s.automation.ActionType
import com.example.a5s.automation.AutomationAction
import com.example.a5s.automation.AutomationCondition
import com.example.a5s.automation.AutomationPrecondition
import com.example.a5s.automation.AutomationRule
import com.example.a5s.automation.AutomationRuleValidator
import com.example.a5s.automation.AutomationSummaryFormatter
import com.example.a5s.automation.AutomationTestResult
import com.example.a5s.automation.ConditionMatchType
import com.example.a5s.automation.ConditionType
import com.example.a5s.automation.DeviceInfo
import com.example.a5s.automation.localized
import com.example.a5s.i18n.localizeBackendError
import com.example.a5s.i18n.localizedContext
import com.example.a5s.i18n.localizedText
import com.example.a5s.quec.QuecAutomationRepository
import java.time.Instant
import java.time.ZoneId
import java.util.Collections
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AutomationEditorViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * All backend calls made by this class go through this one instance, created with the
     * ViewModel.
     */
    private val repository = QuecAutomationRepository()

    /**
     * Both initialRule and draft start as the same localized enabled rule, so dirty stays false
     * until load() or an edit replaces them.
     */
    private val _uiState = MutableLiveData(
        AutomationEditorUiState(
            initialRule = normalize(AutomationRule(enabled = true)),
            draft = normalize(AutomationRule(enabled = true))
        )
    )
    val uiState: LiveData<AutomationEditorUiState> = _uiState

    /**
     * Three paths. A mock session always opens in CREATE mode with the id stripped, even when
     * duplicate is true. A missing seed or a seed with no id opens locally without a backend call.
     * Only a seed that has an id fetches the full detail asynchronously.
     */
    fun load(seed: AutomationRule?, duplicate: Boolean) {
        if (SessionStore.useMock) {
            // The id is dropped so the rule counts as unsaved, and delete() returns early for it.
            val rule = seed?.copy(id = null) ?: AutomationRule(enabled = true)
            _uiState.value = stateForLoadedRule(
                AutomationEditorMode.CREATE,
                normalize(rule),
                text(R.string.automation_mock_save_unsupported),
                showDelete = false
            )
            return
        }
        val id = seed?.id
        // A seed without an id counts as a new rule. Here duplicate only picks the mode, and the
        // name is not given the copy format.
        if (seed == null || id == null) {
            val rule = normalize((seed ?: AutomationRule(enabled = true)).copy(id = null))
            _uiState.value = stateForLoadedRule(
                if (duplicate) AutomationEditorMode.DUPLICATE else AutomationEditorMode.CREATE,
                rule,
                "",
                showDelete = false
            )
            return
        }
        // The current draft stays visible while loading. Only the loading flag and the progress
        // text change before the request starts.
        _uiState.value = (_uiState.value ?: AutomationEditorUiState()).copy(
            loading = true,
            status = text(R.string.automation_loading_detail)
        )
        viewModelScope.launch {
            repository.getAutomationDetail(id)
                .onSuccess { loaded ->
                    val mergedLoaded = loaded.copy(
                        enabled = seed.enabled,
                        lastExecutionText = seed.lastExecutionText
                    )
                    val editable = normalize(mergedLoaded)
                    // Duplicating clears the id so saving creates a new rule. The name runs
                    // through the copy format with the original name, or with the default name
                    // when the original is blank. The renamed rule is localized again.
                    _uiState.value = if (duplicate) {
                        stateForLoadedRule(
                            AutomationEditorMode.DUPLICATE,
                            normalize(editable.copy(
                                id = null,
                                name = text(
                                    R.string.automation_copy_name,
                                    editable.name.ifBlank { text(R.string.automation_default_name) }
                                )
                            )),
                            status = "",
                            showDelete = false
                        )
                    } else {
                        // Only EDIT mode offers delete, because it is the only mode whose draft
                        // keeps a server id.
                        stateForLoadedRule(
                            AutomationEditorMode.EDIT,
                            editable,
                            status = "",
                            showDelete = true
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.value = (_uiState.value ?: AutomationEditorUiState()).copy(
                        loading = false,
                        status = text(R.string.automation_load_failed, error.message.orEmpty())
                    )
                }
        }
    }

    /**
     * Even these simple field edits go through updateDraft, so validation, canSave and dirty are
     * worked out again on each keystroke.
     */
    fun updateName(name: String) = updateDraft { it.copy(name = name) }

    fun updateEnabled(enabled: Boolean) = updateDraft { it.copy(enabled = enabled) }

    fun updateConditionMatchType(matchType: ConditionMatchType) {
        updateDraft { it.copy(conditionMatchType = matchType) }
    }

    /**
     * Both ends are trimmed. If either one is null or blank, the whole precondition is removed.
     * For example, start "08:00 " with end "" sets precondition to null. Otherwise any existing
     * precondition is kept, and its time type, range, every-day date type, empty date and the
     * device's current zone offset are overwritten.
     */
    fun updateEffectiveTimeRange(startTime: String?, endTime: String?) {
        val start = startTime?.trim().orEmpty()
        val end = endTime?.trim().orEmpty()
        updateDraft {
            if (start.isBlank() || end.isBlank()) {
                it.copy(precondition = null)
            } else {
                it.copy(
                    precondition = (it.precondition ?: AutomationPrecondition()).copy(
                        effectTimeType = EFFECT_TIME_TYPE_SPECIFIC_TIME_FRAME,
                        startTime = start,
                        endTime = end,
                        effectDateType = EFFECT_DATE_TYPE_EVERY_DAY,
                        effectDate = "",
                        timeZone = currentZoneOffset()
                    )
                )
            }
        }
    }

    /**
     * Replaces the condition at display position 0, or appends it when the list is empty.
     */
    fun updateCondition(condition: AutomationCondition) = upsertCondition(0, condition)

    /**
     * A null index appends. Any other index is clamped to 0..size, and a clamped index equal to
     * size also appends. For example, with 2 conditions, index 5 becomes 2, getOrNull returns
     * null, and the condition is added third. A negative index becomes 0 and replaces the first
     * condition. After resortedConditions runs, ids and sort values follow final list positions.
     */
    fun upsertCondition(index: Int?, condition: AutomationCondition) {
        updateDraft { current ->
            val conditions = current.conditions.sortedBy { it.sort }.toMutableList()
            val targetIndex = index?.coerceIn(0, conditions.size) ?: conditions.size
            val oldCondition = conditions.getOrNull(targetIndex)
            val nextCondition = condition.copy(
                id = oldCondition?.id ?: condition.id,
                sort = targetIndex + 1
            )
            if (oldCondition == null) {
                conditions.add(nextCondition)
            } else {
                conditions[targetIndex] = nextCondition
            }
            current.copy(conditions = resortedConditions(conditions))
        }
    }

    /**
     * The new items go after the existing ones in the order given. An empty list returns before
     * updateDraft, so status and validation are left alone.
     */
    fun appendConditions(conditions: List<AutomationCondition>) {
        if (conditions.isEmpty()) return
        updateDraft { current ->
            val next = current.conditions.sortedBy { it.sort }.toMutableList()
            conditions.forEach { next.add(it) }
            current.copy(conditions = resortedConditions(next))
        }
    }

    /**
     * An out-of-range index still runs updateDraft with the rule unchanged, which clears a
     * non-progress status and validates again.
     */
    fun removeCondition(index: Int) {
        updateDraft { current ->
            val conditions = current.conditions.sortedBy { it.sort }.toMutableList()
            if (index !in conditions.indices) return@updateDraft current
            conditions.removeAt(index)
            current.copy(conditions = resortedConditions(conditions))
        }
    }

    /**
     * direction is an offset in display order, for example -1 to move up. index 0 with direction
     * -1 gives target -1, so nothing is swapped.
     */
    fun moveCondition(index: Int, direction: Int) {
        updateDraft { current ->
            val conditions = current.conditions.sortedBy { it.sort }.toMutableList()
            val targetIndex = index + direction
            if (index !in conditions.indices || targetIndex !in conditions.indices) {
                return@updateDraft current
            }
            Collections.swap(conditions, index, targetIndex)
            current.copy(conditions = resortedConditions(conditions))
        }
    }

    /**
     * Replaces the action at display position 0, or appends it when there are no actions.
     */
    fun updateAction(action: AutomationAction) = upsertAction(0, action)

    /**
     * Returns the first entry of the validator's error map for the localized draft, or null when
     * there is no state or no error. Which error counts as first depends on the map's iteration
     * order.
     */
    fun currentValidationMessage(): String? {
        val state = _uiState.value ?: return null
        val localized = normalize(state.draft)
        return AutomationRuleValidator.validate(localized).values.firstOrNull()
    }

    /**
     * Works like upsertCondition: a null index or an index at or past the end appends, a negative
     * index replaces the first action, and resortedActions renumbers sort and ids afterwards.
     */
    fun upsertAction(index: Int?, action: AutomationAction) {
        updateDraft { current ->
            val actions = current.actions.sortedBy { it.sort }.toMutableList()
            val targetIndex = index?.coerceIn(0, actions.size) ?: actions.size
            val oldAction = actions.getOrNull(targetIndex)
            val nextAction = action.copy(
                id = oldAction?.id ?: action.id,
                sort = targetIndex + 1
            )
            if (oldAction == null) {
                actions.add(nextAction)
            } else {
                actions[targetIndex] = nextAction
            }
            current.copy(actions = resortedActions(actions))
        }
    }

    /**
     * The given actions go after the existing ones, then sort and ids are renumbered. An empty
     * list leaves the state untouched.
     */
    fun appendActions(actions: List<AutomationAction>) {
        if (actions.isEmpty()) return
        updateDraft { current ->
            val next = current.actions.sortedBy { it.sort }.toMutableList()
            actions.forEach { next.add(it) }
            current.copy(actions = resortedActions(next))
        }
    }

    /**
     * An out-of-range index leaves the actions unchanged, but updateDraft still validates again
     * and clears a non-progress status.
     */
    fun removeAction(index: Int) {
        updateDraft { current ->
            val actions = current.actions.sortedBy { it.sort }.toMutableList()
            if (index !in actions.indices) return@updateDraft current
            actions.removeAt(index)
            current.copy(actions = resortedActions(actions))
        }
    }

    /**
     * Swaps two neighbours in sort order only when both positions exist, then renumbers them.
     */
    fun moveAction(index: Int, direction: Int) {
        updateDraft { current ->
            val actions = current.actions.sortedBy { it.sort }.toMutableList()
            val targetIndex = index + direction
            if (index !in actions.indices || targetIndex !in actions.indices) {
                return@updateDraft current
            }
            Collections.swap(actions, index, targetIndex)
            current.copy(actions = resortedActions(actions))
        }
    }

    /**
     * Only actions are checked before a test: at least one must exist, each must pass
     * validateAction, and the last one in sort order must not be a DELAY. Then the test starts,
     * the code waits a fixed time, and the result is fetched once.
     */
    fun testDraft() {
        val state = _uiState.value ?: return
        val draft = normalize(state.draft)
        val actionErrors = mutableMapOf<String, String>()
        if (draft.actions.isEmpty()) {
            actionErrors["action"] = text(R.string.automation_validator_action_required)
        } else {
            draft.actions.forEach { action ->
                actionErrors.putAll(AutomationRuleValidator.validateAction(action))
            }
            // Sorting by sort makes "last" mean the last action to run, whatever the storage
            // order.
            val lastActionType = draft.actions.sortedBy { it.sort }.lastOrNull()?.type
            if (lastActionType == ActionType.DELAY) {
                actionErrors["action_delay"] = text(R.string.automation_validator_action_delay_last_invalid)
            }
        }
        if (actionErrors.isNotEmpty()) {
            // The action errors are merged over the existing fieldErrors, and an error under the
            // same key is replaced. The first error becomes the status.
            _uiState.value = state.copy(
                draft = draft,
                status = actionErrors.values.firstOrNull().orEmpty(),
                fieldErrors = state.fieldErrors + actionErrors
            )
            return
        }
        // The mock check comes after validation, so mock sessions still see action errors before
        // being told tests are unsupported.
        if (SessionStore.useMock) {
            _uiState.value = state.copy(status = text(R.string.automation_mock_save_unsupported))
            return
        }
        // While testing is true, updateDraft keeps this progress text instead of clearing it on
        // edits.
        _uiState.value = state.copy(
            draft = draft,
            testing = true,
            status = text(R.string.automation_test_starting)
        )
        viewModelScope.launch {
            // Only the actions are sent, in run order. Conditions and the name are not part of a
            // test.
            val startResult = repository.testAutomation(draft.actions.sortedBy { it.sort })
            // The state is read again after the start call returns, so edits made meanwhile are
            // kept in the state written next.
            val current = _uiState.value ?: return@launch
            // On success the status shows the test id. The coroutine then waits
            // AUTOMATION_TEST_RESULT_DELAY_MS and polls the result once, reading the latest state
            // again after the wait so edits made during the delay survive. Start and result
            // failures both clear testing and show the localized backend error.
            startResult.fold(
                onSuccess = { testId ->
                    _uiState.value = current.copy(status = text(R.string.automation_test_started, testId))
                    delay(AUTOMATION_TEST_RESULT_DELAY_MS)
                    repository.getTestAutomationResult(testId).fold(
                        onSuccess = { result ->
                            val latest = _uiState.value ?: return@fold
                            _uiState.value = latest.copy(
                                testing = false,
                                status = formatTestResult(result)
                            )
                        },
                        onFailure = { error ->
                            val latest = _uiState.value ?: return@fold
                            _uiState.value = latest.copy(
                            testing = false,
                            status = text(
                                R.string.automation_test_failed,
                                localizeBackendError(localizedContext(), error.message)
                            )
                        )
                        }
                    )
                },
                onFailure = { error ->
                    _uiState.value = current.copy(
                        testing = false,
                        status = text(
                            R.string.automation_test_failed,
                            localizeBackendError(localizedContext(), error.message)
                        )
                    )
                }
            )
        }
    }

    /**
     * Saves the localized draft after giving it a name and running full validation. On success the
     * returned id becomes the rule's id, and the state is reset to an EDIT baseline before
     * onSuccess runs. On failure only saving and status change.
     */
    fun save(onSuccess: () -> Unit) {
        val state = _uiState.value ?: return
        // The name is filled in before validation, so the rule that is validated and saved carries
        // that name.
        val draft = withAutoGeneratedName(normalize(state.draft))
        val errors = AutomationRuleValidator.validate(draft)
        // Validation errors replace fieldErrors and turn off canSave, and no request is made.
        if (errors.isNotEmpty()) {
            _uiState.value = state.copy(
                draft = draft,
                canSave = false,
                status = errors.values.firstOrNull().orEmpty(),
                fieldErrors = errors
            )
            return
        }
        // Mock sessions are stopped only after validation, so they still get field errors.
        if (SessionStore.useMock) {
            _uiState.value = state.copy(status = text(R.string.automation_mock_save_unsupported))
            return
        }
        _uiState.value = state.copy(
            draft = draft,
            saving = true,
            status = text(R.string.automation_saving),
            fieldErrors = emptyMap()
        )
        viewModelScope.launch {
            repository.saveAutomation(draft)
                .onSuccess { id ->
                    val saved = normalize(draft.copy(id = id))
                    // Fields that stateForLoadedRule does not set take the AutomationEditorUiState
                    // defaults. The trigger and action device selections are therefore not carried
                    // into the saved state.
                    _uiState.value = stateForLoadedRule(
                        AutomationEditorMode.EDIT,
                        saved,
                        status = text(R.string.automation_save_success),
                        showDelete = true
                    ).copy(saving = false)
                    onSuccess()
                }
                .onFailure { error ->
                    _uiState.value = (_uiState.value ?: state).copy(
                        saving = false,
                        status = text(
                            R.string.automation_save_failed,
                            localizeBackendError(localizedContext(), error.message)
                        )
                    )
                }
        }
    }

    /**
     * Does nothing for a draft without an id. Both outcomes build on the snapshot taken before the
     * request, so any edits made while it runs are replaced.
     */
    fun delete(onSuccess: () -> Unit) {
        val state = _uiState.value ?: return
        val id = state.draft.id ?: return
        if (SessionStore.useMock) {
            _uiState.value = state.copy(status = text(R.string.automation_mock_delete_unsupported))
            return
        }
        _uiState.value = state.copy(saving = true, status = text(R.string.automation_deleting))
        viewModelScope.launch {
            repository.deleteAutomation(id)
                .onSuccess {
                    _uiState.value = state.copy(
                        saving = false,
                        status = text(R.string.automation_delete_success)
                    )
                    onSuccess()
                }
                .onFailure { error ->
                    _uiState.value = state.copy(
                        saving = false,
                        status = text(R.string.automation_delete_failed, error.message.orEmpty())
                    )
                }
        }
    }

    /**
     * Adds trigger devices whose productKey and deviceKey are both non-blank and whose pair is not
     * already selected. Duplicates inside devices are checked only against the existing selection,
     * not against each other. dirty is set here directly, but the next updateDraft works it out
     * again from the draft alone.
     */
    fun addTriggerDevices(devices: List<DeviceInfo>) {
        if (devices.isEmpty()) return
        val state = _uiState.value ?: return
        val existing = state.selectedTriggerDevices.map { it.productKey to it.deviceKey }.toSet()
        val added = devices.filter { device ->
            device.productKey.isNotBlank() && device.deviceKey.isNotBlank() &&
                device.productKey to device.deviceKey !in existing
        }
        if (added.isEmpty()) return
        _uiState.value = state.copy(
            selectedTriggerDevices = state.selectedTriggerDevices + added,
            dirty = true
        )
    }

    /**
     * Removes the device from the selection and drops every DEVICE_STATUS condition that targets
     * it. The selection is written first because updateDraft reads the state just written. In the
     * reverse order, the copy of the older snapshot would undo the draft change.
     */
    fun removeTriggerDevice(device: DeviceInfo) {
        val state = _uiState.value ?: return
        val key = device.productKey to device.deviceKey
        val selectedTriggerDevices = state.selectedTriggerDevices.filterNot {
            it.productKey to it.deviceKey == key
        }
        val remainingConditions = state.draft.conditions.filterNot { condition ->
            condition.type == ConditionType.DEVICE_STATUS &&
                condition.deviceStatusCondition?.device?.let { it.productKey to it.deviceKey } == key
        }
        _uiState.value = state.copy(selectedTriggerDevices = selectedTriggerDevices)
        updateDraft { current -> current.copy(conditions = resortedConditions(remainingConditions)) }
    }

    /**
     * Drops this device's DEVICE_STATUS conditions, appends the new ones at the end and adds the
     * device to the selection if absent. For example, [A(dev1), T(timer), B(dev1)] with new [C]
     * becomes [T, C] with sort 1 and 2. The selection is written before updateDraft for the same
     * reason as in removeTriggerDevice.
     */
    fun replaceConditionsForDevice(device: DeviceInfo, newConditions: List<AutomationCondition>) {
        val state = _uiState.value ?: return
        val key = device.productKey to device.deviceKey
        val nextConditions = state.draft.conditions.filterNot { condition ->
            condition.type == ConditionType.DEVICE_STATUS &&
                condition.deviceStatusCondition?.device?.let { it.productKey to it.deviceKey } == key
        } + newConditions
        val hasSelectedDevice = state.selectedTriggerDevices.any {
            it.productKey to it.deviceKey == key
        }
        val selectedTriggerDevices = if (hasSelectedDevice) {
            state.selectedTriggerDevices
        } else {
            state.selectedTriggerDevices + device
        }
        _uiState.value = state.copy(selectedTriggerDevices = selectedTriggerDevices)
        updateDraft { current -> current.copy(conditions = resortedConditions(nextConditions)) }
    }

    /**
     * Only DEVICE_STATUS conditions whose device matches the key are returned, in draft order.
     */
    fun conditionsForDevice(device: DeviceInfo): List<AutomationCondition> {
        val key = device.productKey to device.deviceKey
        return (_uiState.value?.draft?.conditions ?: emptyList())
            .filter { condition ->
                condition.type == ConditionType.DEVICE_STATUS &&
                    condition.deviceStatusCondition?.device?.let { it.productKey to it.deviceKey } == key
            }
    }

    /**
     * Builds a list with no repeated keys: selected devices come first in selection order, then
     * devices referenced by DEVICE_STATUS conditions but not selected. Devices taken from
     * conditions are skipped when either key is blank. The linked set records keys already seen,
     * so the first device with a given key wins.
     */
    fun displayedTriggerDevices(): List<DeviceInfo> {
        val state = _uiState.value ?: return emptyList()
        val seen = linkedSetOf<Pair<String, String>>()
        val result = mutableListOf<DeviceInfo>()
        state.selectedTriggerDevices.forEach { device ->
            if (seen.add(device.productKey to device.deviceKey)) {
                result.add(device)
            }
        }
        state.draft.conditions
            .asSequence()
            .filter { it.type == ConditionType.DEVICE_STATUS }
            .mapNotNull { it.deviceStatusCondition?.device }
            .filter { it.productKey.isNotBlank() && it.deviceKey.isNotBlank() }
            .forEach { device ->
                if (seen.add(device.productKey to device.deviceKey)) {
                    result.add(device)
                }
            }
        return result
    }

    /**
     * Returns the conditions that are not tied to a device, in sort order.
     */
    fun nonDeviceTriggerConditions(): List<AutomationCondition> {
        return (_uiState.value?.draft?.conditions ?: emptyList())
            .filterNot { it.type == ConditionType.DEVICE_STATUS }
            .sortedBy { it.sort }
    }

    /**
     * Mirrors addTriggerDevices for action devices, including the blank-key filter and dedup only
     * against the existing selection.
     */
    fun addActionDevices(devices: List<DeviceInfo>) {
        if (devices.isEmpty()) return
        val state = _uiState.value ?: return
        val existing = state.selectedActionDevices.map { it.productKey to it.deviceKey }.toSet()
        val added = devices.filter { device ->
            device.productKey.isNotBlank() && device.deviceKey.isNotBlank() &&
                device.productKey to device.deviceKey !in existing
        }
        if (added.isEmpty()) return
        _uiState.value = state.copy(
            selectedActionDevices = state.selectedActionDevices + added,
            dirty = true
        )
    }

    /**
     * An action's device is the devicePropertyAction target, or else the deviceSwitchAction
     * target. Actions with neither target never match and are kept. As with triggers, the
     * selection is written before updateDraft.
     */
    fun removeActionDevice(device: DeviceInfo) {
        val state = _uiState.value ?: return
        val key = device.productKey to device.deviceKey
        val selectedActionDevices = state.selectedActionDevices.filterNot {
            it.productKey to it.deviceKey == key
        }
        val remainingActions = state.draft.actions.filterNot { action ->
            val actionDevice = action.devicePropertyAction?.targetDevice
                ?: action.deviceSwitchAction?.targetDevice
            actionDevice?.let { it.productKey to it.deviceKey } == key
        }
        _uiState.value = state.copy(selectedActionDevices = selectedActionDevices)
        updateDraft { current -> current.copy(actions = resortedActions(remainingActions)) }
    }

    /**
     * Drops this device's actions, appends newActions at the end, adds the device to the selection
     * if missing, and then lets updateDraft renumber everything.
     */
    fun replaceActionsForDevice(device: DeviceInfo, newActions: List<AutomationAction>) {
        val state = _uiState.value ?: return
        val key = device.productKey to device.deviceKey
        val nextActions = state.draft.actions.filterNot { action ->
            val actionDevice = action.devicePropertyAction?.targetDevice
                ?: action.deviceSwitchAction?.targetDevice
            actionDevice?.let { it.productKey to it.deviceKey } == key
        } + newActions
        val hasSelectedDevice = state.selectedActionDevices.any {
            it.productKey to it.deviceKey == key
        }
        val selectedActionDevices = if (hasSelectedDevice) {
            state.selectedActionDevices
        } else {
            state.selectedActionDevices + device
        }
        _uiState.value = state.copy(selectedActionDevices = selectedActionDevices)
        updateDraft { current -> current.copy(actions = resortedActions(nextActions)) }
    }

    /**
     * Matches on the same property-or-switch target as removeActionDevice, in draft order.
     */
    fun actionsForDevice(device: DeviceInfo): List<AutomationAction> {
        val key = device.productKey to device.deviceKey
        return (_uiState.value?.draft?.actions ?: emptyList())
            .filter { action ->
                val actionDevice = action.devicePropertyAction?.targetDevice
                    ?: action.deviceSwitchAction?.targetDevice
                actionDevice?.let { it.productKey to it.deviceKey } == key
            }
    }

    /**
     * Selected action devices come first, followed by any further devices that actions target.
     * Entries are keyed by the productKey/deviceKey pair, and targets with a blank key are
     * skipped.
     */
    fun displayedActionDevices(): List<DeviceInfo> {
        val state = _uiState.value ?: return emptyList()
        val seen = linkedSetOf<Pair<String, String>>()
        val result = mutableListOf<DeviceInfo>()
        state.selectedActionDevices.forEach { device ->
            if (seen.add(device.productKey to device.deviceKey)) {
                result.add(device)
            }
        }
        state.draft.actions
            .mapNotNull { action ->
                action.devicePropertyAction?.targetDevice ?: action.deviceSwitchAction?.targetDevice
            }
            .filter { it.productKey.isNotBlank() && it.deviceKey.isNotBlank() }
            .forEach { device ->
                if (seen.add(device.productKey to device.deviceKey)) {
                    result.add(device)
                }
            }
        return result
    }

    /**
     * This list is chosen by a fixed set of types, SCENE and DELAY, not by excluding device
     * actions, so other action types appear in neither this list nor the device lists.
     */
    fun nonDeviceActions(): List<AutomationAction> {
        return (_uiState.value?.draft?.actions ?: emptyList())
            .filter { it.type == ActionType.SCENE || it.type == ActionType.DELAY }
            .sortedBy { it.sort }
    }

    /**
     * Every draft change passes through here. The result is localized and validated in full, which
     * replaces fieldErrors and drops action errors merged in by testDraft. dirty compares the
     * draft with initialRule using !=. When no state exists, the change is dropped.
     */
    private fun updateDraft(transform: (AutomationRule) -> AutomationRule) {
        val state = _uiState.value ?: return
        val draft = normalize(transform(state.draft))
        val errors = AutomationRuleValidator.validate(draft)
        _uiState.value = state.copy(
            draft = draft,
            canSave = errors.isEmpty(),
            dirty = draft != state.initialRule,
            // Progress messages stay while a request is running; otherwise the status is cleared.
            status = if (state.loading || state.saving || state.testing) state.status else "",
            fieldErrors = errors
        )
    }

    /**
     * Builds a new state whose baseline and draft are the same rule, so dirty is false. All
     * progress flags are cleared, and validation errors show at once.
     */
    private fun stateForLoadedRule(
        mode: AutomationEditorMode,
        loaded: AutomationRule,
        status: String,
        showDelete: Boolean
    ): AutomationEditorUiState {
        val errors = AutomationRuleValidator.validate(loaded)
        return AutomationEditorUiState(
            mode = mode,
            initialRule = loaded,
            draft = loaded,
            loading = false,
            saving = false,
            testing = false,
            canSave = errors.isEmpty(),
            dirty = false,
            showDelete = showDelete,
            status = status,
            fieldErrors = errors
        )
    }

    /**
     * Every draft and baseline is localized with the current context, so the dirty comparison is
     * always between localized forms.
     */
    private fun normalize(rule: AutomationRule): AutomationRule {
        return rule.localized(localizedContext())
    }

    /**
     * A trimmed non-blank name is kept. Otherwise the condition and action summaries are joined
     * with " - ", runs of whitespace are collapsed, and the default name is used when both
     * summaries are blank. The result is cut to 30 characters; the default name too, since take
     * comes after ifBlank. For example, a summary "At 08:00" with no action text gives "At 08:00".
     */
    private fun withAutoGeneratedName(rule: AutomationRule): AutomationRule {
        val explicitName = rule.name.trim()
        if (explicitName.isNotBlank()) return rule.copy(name = explicitName)

        val conditionText = AutomationSummaryFormatter.conditions(rule.conditions).trim()
        val actionText = AutomationSummaryFormatter.actions(rule.actions).trim()
        val generated = listOf(conditionText, actionText)
            .filter { it.isNotBlank() }
            .joinToString(" - ")
            .replace(Regex("\\s+"), " ")
            .ifBlank { text(R.string.automation_default_name) }
            .take(MAX_AUTOMATION_NAME_LENGTH)

        return rule.copy(name = generated)
    }

    /**
     * Ids and sort values are rewritten from list position, so three conditions get
     * condition_1..condition_3 with sort 1..3 whatever ids they had before.
     */
    private fun resortedConditions(conditions: List<AutomationCondition>): List<AutomationCondition> {
        return conditions.mapIndexed { index, condition ->
            condition.copy(id = "condition_${index + 1}", sort = index + 1)
        }
    }

    /**
     * Same renumbering for actions, giving action_1, action_2 and so on, with sort matching.
     */
    private fun resortedActions(actions: List<AutomationAction>): List<AutomationAction> {
        return actions.mapIndexed { index, action ->
            action.copy(id = "action_${index + 1}", sort = index + 1)
        }
    }

    /**
     * Result code 0 maps to success and 1 to partial success. Any other code is a failure whose
     * text uses the server message, or a try-again text when that message is blank. The success
     * and failure counts are passed in every case.
     */
    private fun formatTestResult(result: AutomationTestResult): String {
        return when (result.result) {
            AUTO_EXEC_RESULT_SUCCESS -> text(R.string.automation_test_success, result.successCount, result.failCount)
            AUTO_EXEC_RESULT_PART_SUCCESS -> text(R.string.automation_test_partial_success, result.successCount, result.failCount)
            else -> text(
                R.string.automation_test_result_failed,
                result.successCount,
                result.failCount,
                result.message.orEmpty().ifBlank { text(R.string.common_try_again_later) }
            )
        }
    }

    /**
     * The offset is read when the range is edited. java.time reports UTC as "Z", so it is written
     * as "+00:00", and other zones give values like "+08:00".
     */
    private fun currentZoneOffset(): String {
        return ZoneId.systemDefault().rules.getOffset(Instant.now()).id.replace("Z", "+00:00")
    }

    /**
     * Routes every string through localizedText so the editor's texts follow the app's localized
     * context.
     */
    private fun text(resId: Int, vararg args: Any): String {
        return localizedText(resId, *args)
    }

    /**
     * Numeric codes written into the precondition and compared with the test result code, plus the
     * name length limit and the wait before the single test-result fetch.
     */
    companion object {
        private const val EFFECT_TIME_TYPE_SPECIFIC_TIME_FRAME = 3
        private const val EFFECT_DATE_TYPE_EVERY_DAY = 0
        private const val AUTO_EXEC_RESULT_SUCCESS = 0
        private const val AUTO_EXEC_RESULT_PART_SUCCESS = 1
        private const val MAX_AUTOMATION_NAME_LENGTH = 30
        private const val AUTOMATION_TEST_RESULT_DELAY_MS = 6_500L
    }
}
