/*
 * Runs a serial-number bind through QuecBindRepository in viewModelScope and exposes loading,
 * error and result as LiveData for the activity to observe.
 */
package com.example.a5s.ui.xml

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.example.a5s.R
import com.example.a5s.i18n.localizedText
import com.example.a5s.quec.QuecBindRepository
import com.galrenex.app.device.bean.QuecDeviceBindSNModel
import kotlinx.coroutines.launch

class AddDeviceViewModel(application: Application) : AndroidViewModel(application) {
    private val repo = QuecBindRepository()

    private val _loading = MutableLiveData(false)
    private val _error = MutableLiveData<String?>(null)
    private val _result = MutableLiveData<QuecDeviceBindSNModel?>(null)

    val loading: LiveData<Boolean> = _loading
    val error: LiveData<String?> = _error
    val result: LiveData<QuecDeviceBindSNModel?> = _result

    fun bindBySn(productKey: String, serialNumber: String, deviceName: String) {
        // These are set directly with value, so this must be called on the main thread; any old
        // error is cleared before the new attempt.
        _error.value = null
        _loading.value = true
        viewModelScope.launch {
            val res = repo.bindBySn(productKey, serialNumber, deviceName)
            res.onSuccess { _result.postValue(it) }
            // A failure with no message falls back to the localized bind-failed text.
            res.exceptionOrNull()?.let { _error.postValue(it.message ?: this@AddDeviceViewModel.localizedText(R.string.add_device_bind_failed)) }
            // Loading is cleared after both success and failure.
            _loading.postValue(false)
        }
    }
}
