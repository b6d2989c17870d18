/*
 * Drives an editor for one automation condition. Each user action copies the current UI state with
 * an edited draft, normalizes the draft so only the sub-condition matching its type stays set,
 * then refreshState revalidates it and rebuilds the summary. load seeds the draft and fetches
 * devices in a coroutine. Picking a device fetches its property metadata, and a request counter
 * drops replies that a newer request has overtaken. All state lives in the single _uiState
 * LiveData, and buildResult hands the normalized draft back to the caller.
 */
package com.example.a5s.ui.xml

import com.example.a5s.automation.AutomationCondition
import com.example.a5s.automation.ConditionType
import com.example.a5s.automation.RepeatRule
import com.example.a5s.automation.TimeCondition
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import android.app.Application
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.example.a5s.R
import com.example.a5s.automation.AutomationPropertyParser
import com.example.a5s.automation.AutomationPropertyUsage
import com.example.a5s.automation.AutomationRuleValidator
import com.example.a5s.automation.AutomationSummaryFormatter
import com.example.a5s.automation.ComparisonOperator
import com.example.a5s.automation.DeviceInfo
import com.example.a5s.automation.DevicePropertyMeta
import com.example.a5s.automation.DeviceStatusCondition
import com.example.a5s.automation.PropertyValue
import com.example.a5s.automation.localized
import com.example.a5s.automation.toAutomationDeviceInfo
import com.example.a5s.i18n.localizedAppContext
import com.example.a5s.i18n.localizedContext
import com.example.a5s.i18n.localizedText
import com.example.a5s.quec.QuecAutomationRepository
import com.example.a5s.quec.QuecDeviceRepository
import kotlinx.coroutines.launch

/**
 * Condition ids are this prefix followed by the sort number, so sort 3 gives "condition_3".
 */
private fun conditionIdPrefix() = "condition_"
private fun timePattern() = "HH:mm"

/**
 * A time condition, set to the current minute and repeating every day, that the editor starts from
 * when it has no draft or the user switches back to the time type.
 */
fun defaultTimeAutomationCondition(sort: Int = 1): AutomationCondition {
    return AutomationCondition(
        id = conditionIdPrefix() + sort,
        sort = sort,
        type = ConditionType.TIME,
        timeCondition = defaultTimeConfig()
    )
}

fun defaultTimeConfig(): TimeCondition {
    // The time text and the offset are both taken from this one instant, so they cannot straddle a
    // change of offset.
    val now = ZonedDateTime.now()
    // The time is formatted as "HH:mm", so 09:07:45 becomes "09:07". It is marked as local time in
    // the system zone.
    return TimeCondition(
        executeAt = now.toLocalTime().withSecond(0).format(DateTimeFormatter.ofPattern(timePattern())),
        repeatRule = RepeatRule.EVERY_DAY,
        customWeekdays = emptySet(),
        timeZoneId = ZoneId.systemDefault().id,
        // A zero offset is written as "+00:00" instead of the "Z" id
        timeZoneOffset = if (now.offset.totalSeconds == 0) "+00:00" else now.offset.id,
        useLocalTime = true
    )
}

class AutomationConditionViewModel(application: Application) : AndroidViewModel(application) {
    private val deviceRepository = QuecDeviceRepository()
    private val automationRepository = QuecAutomationRepository()
    /**
     * Incremented on each property load. A reply is applied only if no newer load has started
     * since it was sent.
     */
    private var propertyRequestId = 0

    /**
     * The initial summary is the empty-summary string, shown until load computes one from a draft.
     */
    private val _uiState = MutableLiveData(
        AutomationConditionUiState(
            summary = localizedAppContext(application).getString(R.string.automation_condition_empty_summary),
        ),
    )
    val uiState: LiveData<AutomationConditionUiState> = _uiState

    /**
     * Sets the draft at once and marks the state as loading. The device list arrives later from
     * the coroutine.
     */
    fun load(initial: AutomationCondition?) {
        // A null initial value starts a fresh time condition. Any given draft is localized and
        // normalized before it is shown.
        val draft = (initial ?: defaultTimeAutomationCondition()).localized(
            localizedContext(),
        ).normalize()
        _uiState.value = (_uiState.value ?: AutomationConditionUiState()).copy(
            loading = true,
            status = "",
            draft = draft,
            summary = AutomationSummaryFormatter.condition(draft),
        )
        viewModelScope.launch {
            // In mock mode no request is made and the device list is empty.
            val result = if (SessionStore.useMock) {
                Result.success(emptyList())
            } else {
                deviceRepository.getDeviceList()
            }
            // A failed request gives an empty list. Entries that cannot be converted are dropped,
            // devices with the same productKey and deviceKey collapse to the first one, and the
            // rest are ordered by name.
            val devices = result.getOrNull().orEmpty()
                .mapNotNull { it.toAutomationDeviceInfo() }
                .distinctBy { it.productKey to it.deviceKey }
                .sortedBy { it.deviceName }
            // The state is re-read after the request returns, so draft edits the user made while
            // devices were loading are kept rather than overwritten with the earlier draft.
            val current = _uiState.value ?: AutomationConditionUiState()
            val latestDraft = current.draft
            _uiState.value = current.copy(
                loading = false,
                devices = devices,
                draft = latestDraft,
                confirmEnabled = AutomationRuleValidator.validateCondition(latestDraft).isEmpty(),
                summary = AutomationSummaryFormatter.condition(latestDraft),
                status = result.exceptionOrNull()?.message?.let {
                    // A failure sets the status to the load-failed message with the exception
                    // text. Success clears the status.
                    text(R.string.automation_condition_device_load_failed, it)
                }.orEmpty(),
            )
            val loadedDraft = latestDraft
            // A reopened device-status condition needs its property list, so that the saved
            // property can be matched against fresh metadata.
            if (loadedDraft.type == ConditionType.DEVICE_STATUS) {
                loadedDraft.deviceStatusCondition?.device?.let(::loadProperties)
            }
        }
    }

    /**
     * Switching to TIME builds a fresh default but keeps the sort number, so the id is rebuilt
     * from it. Switching to DEVICE_STATUS keeps the id and sort and starts an empty device
     * condition. In both cases the old property list is cleared.
     */
    fun selectType(type: ConditionType) {
        val current = _uiState.value ?: return
        val next = when (type) {
            ConditionType.TIME -> defaultTimeAutomationCondition(current.draft.sort)
            ConditionType.DEVICE_STATUS -> AutomationCondition(
                id = current.draft.id,
                sort = current.draft.sort,
                type = ConditionType.DEVICE_STATUS,
                deviceStatusCondition = DeviceStatusCondition(),
            )
        }.normalize()
        _uiState.value = current.copy(
            draft = next,
            properties = emptyList(),
        )
        refreshState()
    }

    fun selectTime(timeText: String) {
        updateTimeCondition { it.copy(executeAt = timeText) }
    }

    /**
     * WEEKDAY fills days 1 to 5 and WEEKEND fills 6 and 7. CUSTOM keeps the existing days, or uses
     * 1 to 5 if there are none. Any other rule clears the days.
     */
    fun selectRepeatRule(rule: RepeatRule) {
        updateTimeCondition { current ->
            val weekdays = when (rule) {
                RepeatRule.WEEKDAY -> setOf(1, 2, 3, 4, 5)
                RepeatRule.WEEKEND -> setOf(6, 7)
                RepeatRule.CUSTOM -> current.customWeekdays.ifEmpty { setOf(1, 2, 3, 4, 5) }
                else -> emptySet()
            }
            current.copy(repeatRule = rule, customWeekdays = weekdays)
        }
    }

    /**
     * Toggling any day forces the rule to CUSTOM. Unchecking the last remaining day leaves an
     * empty set, which normalization turns back into days 1 to 5.
     */
    fun toggleWeekday(day: Int, checked: Boolean) {
        updateTimeCondition { current ->
            current.copy(
                repeatRule = RepeatRule.CUSTOM,
                customWeekdays = current.customWeekdays.toMutableSet().apply {
                    if (checked) add(day) else remove(day)
                },
            )
        }
    }

    /**
     * Replaces the whole device condition, so any earlier property, operator and value are
     * dropped. Property metadata is then fetched for the new device.
     */
    fun selectDevice(device: DeviceInfo) {
        val current = _uiState.value ?: return
        val draft = current.draft.copy(
            type = ConditionType.DEVICE_STATUS,
            deviceStatusCondition = DeviceStatusCondition(
                device = device,
            ),
        ).normalize()
        _uiState.value = current.copy(
            status = "",
            draft = draft,
            properties = emptyList(),
        )
        refreshState()
        loadProperties(device)
    }

    /**
     * A new property resets the operator to that property's default and the value to its default
     * for that operator. An existing condition keeps its device.
     */
    fun selectProperty(property: DevicePropertyMeta) {
        val current = _uiState.value ?: return
        val operator = property.defaultConditionOperator()
        val draft = current.draft.copy(
            type = ConditionType.DEVICE_STATUS,
            deviceStatusCondition = current.draft.deviceStatusCondition?.copy(
                property = property,
                operator = operator,
                expectedValue = property.defaultConditionValue(operator),
            ) ?: DeviceStatusCondition(
                property = property,
                operator = operator,
                expectedValue = property.defaultConditionValue(operator),
            ),
        )
        _uiState.value = current.copy(
            status = "",
            draft = draft.normalize(),
        )
        refreshState()
    }

    /**
     * The old value survives only if the property accepts it under the new operator. Otherwise it
     * is replaced by the default value. Without a property, the value is left untouched. Without a
     * device condition, the draft's device condition stays null.
     */
    fun selectOperator(operator: ComparisonOperator) {
        val current = _uiState.value ?: return
        val oldProperty = current.draft.deviceStatusCondition?.property
        val draft = current.draft.copy(
            deviceStatusCondition = current.draft.deviceStatusCondition?.copy(
                operator = operator,
                expectedValue = if (oldProperty == null) {
                    current.draft.deviceStatusCondition.expectedValue
                } else {
                    val old = current.draft.deviceStatusCondition.expectedValue
                    if (old != null && oldProperty.supportsConditionValue(old, operator)) {
                        old
                    } else {
                        oldProperty.defaultConditionValue(operator)
                    }
                },
            ),
        )
        _uiState.value = current.copy(draft = draft.normalize())
        refreshState()
    }

    /**
     * A null value is stored as given. If the draft has no device condition, nothing is set.
     */
    fun setValue(value: PropertyValue?) {
        val current = _uiState.value ?: return
        val draft = current.draft.copy(
            deviceStatusCondition = current.draft.deviceStatusCondition?.copy(
                expectedValue = value,
            ),
        )
        _uiState.value = current.copy(draft = draft.normalize())
        refreshState()
    }

    /**
     * Normalized once more, so the caller always gets a draft holding only the sub-condition that
     * matches its type.
     */
    fun buildResult(): AutomationCondition =
        (_uiState.value?.draft ?: defaultTimeAutomationCondition()).normalize()

    /**
     * The status shows a loading message until the reply lands. If a reply is discarded as stale,
     * the loading flag stays on until the newest reply is applied.
     */
    private fun loadProperties(device: DeviceInfo) {
        _uiState.value = (_uiState.value ?: AutomationConditionUiState()).copy(
            loading = true,
            status = text(R.string.automation_condition_loading_properties),
        )
        val requestId = ++propertyRequestId
        viewModelScope.launch {
            val result = automationRepository.getPropertyMetas(device.productKey, AutomationPropertyUsage.CONDITION)
            // Drops this reply when the user has picked another device since the request was sent.
            if (requestId != propertyRequestId) return@launch
            // Only readable, backend-supported properties are offered, localized and sorted by
            // name. A failure yields an empty list.
            val properties = result.getOrNull().orEmpty()
                .map { it.localized(localizedContext()) }
                .filter { it.readable && it.backendSupported }
                .sortedBy { it.name }
            val current = _uiState.value ?: AutomationConditionUiState()
            // The draft's property is swapped for the matching fresh metadata, so the operator and
            // value are rechecked against current rules.
            val draft = current.draft.reconcileDeviceStatusProperty(properties)
            _uiState.value = current.copy(
                loading = false,
                properties = properties,
                draft = draft.normalize(),
                status = result.exceptionOrNull()?.message?.let {
                    text(R.string.automation_condition_property_load_failed, it)
                }.orEmpty(),
            )
            refreshState()
        }
    }

    /**
     * Any time edit also forces the TIME type and clears the device condition. A draft without a
     * time condition starts from the current-minute default before the edit is applied.
     */
    private fun updateTimeCondition(transform: (TimeCondition) -> TimeCondition) {
        val current = _uiState.value ?: return
        val time = transform(current.draft.timeCondition ?: defaultTimeConfig())
        val draft = current.draft.copy(
            type = ConditionType.TIME,
            timeCondition = time,
            deviceStatusCondition = null,
        )
        _uiState.value = current.copy(draft = draft.normalize())
        refreshState()
    }

    /**
     * Every mutator ends here. Confirm is enabled only when the validator reports no errors, and
     * the summary always reflects the normalized draft.
     */
    private fun refreshState() {
        val current = _uiState.value ?: return
        val draft = current.draft.normalize()
        val errors = AutomationRuleValidator.validateCondition(draft)
        _uiState.value = current.copy(
            draft = draft,
            confirmEnabled = errors.isEmpty(),
            summary = AutomationSummaryFormatter.condition(draft),
        )
    }

    /**
     * Enforces that a draft holds exactly the sub-condition for its type, so switching types never
     * leaves stale data from the other type.
     */
    private fun AutomationCondition.normalize(): AutomationCondition =
        when (type) {
            ConditionType.TIME -> copy(
                deviceStatusCondition = null,
                timeCondition = timeCondition?.normalizeTimeCondition(),
            )
            ConditionType.DEVICE_STATUS -> copy(
                timeCondition = null,
                deviceStatusCondition = deviceStatusCondition?.normalizeDeviceStatus(),
            )
        }

    /**
     * CUSTOM keeps only days in 1..7, falling back to 1 to 5 when none are valid. For example, {3,
     * 9} becomes {3} and {0, 8} becomes {1, 2, 3, 4, 5}. Every other rule stores no days.
     */
    private fun TimeCondition.normalizeTimeCondition(): TimeCondition {
        val weekdays = when (repeatRule) {
            RepeatRule.CUSTOM -> customWeekdays.filter { it in 1..7 }.toSet()
            else -> emptySet()
        }
        return copy(
            customWeekdays = if (weekdays.isNotEmpty()) {
                weekdays
            } else if (repeatRule == RepeatRule.CUSTOM) {
                setOf(1, 2, 3, 4, 5)
            } else {
                emptySet()
            },
        )
    }

    /**
     * Without a property the condition is unchanged. An operator the property does not support is
     * replaced by its default. The expected value is not checked here.
     */
    private fun DeviceStatusCondition.normalizeDeviceStatus(): DeviceStatusCondition {
        val property = property ?: return this
        val operator = operator?.takeIf { property.supports(it) } ?: property.defaultConditionOperator()
        return copy(operator = operator)
    }

    private fun AutomationCondition.reconcileDeviceStatusProperty(
        properties: List<DevicePropertyMeta>,
    ): AutomationCondition {
        if (type != ConditionType.DEVICE_STATUS) return this
        val condition = deviceStatusCondition ?: return this
        val selected = condition.property ?: return this
        // Matches by code, or by id when both ids are nonzero. An id of 0 never matches. If
        // nothing matches, the draft is kept as it was.
        val meta = properties.firstOrNull {
            it.code == selected.code || (it.id != 0 && selected.id != 0 && it.id == selected.id)
        } ?: return this

        val operator = condition.operator?.takeIf { meta.supports(it) } ?: meta.defaultConditionOperator()
        // The stored value is reparsed from its raw form against the fresh metadata, so a value
        // that no longer fits its old typed form may still be recovered.
        val rawExpected = condition.expectedValue?.asRawValue()
        val reparsed = rawExpected?.let { AutomationPropertyParser.createValue(meta, it) }
        // The choice goes in order: keep the stored value if it is valid for the operator, else
        // the reparsed value if that is valid, else the property's default for the operator.
        val expected = when {
            condition.expectedValue?.let { meta.supportsConditionValue(it, operator) } == true -> {
                condition.expectedValue
            }
            reparsed?.let { meta.supportsConditionValue(it, operator) } == true -> {
                reparsed
            }
            else -> {
                meta.defaultConditionValue(operator)
            }
        }
        return copy(
            deviceStatusCondition = condition.copy(
                property = meta,
                operator = operator,
                expectedValue = expected,
            ),
        )
    }

    /**
     * Resolves the string resource through the app's localized text helper, filling in the given
     * format arguments.
     */
    private fun text(@StringRes resId: Int, vararg args: Any): String =
        localizedText(resId, *args)
}
