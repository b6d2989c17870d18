/*
 * Holds and edits a draft automation scene for an editor screen, publishing every change as a new
 * immutable SceneEditorUiState through LiveData. Scenes are loaded from a seed or fetched from the
 * scene repository, then changed through name, action and device edits. Nearly every edit goes
 * through updateDraft, which normalizes action order and ids, re-runs validation, and recomputes
 * canSave and dirty. Save and delete run repository calls in viewModelScope and report back
 * through callbacks only after the new state has been published. Selected devices are tracked by
 * their productKey and deviceKey pair, and actions are tied to a device through their
 * devicePropertyAction target.
 */
package com.example.a5s.ui.xml

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.example.a5s.R
import com.example.a5s.automation.AutomationAction
import com.example.a5s.automation.AutomationRuleValidator
import com.example.a5s.automation.AutomationScene
import com.example.a5s.automation.DeviceInfo
import com.example.a5s.automation.SceneSummaryFormatter
import com.example.a5s.automation.localized
import com.example.a5s.i18n.localizedContext
import com.example.a5s.i18n.localizedText
import com.example.a5s.quec.QuecSceneRepository

import kotlinx.coroutines.launch

class SceneEditorViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = QuecSceneRepository()
    /**
     * Normalized once so the initial state already has renumbered actions and a computed summary,
     * the same shape later drafts take.
     */
    private val emptyScene = AutomationScene().normalize()
    private val _uiState = MutableLiveData(SceneEditorUiState(initialScene = emptyScene, draft = emptyScene))
    val uiState: LiveData<SceneEditorUiState> = _uiState

    fun load(seed: AutomationScene?) {
        // A blank or missing id means there is nothing to fetch, so the seed, or a fresh scene, is
        // shown directly without a network call.
        val sceneId = seed?.sceneId?.takeIf { it.isNotBlank() }
        if (sceneId == null) {
            val scene = (seed ?: AutomationScene()).normalize()
            _uiState.value = stateForLoadedScene(
                mode = if (seed == null) SceneEditorMode.CREATE else SceneEditorMode.EDIT,
                loaded = scene,
                status = "",
                showDelete = scene.sceneId.isNotBlank(),
            )
            return
        }

        // Keeps whatever draft is already shown while the fetch runs, and changes only the loading
        // flag and the status text.
        _uiState.value = (_uiState.value ?: SceneEditorUiState()).copy(
            loading = true,
            status = text(R.string.automation_ui_scene_loading),
        )
        viewModelScope.launch {
            val result = repository.getSceneDetail(sceneId)
            _uiState.value = result.fold(
                onSuccess = { detail ->
                    val loaded = detail.normalize()
                    stateForLoadedScene(
                        mode = SceneEditorMode.EDIT,
                        loaded = loaded,
                        status = "",
                        showDelete = loaded.sceneId.isNotBlank(),
                    )
                },
                onFailure = { error ->
                    (_uiState.value ?: SceneEditorUiState()).copy(
                        loading = false,
                        status = text(R.string.automation_ui_scene_load_failed, error.message.orEmpty()),
                    )
                },
            )
        }
    }

    fun updateName(name: String) = updateDraft { it.copy(name = name) }

    fun addAction(action: AutomationAction) = updateDraft { it.copy(actions = it.actions + action) }

    fun addActions(actions: List<AutomationAction>) {
        if (actions.isEmpty()) return
        updateDraft { it.copy(actions = it.actions + actions) }
    }

    /**
     * Duplicates are detected by the productKey and deviceKey pair, and devices with either key
     * blank are dropped; if nothing new remains, the state is left untouched.
     */
    fun addDevices(devices: List<DeviceInfo>) {
        if (devices.isEmpty()) return
        val state = _uiState.value ?: return
        val existing = state.selectedDevices.map { it.productKey to it.deviceKey }.toSet()
        val additions = devices
            .filter { it.productKey.isNotBlank() && it.deviceKey.isNotBlank() }
            .filter { (it.productKey to it.deviceKey) !in existing }
        if (additions.isEmpty()) return
        _uiState.value = state.copy(selectedDevices = state.selectedDevices + additions)
        // recomputeFlags is used rather than updateDraft because the draft itself is unchanged;
        // its dirty check also counts any selected device as a change.
        recomputeFlags()
    }

    /**
     * Removing a device also removes every action that targets it, so no action points at a device
     * that is no longer listed.
     */
    fun removeDevice(device: DeviceInfo) {
        val state = _uiState.value ?: return
        val key = device.productKey to device.deviceKey
        val remaining = state.selectedDevices.filterNot { (it.productKey to it.deviceKey) == key }
        val actions = state.draft.actions.filterNot { action ->
            val target = action.devicePropertyAction?.targetDevice
            target != null && (target.productKey to target.deviceKey) == key
        }
        _uiState.value = state.copy(draft = state.draft.copy(actions = actions), selectedDevices = remaining)
        // Re-normalizes and re-validates the trimmed draft.
        updateDraft { it }
    }

    /**
     * Actions for the device are swapped out as a whole and the device is added to the selection
     * if missing. Final positions come from the new actions' sort values: with kept sorts 1 and 3
     * and a new action at sort 2, normalize yields kept, new, kept renumbered 1, 2, 3.
     */
    fun replaceActionsForDevice(device: DeviceInfo, newActions: List<AutomationAction>) {
        val state = _uiState.value ?: return
        val key = device.productKey to device.deviceKey
        val existingActions = state.draft.actions.filterNot { action ->
            val target = action.devicePropertyAction?.targetDevice
            target != null && (target.productKey to target.deviceKey) == key
        }
        val newSelectedDevices = if (state.selectedDevices.any { (it.productKey to it.deviceKey) == key }) {
            state.selectedDevices
        } else {
            state.selectedDevices + device
        }
        _uiState.value = state.copy(selectedDevices = newSelectedDevices)
        updateDraft { it.copy(actions = existingActions + newActions) }
    }

    fun actionsForDevice(device: DeviceInfo): List<AutomationAction> {
        val key = device.productKey to device.deviceKey
        return _uiState.value?.draft?.actions.orEmpty().filter { action ->
            val target = action.devicePropertyAction?.targetDevice
            target != null && (target.productKey to target.deviceKey) == key
        }
    }

    /**
     * Explicitly selected devices come first, then any device that is only referenced by an action
     * target with both keys non-blank. Each key pair appears once.
     */
    fun displayedDevices(): List<DeviceInfo> {
        val state = _uiState.value ?: return emptyList()
        val seen = mutableSetOf<Pair<String, String>>()
        val result = mutableListOf<DeviceInfo>()
        for (device in state.selectedDevices) {
            if (seen.add(device.productKey to device.deviceKey)) {
                result += device
            }
        }
        for (action in state.draft.actions) {
            val target = action.devicePropertyAction?.targetDevice ?: continue
            if (target.productKey.isNotBlank() && target.deviceKey.isNotBlank() &&
                seen.add(target.productKey to target.deviceKey)) {
                result += target
            }
        }
        return result
    }

    private fun recomputeFlags() {
        val state = _uiState.value ?: return
        val errors = validate(state.draft)
        _uiState.value = state.copy(
            canSave = errors.isEmpty(),
            dirty = state.draft != state.initialScene || state.selectedDevices.isNotEmpty(),
            fieldErrors = errors,
        )
    }

    /**
     * An out-of-range index leaves the actions unchanged, but the draft is still renormalized and
     * revalidated.
     */
    fun updateAction(index: Int, action: AutomationAction) {
        updateDraft { scene ->
            if (index !in scene.actions.indices) {
                scene
            } else {
                scene.copy(actions = scene.actions.mapIndexed { current, item -> if (current == index) action else item })
            }
        }
    }

    fun removeAction(index: Int) {
        updateDraft { scene ->
            if (index !in scene.actions.indices) {
                scene
            } else {
                scene.copy(actions = scene.actions.filterIndexed { current, _ -> current != index })
            }
        }
    }

    /**
     * Sort values are rewritten as 1..n in list order, so the sortedBy in normalize keeps exactly
     * the order the caller passed. The list replaces every existing action.
     */
    fun reorderActions(actions: List<AutomationAction>) {
        updateDraft { it.copy(actions = actions.mapIndexed { index, action -> action.copy(sort = index + 1) }) }
    }

    /**
     * Normalizes and validates again before saving. On errors no request is made, and the status
     * shows the first error; the map keeps insertion order, so a name error is shown before an
     * actions error.
     */
    fun save(onSuccess: (AutomationScene) -> Unit) {
        val state = _uiState.value ?: return
        val draft = state.draft.normalize()
        val errors = validate(draft)
        if (errors.isNotEmpty()) {
            _uiState.value = state.copy(
                draft = draft,
                canSave = false,
                status = errors.values.firstOrNull().orEmpty(),
                fieldErrors = errors,
            )
            return
        }
        _uiState.value = state.copy(
            draft = draft,
            saving = true,
            status = text(R.string.automation_ui_scene_saving),
            fieldErrors = emptyMap(),
        )
        viewModelScope.launch {
            val result = repository.saveScene(draft)
            val nextState = result.fold(
                onSuccess = { sceneId ->
                    stateForLoadedScene(
                        mode = SceneEditorMode.EDIT,
                        loaded = draft.copy(sceneId = sceneId).normalize(),
                        status = text(R.string.automation_save_success),
                        showDelete = true,
                    ).copy(saving = false)
                },
                onFailure = { error ->
                    (_uiState.value ?: state).copy(saving = false, status = text(R.string.automation_ui_scene_save_failed, error.message.orEmpty()))
                },
            )
            _uiState.value = nextState
            // The callback runs after the new state is published and receives the same id-stamped,
            // normalized scene.
            result.getOrNull()?.let { sceneId -> onSuccess(draft.copy(sceneId = sceneId).normalize()) }
        }
    }

    fun delete(onSuccess: (AutomationScene) -> Unit) {
        val state = _uiState.value ?: return
        // Only a scene that already has an id can be deleted; otherwise the call is a no-op.
        val sceneId = state.draft.sceneId.ifBlank { null } ?: return
        _uiState.value = state.copy(saving = true, status = text(R.string.automation_ui_scene_deleting))
        viewModelScope.launch {
            val result = repository.deleteScene(sceneId)
            // Both outcomes rebuild from the snapshot taken before launch, so draft edits made
            // while the delete ran are replaced. The callback gets that snapshot's draft.
            _uiState.value = result.fold(
                onSuccess = { state.copy(saving = false, status = text(R.string.automation_delete_success)) },
                onFailure = { error -> state.copy(saving = false, status = text(R.string.automation_delete_failed, error.message.orEmpty())) },
            )
            if (result.isSuccess) onSuccess(state.draft)
        }
    }

    /**
     * Central edit path: transform, normalize, validate, then publish. Here dirty compares only
     * the draft against initialScene and ignores selected devices. Status is cleared unless a load
     * or save message is showing.
     */
    private fun updateDraft(transform: (AutomationScene) -> AutomationScene) {
        val state = _uiState.value ?: return
        val draft = transform(state.draft).normalize()
        val errors = validate(draft)
        _uiState.value = state.copy(
            draft = draft,
            canSave = errors.isEmpty(),
            dirty = draft != state.initialScene,
            status = if (state.loading || state.saving) state.status else "",
            fieldErrors = errors,
        )
    }

    private fun stateForLoadedScene(
        mode: SceneEditorMode,
        loaded: AutomationScene,
        status: String,
        showDelete: Boolean,
    ): SceneEditorUiState {
        // The device selection is rebuilt from action targets; the linked set's add returns false
        // for a repeat, so each pair is kept once in first-seen order.
        val errors = validate(loaded)
        val devices = linkedSetOf<Pair<String, String>>()
        val selected = loaded.actions
            .mapNotNull { it.devicePropertyAction?.targetDevice }
            .filter { it.productKey.isNotBlank() && it.deviceKey.isNotBlank() }
            .filter { devices.add(it.productKey to it.deviceKey) }
        return SceneEditorUiState(
            mode = mode,
            initialScene = loaded,
            draft = loaded,
            canSave = errors.isEmpty(),
            showDelete = showDelete,
            status = status,
            fieldErrors = errors,
            selectedDevices = selected,
        )
    }

    /**
     * Keys are "name" and "actions", and each holds at most one message. A name is checked after
     * trimming and must have 1 to 30 characters, so 31 fails. Actions stop at the first action
     * whose validator result is non-empty.
     */
    private fun validate(scene: AutomationScene): Map<String, String> {
        val errors = mutableMapOf<String, String>()
        val trimmedName = scene.name.trim()
        when {
            trimmedName.isBlank() -> errors["name"] = text(R.string.automation_ui_scene_name_required)
            trimmedName.length > 30 -> errors["name"] = text(R.string.automation_ui_scene_name_too_long)
        }
        if (scene.actions.isEmpty()) {
            errors["actions"] = text(R.string.automation_validator_action_required)
        } else {
            // The sequence is lazy, so actions after the first failing one are not validated.
            val actionError = scene.actions
                .asSequence()
                .map { normalizeActionForValidation(it) }
                .map { AutomationRuleValidator.validateAction(it) }
                .firstOrNull { it.isNotEmpty() }
            if (actionError != null) errors["actions"] = actionError.values.first()
        }
        return errors
    }

    /**
     * Actions are sorted by their current sort and renumbered from 1: sorts 5, 2, 9 become 2→1,
     * 5→2, 9→3. The summary is rebuilt from the renumbered list, so it always matches the actions.
     */
    private fun AutomationScene.normalize(): AutomationScene {
        val normalizedActions = actions
            .sortedBy { it.sort }
            .mapIndexed { index, action -> normalizeActionForValidation(action, index + 1) }
        return copy(name = name, actions = normalizedActions, actionSummary = SceneSummaryFormatter.actions(normalizedActions))
    }

    /**
     * A blank id becomes scene_action_ followed by the sort it is being given, so after
     * renumbering the second action gets scene_action_2.
     */
    private fun normalizeActionForValidation(action: AutomationAction, sort: Int = action.sort): AutomationAction = action.localized(localizedContext())
        .copy(
            id = action.id.ifBlank { "scene_action_$sort" },
            sort = sort,
        )

    /**
     * Resolves strings through localizedText rather than the Application resources directly.
     */
    private fun text(resId: Int, vararg args: Any): String = localizedText(resId, *args)
}
