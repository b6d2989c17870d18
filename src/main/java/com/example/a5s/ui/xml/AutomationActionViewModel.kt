/*
 * Backs a screen that edits one automation action. load seeds a draft from the given action, or
 * from a default device-property action, then fetches the device and scene lists and, for property
 * drafts, the property metadata of the draft's device. Each edit method builds a new draft and
 * passes it through normalize. It writes the draft to the LiveData state and ends with
 * refreshState, which recomputes confirmEnabled and the summary from the validator and formatter.
 * normalize turns legacy switch actions into boolean property actions and clears the branches that
 * do not belong to the draft's type. Both coroutines reread the current state after their network
 * calls, so edits made in the meantime are kept.
 */
package com.example.a5s.ui.xml

import com.example.a5s.automation.ActionType
import com.example.a5s.automation.AutomationAction
import com.example.a5s.automation.AutomationScene
import com.example.a5s.automation.DelayAction
import com.example.a5s.automation.DevicePropertyAction
import com.example.a5s.automation.SceneAction
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.example.a5s.R
import com.example.a5s.automation.AutomationPropertyUsage
import com.example.a5s.automation.AutomationRuleValidator
import com.example.a5s.automation.AutomationSummaryFormatter
import com.example.a5s.automation.BoolValue
import com.example.a5s.automation.DeviceInfo
import com.example.a5s.automation.DevicePropertyMeta
import com.example.a5s.automation.PropertyValue
import com.example.a5s.automation.defaultTargetValue
import com.example.a5s.automation.localized
import com.example.a5s.automation.normalizeTargetValue
import com.example.a5s.automation.targetValueOptions
import com.example.a5s.automation.toAutomationDeviceInfo
import com.example.a5s.i18n.localizedAppContext
import com.example.a5s.i18n.localizedContext
import com.example.a5s.i18n.localizedText
import com.example.a5s.quec.QuecAutomationRepository
import com.example.a5s.quec.QuecDeviceRepository
import com.example.a5s.quec.QuecSceneRepository
import com.galrenex.basic.common.entity.QuecDeviceModel
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The id is derived from sort, so sort 2 gives "action_2". The property, device and target value
 * start unset.
 */
internal fun defaultPropertyAction(sort: Int = 1): AutomationAction {
    return AutomationAction(
        id = "action_$sort",
        sort = sort,
        type = ActionType.DEVICE_PROPERTY,
        devicePropertyAction = DevicePropertyAction()
    )
}

/**
 * With no scene, the scene id and name are empty strings and the icon is null. selectType passes
 * the first loaded scene, or null when none has loaded.
 */
internal fun defaultSceneAction(sort: Int = 1, scene: AutomationScene? = null): AutomationAction {
    return AutomationAction(
        id = "action_$sort",
        sort = sort,
        type = ActionType.SCENE,
        sceneAction = SceneAction(
            scene?.sceneId ?: "",
            scene?.name ?: "",
            scene?.icon
        )
    )
}

/**
 * A new delay action starts at 5 seconds.
 */
internal fun defaultDelayAction(sort: Int = 1): AutomationAction {
    return AutomationAction(
        id = "action_$sort",
        sort = sort,
        type = ActionType.DELAY,
        delayAction = DelayAction(delaySeconds = 5)
    )
}

/**
 * Codes are lowercase because loadProperties trims and lowercases each property code before
 * checking it against this set.
 */
internal val ACTION_EXCLUDED_PROPERTY_CODES = setOf("battery_percentage", "high_frequency_reporting", "user_operation")

class AutomationActionViewModel(application: Application) : AndroidViewModel(application) {
    private val deviceRepository = QuecDeviceRepository()
    private val automationRepository = QuecAutomationRepository()
    private val sceneRepository = QuecSceneRepository()
    // Holds the running property load so a newer loadProperties call can cancel it.
    private var propertiesJob: Job? = null
    // The initial summary is the localized empty-action text, shown until load computes a real
    // summary.
    private val _uiState = MutableLiveData(
        AutomationActionUiState(
            summary = localizedAppContext(application).getString(R.string.automation_action_empty_summary)
        )
    )
    val uiState: LiveData<AutomationActionUiState> = _uiState

    fun load(
        initial: AutomationAction?,
        allowAdvancedActionTypes: Boolean = false,
        useGenericTslForActionProperties: Boolean = false
    ) {
        // normalize runs before localized, so a legacy switch action is already a property action
        // when it is localized. seed.type later decides whether scenes are fetched.
        val seed = normalize(initial ?: defaultPropertyAction()).localized(localizedContext())
        val normalizedSeed = normalize(seed)
        val draft = withNormalizedPropertyValue(normalizedSeed)
        // Lists from an earlier load are kept while loading is true. targetValueOptions come from
        // the seed's property, so a preset property shows its values before the device list
        // arrives.
        _uiState.value = (_uiState.value ?: AutomationActionUiState()).copy(
            loading = true,
            status = "",
            allowAdvancedActionTypes = allowAdvancedActionTypes,
            useGenericTslForActionProperties = useGenericTslForActionProperties,
            targetValueOptions = normalizedSeed.devicePropertyAction?.property
                ?.let { it.targetValueOptions() }
                .orEmpty(),
            draft = draft,
            summary = AutomationSummaryFormatter.action(draft)
        )
        // The device and scene calls run one after the other in this coroutine. The state is
        // written once, after both have returned.
        viewModelScope.launch {
            // In mock sessions, no devices and no scenes are requested, and both lists end up
            // empty.
            val devicesResult = if (SessionStore.useMock) {
                Result.success(emptyList<QuecDeviceModel>())
            } else {
                deviceRepository.getDeviceList()
            }
            // Scenes are only needed when the action is a scene or advanced action types are allowed.
            val sceneResult = if (
                SessionStore.useMock ||
                !(seed.type == ActionType.SCENE || allowAdvancedActionTypes)
            ) {
                Result.success(emptyList<AutomationScene>())
            } else {
                sceneRepository.getSceneList()
            }
            // Devices that toAutomationDeviceInfo maps to null are dropped. For duplicate
            // productKey and deviceKey pairs, the first device is kept. The result is sorted by
            // display name.
            val targetDevices = devicesResult
                .getOrElse { emptyList() }
                .mapNotNull { device -> device.toAutomationDeviceInfo() }
                .distinctBy { it.productKey to it.deviceKey }
                .sortedBy { it.deviceName }
            val scenes = sceneResult.getOrElse { emptyList() }
                .map { it.localized(localizedContext()) }
                .sortedBy { it.name }
            val state = _uiState.value ?: AutomationActionUiState()
            // The draft is read from state, so edits made while the lists were loading are kept.
            val normalizedDraft = state.draft
            // The status lists one line per failed request. A failure whose exception has no
            // message adds no line, so status can be empty even when a call failed.
            val loadedState = state.copy(
                loading = false,
                status = listOfNotNull(
                    devicesResult.exceptionOrNull()?.message?.let {
                        text(R.string.automation_action_device_load_failed, it)
                    },
                    sceneResult.exceptionOrNull()?.message?.let {
                        text(R.string.automation_ui_scene_load_failed, it)
                    }
                ).joinToString("\n"),
                devices = targetDevices,
                scenes = scenes,
                draft = normalizedDraft,
                confirmEnabled = AutomationRuleValidator.validateAction(normalizedDraft).isEmpty(),
                summary = AutomationSummaryFormatter.action(normalizedDraft)
            )
            _uiState.value = loadedState
            // Only property drafts need property metadata. currentDevice reads the state written
            // just above, so it sees any device picked during loading.
            if (
                loadedState.draft.type == ActionType.DEVICE_PROPERTY ||
                loadedState.draft.type == ActionType.GROUP_PROPERTY
            ) {
                currentDevice()?.let(::loadProperties)
            }
        }
    }

    // Without advanced types, every type except DEVICE_PROPERTY is ignored. The new draft keeps
    // the old sort, but its id is rebuilt from that sort, and everything else in the previous
    // draft is discarded.
    fun selectType(type: ActionType) {
        val state = _uiState.value ?: return
        if (!state.allowAdvancedActionTypes && type != ActionType.DEVICE_PROPERTY) return
        val next = when (type) {
            ActionType.DEVICE_SWITCH, ActionType.DEVICE_PROPERTY -> {
                defaultPropertyAction(state.draft.sort)
            }
            ActionType.GROUP_PROPERTY -> {
                defaultPropertyAction(state.draft.sort).copy(
                    type = ActionType.GROUP_PROPERTY
                )
            }
            ActionType.SCENE -> defaultSceneAction(state.draft.sort, state.scenes.firstOrNull())
            ActionType.DELAY -> defaultDelayAction(state.draft.sort)
        }
        // The property lists are cleared, and they are not reloaded here. A device has to be
        // selected again before properties appear.
        _uiState.value = state.copy(
            properties = emptyList(),
            targetValueOptions = emptyList(),
            switchProperty = null,
            draft = normalize(next)
        )
        refreshState()
    }

    // Picking a device always sets the type to DEVICE_PROPERTY, even if the draft was
    // GROUP_PROPERTY. It also replaces the property action, dropping the previous property and
    // target value.
    fun selectDevice(device: DeviceInfo) {
        val state = _uiState.value ?: return
        val next = state.draft.copy(
            type = ActionType.DEVICE_PROPERTY,
            deviceSwitchAction = null,
            devicePropertyAction = DevicePropertyAction(targetDevice = device)
        )
        _uiState.value = state.copy(
            status = "",
            properties = emptyList(),
            targetValueOptions = emptyList(),
            switchProperty = null,
            draft = normalize(next)
        )
        // refreshState runs before the properties arrive, so confirmEnabled and the summary
        // reflect a draft that has a device but no property.
        refreshState()
        loadProperties(device)
    }

    // If the same property code is picked again, the current target is kept and normalized against
    // the new metadata. Any other property starts from its default target value.
    fun selectProperty(property: DevicePropertyMeta) {
        val state = _uiState.value ?: return
        val options = property.targetValueOptions()
        val currentTarget = state.draft.devicePropertyAction?.targetValue
        val target = if (state.draft.devicePropertyAction?.property?.code == property.code) {
            property.normalizeTargetValue(currentTarget)
        } else {
            property.defaultTargetValue()
        }
        // GROUP_PROPERTY is kept as is, and every other type becomes DEVICE_PROPERTY. When the
        // draft has no property action yet, one is created without a target device.
        val next = state.draft.copy(
            type = if (state.draft.type == ActionType.GROUP_PROPERTY) {
                ActionType.GROUP_PROPERTY
            } else {
                ActionType.DEVICE_PROPERTY
            },
            devicePropertyAction =
                state.draft.devicePropertyAction?.copy(
                    property = property,
                    targetValue = target
                )
                    ?: DevicePropertyAction(
                        property = property,
                        targetValue = target
                    )
        )
        _uiState.value = state.copy(
            targetValueOptions = options,
            draft = normalize(next)
        )
        refreshState()
    }

    // If the draft has no property action, the copy leaves it null and the value is dropped. A
    // null value clears the target. normalize may still adjust a non-null value to the property's
    // metadata.
    fun setValue(value: PropertyValue?) {
        val state = _uiState.value ?: return
        val next = state.draft.copy(
            devicePropertyAction =
                state.draft.devicePropertyAction?.copy(targetValue = value)
        )
        _uiState.value = state.copy(draft = normalize(next))
        refreshState()
    }

    // Clears the device, switch and delay branches, so the draft holds only the scene. The status
    // line is reset as well.
    fun selectScene(scene: AutomationScene) {
        val state = _uiState.value ?: return
        val next = state.draft.copy(
            type = ActionType.SCENE,
            deviceSwitchAction = null,
            devicePropertyAction = null,
            sceneAction = SceneAction(
                sceneId = scene.sceneId,
                sceneName = scene.name,
                iconUrl = scene.icon
            ),
            delayAction = null
        )
        _uiState.value = state.copy(draft = normalize(next), status = "")
        refreshState()
    }

    // The seconds value is stored as given, with no bounds applied here. Its acceptability only
    // shows in the confirmEnabled computed by refreshState.
    fun setDelaySeconds(seconds: Int) {
        val state = _uiState.value ?: return
        val next = state.draft.copy(
            type = ActionType.DELAY,
            deviceSwitchAction = null,
            devicePropertyAction = null,
            sceneAction = null,
            delayAction = DelayAction(seconds)
        )
        _uiState.value = state.copy(draft = normalize(next))
        refreshState()
    }

    // Falls back to a default property action only when no state has been published.
    fun buildResult(): AutomationAction {
        return normalize(_uiState.value?.draft ?: defaultPropertyAction())
    }

    // The generic-TSL choice is read before the coroutine starts, so it comes from the state at
    // call time.
    private fun loadProperties(device: DeviceInfo) {
        val state = _uiState.value
        val useGenericTsl = state?.useGenericTslForActionProperties == true
        _uiState.value = (_uiState.value ?: AutomationActionUiState()).copy(
            loading = true,
            status = text(R.string.automation_action_loading_properties)
        )
        // Any earlier property load still running is cancelled before the new one is launched for
        // this device.
        propertiesJob?.cancel()
        propertiesJob = viewModelScope.launch {
            val result = if (useGenericTsl) {
                automationRepository.getWritableActionPropertyMetasFromGenericTsl(device.productKey)
            } else {
                automationRepository.getPropertyMetas(device.productKey, AutomationPropertyUsage.ACTION)
            }
            // On failure the list is empty. Only writable, backend-supported properties remain.
            // Codes are matched after trim and lowercase, so " Battery_Percentage " is excluded.
            // The list is sorted by display name.
            val allProperties = result.getOrElse { emptyList() }
                .map { it.localized(localizedContext()) }
                .filter { it.writable }
                .filter { it.backendSupported }
                .filterNot { it.code.trim().lowercase(Locale.ROOT) in ACTION_EXCLUDED_PROPERTY_CODES }
                .sortedBy { it.name }
            val switchProperty = automationRepository.resolveSwitchProperty(allProperties)
            // The state is read after the request, not captured before it, so a value or property
            // chosen during loading is not overwritten.
            val current = _uiState.value ?: AutomationActionUiState()
            // A boolean target without a property is completed with the device's switch property.
            val draftWithDevice = current.draft.devicePropertyAction?.let { action ->
                if (action.property == null && action.targetValue is BoolValue && switchProperty != null) {
                    action.copy(property = switchProperty)
                } else {
                    action
                }
            }
            val nextDraft = normalize(
                current.draft.copy(
                    type = if (current.draft.type == ActionType.GROUP_PROPERTY) {
                        ActionType.GROUP_PROPERTY
                    } else {
                        ActionType.DEVICE_PROPERTY
                    },
                    deviceSwitchAction = null,
                    devicePropertyAction = draftWithDevice
                )
            )
            val nextProperty = nextDraft.devicePropertyAction?.property
            _uiState.value = current.copy(
                loading = false,
                status = if (result.isFailure) {
                    text(
                        R.string.automation_action_property_load_failed,
                        result.exceptionOrNull()?.message.orEmpty()
                    )
                } else {
                    ""
                },
                properties = allProperties,
                targetValueOptions = nextProperty?.let { it.targetValueOptions() }.orEmpty(),
                switchProperty = switchProperty,
                draft = normalize(nextDraft)
            )
            // refreshState is needed because the draft may have gained its switch property here,
            // which changes validation and the summary.
            refreshState()
        }
    }

    private fun currentDevice(): DeviceInfo? {
        return _uiState.value?.draft?.devicePropertyAction?.targetDevice
    }

    // Each edit method ends here. It writes the normalized draft together with the validity flag
    // and summary derived from it.
    private fun refreshState() {
        val state = _uiState.value ?: return
        val normalized = normalize(state.draft)
        val errors = AutomationRuleValidator.validateAction(normalized)
        _uiState.value = state.copy(
            draft = normalized,
            confirmEnabled = errors.isEmpty(),
            summary = AutomationSummaryFormatter.action(normalized)
        )
    }

    // normalize is called repeatedly on the same draft and with every edit. For the property types
    // it only normalizes the target value and leaves the other branches as they are.
    private fun normalize(action: AutomationAction): AutomationAction {
        val migrated = migrateLegacySwitchAction(action)
        return when (migrated.type) {
            // migrated.type is never DEVICE_SWITCH, because migrateLegacySwitchAction turns every
            // switch action into DEVICE_PROPERTY.
            ActionType.DEVICE_SWITCH -> withNormalizedPropertyValue(migrated)
            ActionType.DEVICE_PROPERTY -> withNormalizedPropertyValue(migrated)
            ActionType.GROUP_PROPERTY -> withNormalizedPropertyValue(migrated)
            // A missing scene or delay payload is replaced with a default instance, and the other
            // branches are cleared.
            ActionType.SCENE -> migrated.copy(
                deviceSwitchAction = null,
                devicePropertyAction = null,
                sceneAction = migrated.sceneAction ?: SceneAction(),
                delayAction = null
            )
            ActionType.DELAY -> migrated.copy(
                deviceSwitchAction = null,
                devicePropertyAction = null,
                sceneAction = null,
                delayAction = migrated.delayAction ?: DelayAction()
            )
        }
    }

    private fun text(resId: Int, vararg args: Any): String {
        return localizedText(resId, *args)
    }

    // When the property metadata is known, the target is normalized against it. Otherwise,
    // including a null target, it passes through unchanged.
    private fun withNormalizedPropertyValue(action: AutomationAction): AutomationAction {
        return action.copy(
            devicePropertyAction = action.devicePropertyAction?.copy(
                targetValue = action.devicePropertyAction.property
                    ?.let { property ->
                        property.normalizeTargetValue(action.devicePropertyAction.targetValue)
                    }
                    ?: action.devicePropertyAction.targetValue
            )
        )
    }

    // Converts a legacy switch action into the equivalent boolean property action.
    private fun migrateLegacySwitchAction(action: AutomationAction): AutomationAction {
        // Values set on the explicit property action win. Missing ones come from the legacy
        // switch, then from the switch property already resolved in state.
        if (action.type != ActionType.DEVICE_SWITCH) return action
        val legacySwitch = action.deviceSwitchAction
        val explicitProperty = action.devicePropertyAction
        return if (explicitProperty != null) {
            action.copy(
                type = ActionType.DEVICE_PROPERTY,
                deviceSwitchAction = null,
                devicePropertyAction = explicitProperty.copy(
                    targetDevice = explicitProperty.targetDevice ?: legacySwitch?.targetDevice,
                    property = explicitProperty.property
                        ?: legacySwitch?.switchProperty
                        ?: _uiState.value?.switchProperty,
                    targetValue = explicitProperty.targetValue ?: BoolValue(legacySwitch?.turnOn != false)
                )
            )
        } else {
            action.copy(
                type = ActionType.DEVICE_PROPERTY,
                deviceSwitchAction = null,
                devicePropertyAction = DevicePropertyAction(
                    targetDevice = legacySwitch?.targetDevice,
                    property = legacySwitch?.switchProperty ?: _uiState.value?.switchProperty,
                    targetValue = BoolValue(legacySwitch?.turnOn != false)
                )
            )
        }
    }
}
