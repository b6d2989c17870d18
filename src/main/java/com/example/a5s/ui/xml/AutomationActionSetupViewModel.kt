/*
 * Drives an action-setup screen that lets the user pick target values for device properties.
 * `load` first publishes only device header rows, with values seeded from existing actions. A
 * coroutine then fetches each device's action property metadata and republishes header plus
 * property rows. Each setter routes through `applyValue`, which copies `valueMap` and rebuilds all
 * rows from `deviceMap`, `propertyMap` and the new map. Values are keyed by the pair (deviceKey,
 * property code), and setters that need metadata do nothing until `propertyMap` is filled.
 */
package com.example.a5s.ui.xml

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.example.a5s.automation.AutomationAction
import com.example.a5s.automation.AutomationPropertyParser
import com.example.a5s.automation.AutomationPropertyUsage
import com.example.a5s.automation.BoolValue
import com.example.a5s.automation.DeviceInfo
import com.example.a5s.automation.DevicePropertyMeta
import com.example.a5s.automation.PropertyValue
import com.example.a5s.automation.localized
import com.example.a5s.i18n.localizedContext
import com.example.a5s.quec.QuecAutomationRepository
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * 動作配置頁的 ViewModel，負責載入裝置屬性、記錄設定值並組裝裝置標題與屬性的 rows。
 */
class AutomationActionSetupViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = QuecAutomationRepository()
    private val _uiState = MutableLiveData(AutomationActionSetupUiState())
    val uiState: LiveData<AutomationActionSetupUiState> = _uiState

    fun load(devices: List<DeviceInfo>, seedActions: List<AutomationAction>) {
        // An action is seeded only when the device action, target device, property and target
        // value are all present. If two actions share a (deviceKey, code) pair, `toMap` keeps the
        // later one.
        val seedValues = seedActions.mapNotNull { action ->
            val deviceAction = action.devicePropertyAction ?: return@mapNotNull null
            val device = deviceAction.targetDevice ?: return@mapNotNull null
            val property = deviceAction.property ?: return@mapNotNull null
            (device.deviceKey to property.code) to (deviceAction.targetValue ?: return@mapNotNull null)
        }.toMap()
        // `associateBy` keeps insertion order and lets a later device with a duplicate key replace
        // an earlier one, and `applyValue` rebuilds rows in this map's order.
        val devicePropertyMap = devices.associateBy { it.deviceKey }
        // Headers appear before any metadata arrives, and seeded values are already in the map.
        _uiState.value = AutomationActionSetupUiState(
            true,
            devices.map { SetupRow.DeviceHeader(it.productKey, it.deviceKey, it.deviceName, "") },
            devicePropertyMap,
            valueMap = seedValues,
        )

        viewModelScope.launch {
            val propertyMap = mutableMapOf<String, List<DevicePropertyMeta>>()
            // Devices are fetched one after another. A failed fetch becomes an empty list, so that
            // device shows only its header.
            devices.forEach { device ->
                val metas = repository.getPropertyMetas(
                    device.productKey,
                    AutomationPropertyUsage.ACTION,
                ).getOrElse { emptyList() }
                    .map { it.localized(localizedContext()) }
                    .filter { it.writable && it.backendSupported }
                    .filter { it.code.trim().lowercase(Locale.ROOT) !in EXCLUDED_CODES }
                    .sortedBy { it.name }
                // Codes are trimmed and lowercased before the exclusion check, so "
                // Battery_Percentage " is dropped. The remaining properties are ordered by
                // localized name.
                propertyMap[device.deviceKey] = metas
            }
            // Values are read from the current state rather than from `seedValues`, so a
            // `clearValue` made during the fetch is kept.
            val rows = buildRows(devices, propertyMap, _uiState.value?.valueMap ?: emptyMap())
            _uiState.value = AutomationActionSetupUiState(
                false,
                rows,
                devicePropertyMap,
                propertyMap,
                _uiState.value?.valueMap ?: emptyMap(),
            )
        }
    }

    fun setBoolValue(deviceKey: String, propertyCode: String, on: Boolean) {
        val current = _uiState.value ?: return
        // The method returns silently when metadata is not loaded yet or the code was filtered
        // out.
        val property = current.propertyMap[deviceKey]?.firstOrNull { it.code == propertyCode } ?: return
        val normalized = property.normalizeBoolValue(BoolValue(on))
        applyValue(current, deviceKey, propertyCode, normalized)
    }

    fun setRawValue(deviceKey: String, propertyCode: String, raw: String) {
        val current = _uiState.value ?: return
        val property = current.propertyMap[deviceKey]?.firstOrNull { it.code == propertyCode } ?: return
        val value = AutomationPropertyParser.createValue(property, raw)
        applyValue(current, deviceKey, propertyCode, value)
    }

    fun clearValue(deviceKey: String, propertyCode: String) {
        val current = _uiState.value ?: return
        applyValue(current, deviceKey, propertyCode, null)
    }

    private fun applyValue(
        current: AutomationActionSetupUiState,
        deviceKey: String,
        propertyCode: String,
        value: PropertyValue?,
    ) {
        // The map is copied so the previous state's map is never mutated.
        val nextValueMap = current.valueMap.toMutableMap()
        val key = deviceKey to propertyCode
        // A null value removes the key, which makes the row show as unset.
        if (value == null) nextValueMap.remove(key) else nextValueMap[key] = value
        _uiState.value = current.copy(
            rows = buildRows(current.deviceMap.values.toList(), current.propertyMap, nextValueMap),
            valueMap = nextValueMap,
        )
    }

    private fun buildRows(
        deviceOrder: List<DeviceInfo>,
        propertyMap: Map<String, List<DevicePropertyMeta>>,
        valueMap: Map<Pair<String, String>, PropertyValue>,
    ): List<SetupRow> {
        val rows = mutableListOf<SetupRow>()
        // Each device gets a header row followed by its property rows. A device without metadata
        // gets only the header.
        deviceOrder.forEach { device ->
            val properties = propertyMap[device.deviceKey].orEmpty()
            rows += SetupRow.DeviceHeader(device.productKey, device.deviceKey, device.deviceName, "")
            properties.forEach { property ->
                rows += SetupRow.Property(
                    device.productKey,
                    device.deviceKey,
                    property,
                    valueMap[device.deviceKey to property.code],
                )
            }
        }
        return rows
    }

    /** 布林值目前不需轉換，直接回傳。 */
    private fun DevicePropertyMeta.normalizeBoolValue(value: BoolValue): PropertyValue = value

    /**
     * `load` compares these codes against trimmed, lowercased property codes.
     */
    companion object {
        // 動作配置時需排除的屬性 code
        private val EXCLUDED_CODES = setOf(
            "battery_percentage",
            "high_frequency_reporting",
            "user_operation",
        )
    }
}
