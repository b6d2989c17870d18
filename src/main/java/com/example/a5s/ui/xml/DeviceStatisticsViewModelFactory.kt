/*
 * Builds DeviceStatisticsViewModel from the repository and an optional initial device, and gives
 * it the application context rather than the supplied one.
 */
package com.example.a5s.ui.xml

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.a5s.quec.QuecDeviceStatisticsRepository

class DeviceStatisticsViewModelFactory(
    private val context: Context,
    private val repository: QuecDeviceStatisticsRepository,
    private val initialDevice: QuecDeviceStatisticsRepository.DeviceRef?
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The cast to T does not check modelClass, so callers must request
        // DeviceStatisticsViewModel.
        return DeviceStatisticsViewModel(context.applicationContext, repository, initialDevice) as T
    }
}
