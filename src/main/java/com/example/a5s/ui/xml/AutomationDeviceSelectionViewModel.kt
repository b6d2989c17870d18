/*
 * Loads devices into LiveData UI state and tracks the user's selection. load first publishes a
 * loading state that already holds the preselection, then fetches models in a coroutine (an empty
 * list in mock mode), converts them to card items, removes duplicates by product and device key,
 * sorts them, and keeps only preselected devices still found. toggle edits the selection of
 * whatever state was last published. A failed fetch yields empty items plus its message.
 */
package com.example.a5s.ui.xml

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.example.a5s.automation.DeviceInfo
import com.example.a5s.quec.QuecDeviceRepository
import com.galrenex.basic.common.entity.QuecDeviceModel
import java.time.ZoneId
import kotlinx.coroutines.launch

/**
 * 设备选择页面的ViewModel（界面数据管理器）。
 * 功能：
 * 1. 负责从服务器获取设备列表数据并进行加工处理
 * 2. 管理选择设备页面的状态（加载中、成功、错误）
 * 3. 处理用户选择/取消选择设备的操作，并保持状态同步
 * 4. 提供给XML界面观察的数据流，界面变化时自动更新UI
 * 数据流形式：原始接口数据 -> 映射为统一模型 -> 去重并排序 -> 生成UI状态 -> 界面订阅
 */
class AutomationDeviceSelectionViewModel(application: Application) : AndroidViewModel(application) {

    private val deviceRepository = QuecDeviceRepository()
    private val _uiState = MutableLiveData(AutomationDeviceSelectionUiState())
    val uiState: LiveData<AutomationDeviceSelectionUiState> = _uiState

    fun load(preselected: List<DeviceInfo>) {
        _uiState.value = AutomationDeviceSelectionUiState(loading = true, selectedDevices = preselected)
        viewModelScope.launch {
            val result = if (SessionStore.useMock) {
                Result.success(emptyList())
            } else {
                deviceRepository.getDeviceList()
            }
            // Models without usable keys become null and are dropped. The sort is descending on a
            // Boolean, so online (true) cards come first and ties go by name; for example, offline
            // "A" follows online "Z".
            val devices = result.getOrNull().orEmpty().mapNotNull { it.toDeviceInfo() }
                .distinctBy { it.device.productKey to it.device.deviceKey }
                .sortedWith(compareByDescending<AutomationDeviceCardItem> { it.online }.thenBy { it.displayName })
            // Keeps the caller's order and drops presets whose key pair no longer appears in the
            // fetched list.
            val selected = preselected.filter { preset -> devices.any { it.device.productKey == preset.productKey && it.device.deviceKey == preset.deviceKey } }
            _uiState.value = AutomationDeviceSelectionUiState(
                loading = false,
                items = devices,
                selectedDevices = selected,
                errorMessage = result.exceptionOrNull()?.message.orEmpty()
            )
        }
    }

    fun toggle(device: DeviceInfo) {
        val current = _uiState.value ?: return
        val selected = current.selectedDevices.toMutableList()
        // Matches on the key pair only, so a DeviceInfo with a different name or online flag still
        // counts as selected.
        val index = selected.indexOfFirst { it.productKey == device.productKey && it.deviceKey == device.deviceKey }
        if (index >= 0) {
            selected.removeAt(index)
        } else {
            selected += device
        }
        _uiState.value = current.copy(selectedDevices = selected)
    }

    private fun QuecDeviceModel.toDeviceInfo(): AutomationDeviceCardItem? {
        // Falls back from productKey to pk; if both are null or blank the model is skipped.
        val productKey = productKey.orEmpty().ifBlank { pk.orEmpty() }.takeIf { it.isNotBlank() } ?: return null
        val deviceKey = deviceKey.orEmpty().ifBlank { dk.orEmpty() }.takeIf { it.isNotBlank() } ?: return null
        // The title falls back from device name to product name to the device key.
        val title = deviceName.orEmpty().ifBlank { productName.orEmpty() }.ifBlank { deviceKey }
        val online = onlineStatus > 0
        val hasShareCode = !shareCode.isNullOrBlank()
        // The time zone is the phone's default, and a blank room name shows the product key
        // instead.
        return AutomationDeviceCardItem(
            device = DeviceInfo(
                productKey = productKey,
                deviceKey = deviceKey,
                deviceName = title,
                online = online,
                timeZoneId = ZoneId.systemDefault().id
            ),
            displayName = title,
            online = online,
            shared = hasShareCode,
            roomLabel = roomName.orEmpty().ifBlank { productKey }
        )
    }
}
