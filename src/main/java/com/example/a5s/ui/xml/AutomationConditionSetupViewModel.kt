/*
 * Builds the screen state for choosing device-property conditions. load turns existing
 * device-status conditions into drafts and publishes header-only rows with loading set. It then
 * fetches property metadata for each device in a coroutine and publishes the full rows. setDraft
 * and clearDraft copy the current draft map, change one entry and rebuild rows from the stored
 * devices and property map, so their rows only show properties once load has finished. buildRows
 * is the one place that flattens devices, properties and drafts into the list.
 */
package com.example.a5s.ui.xml

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.example.a5s.automation.AutomationCondition
import com.example.a5s.automation.AutomationPropertyUsage
import com.example.a5s.automation.DeviceInfo
import com.example.a5s.automation.DevicePropertyMeta
import com.example.a5s.automation.localized
import com.example.a5s.i18n.localizedContext
import com.example.a5s.quec.QuecAutomationRepository

import kotlinx.coroutines.launch

class AutomationConditionSetupViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = QuecAutomationRepository()
    /**
     * Starts from an empty default state, so the null checks in setDraft and clearDraft do not
     * stop calls made before load.
     */
    private val _uiState = MutableLiveData(AutomationConditionSetupUiState())
    val uiState: LiveData<AutomationConditionSetupUiState> = _uiState

    fun load(devices: List<DeviceInfo>, seedConditions: List<AutomationCondition>) {
        // Conditions lacking a device-status part, a device or a property are skipped; if two
        // conditions share product key, device key and property code, toMap keeps the later one.
        val seedDraft = seedConditions.mapNotNull { condition ->
            val statusCondition = condition.deviceStatusCondition ?: return@mapNotNull null
            val device = statusCondition.device ?: return@mapNotNull null
            val property = statusCondition.property ?: return@mapNotNull null
            Triple(device.productKey, device.deviceKey, property.code) to PropertyConditionDraft(
                operator = statusCondition.operator,
                value = statusCondition.expectedValue
            )
        }.toMap()
        // A later device with the same product and device key replaces the earlier one in this
        // map.
        val deviceMap = devices.associateBy { it.productKey to it.deviceKey }
        val initialRows = devices.map {
            ConditionRow.DeviceHeader(
                productKey = it.productKey,
                deviceKey = it.deviceKey,
                deviceName = it.deviceName
            )
        }
        // Headers are shown at once with loading true, before any property metadata has arrived.
        _uiState.value = AutomationConditionSetupUiState(
            loading = true,
            rows = initialRows,
            devices = devices,
            deviceMap = deviceMap,
            draftMap = seedDraft
        )
        viewModelScope.launch {
            val propertyMap = mutableMapOf<Pair<String, String>, List<DevicePropertyMeta>>()
            // Devices are fetched one after another; a failed fetch becomes an empty list, so that
            // device shows only its header.
            devices.forEach { device ->
                val localizedProperties = repository.getPropertyMetas(device.productKey, AutomationPropertyUsage.CONDITION)
                    .getOrDefault(emptyList())
                    .map { it.localized(this@AutomationConditionSetupViewModel.localizedContext()) }
                // Only readable, backend-supported properties are kept, sorted by their localized
                // name, so row order follows the current language.
                val properties = localizedProperties
                    .filter { it.readable && it.backendSupported }
                propertyMap[device.productKey to device.deviceKey] = properties.sortedBy { it.name }
            }
            // Drafts here come from seedDraft, not from the draft map currently in the state.
            _uiState.value = AutomationConditionSetupUiState(
                loading = false,
                rows = buildRows(devices, propertyMap, seedDraft),
                devices = devices,
                deviceMap = deviceMap,
                propertyMap = propertyMap,
                draftMap = seedDraft
            )
        }
    }

    fun setDraft(productKey: String, deviceKey: String, propertyCode: String, draft: PropertyConditionDraft) {
        val current = _uiState.value ?: return
        val newDrafts = current.draftMap.toMutableMap()
        // An existing draft for the same key is overwritten.
        newDrafts[Triple(productKey, deviceKey, propertyCode)] = draft
        _uiState.value = current.copy(
            draftMap = newDrafts,
            rows = buildRows(current.devices, current.propertyMap, newDrafts)
        )
    }

    fun clearDraft(productKey: String, deviceKey: String, propertyCode: String) {
        val current = _uiState.value ?: return
        val newDrafts = current.draftMap.toMutableMap()
        // Removing a key that is not present changes nothing, but rows are still rebuilt and
        // republished.
        newDrafts.remove(Triple(productKey, deviceKey, propertyCode))
        _uiState.value = current.copy(
            draftMap = newDrafts,
            rows = buildRows(current.devices, current.propertyMap, newDrafts)
        )
    }

    /**
     * Emits each device header followed by its property rows. For example, a device with two
     * properties and one with none give header, property, property, header.
     */
    private fun buildRows(
        devices: List<DeviceInfo>,
        propertyMap: Map<Pair<String, String>, List<DevicePropertyMeta>>,
        draftMap: Map<Triple<String, String, String>, PropertyConditionDraft>
    ): List<ConditionRow> = buildList {
        devices.forEach { device ->
            val properties = propertyMap[device.productKey to device.deviceKey].orEmpty()
            add(ConditionRow.DeviceHeader(device.productKey, device.deviceKey, device.deviceName))
            properties.forEach { property ->
                val draft = draftMap[Triple(device.productKey, device.deviceKey, property.code)]
                    ?: PropertyConditionDraft(operator = property.defaultConditionOperator(), value = null)
                add(
                    ConditionRow.Property(
                        productKey = device.productKey,
                        deviceKey = device.deviceKey,
                        property = property,
                        draft = draft
                    )
                )
            }
        }
    }
}
