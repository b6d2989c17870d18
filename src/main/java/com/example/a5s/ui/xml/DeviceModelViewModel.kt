/*
 * Builds a list of header and item rows that describes a product's properties, events and
 * services, and exposes it through LiveData together with loading and error state. load first
 * shows rows from the repository's cache, if there are any, on the calling thread. It then fetches
 * the product's TSL in a coroutine and replaces the rows on success or posts an error message on
 * failure. Both paths lay out the same three sections. The cached layout uses its own section
 * header strings, so the two sources can be told apart.
 */
package com.example.a5s.ui.xml

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.example.a5s.R
import com.example.a5s.i18n.localizedText
import com.example.a5s.quec.CachedTsl
import com.example.a5s.quec.QuecTslRepository
import kotlinx.coroutines.launch

/**
 * 设备型号 ViewModel。使用 App 级缓存与 SDK TSL：先展示缓存，再请求接口并展示结果。
 */
class DeviceModelViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * One repository per ViewModel instance. getCached and getProductTsl are the only two calls
     * made on it.
     */
    private val repo = QuecTslRepository()

    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    private val _error = MutableLiveData<String?>(null)
    val error: LiveData<String?> = _error

    /**
     * Starts as an empty list rather than null, so observers can render before the first load
     * completes.
     */
    private val _rows = MutableLiveData<List<TslRow>>(emptyList())
    val rows: LiveData<List<TslRow>> = _rows

    /**
     * The direct .value assignments before the launch require the main thread. Each call starts a
     * new fetch coroutine.
     */
    fun load(productKey: String) {
        _error.value = null
        _loading.value = true
        // When nothing is cached, _rows keeps whatever it held before, such as rows from an
        // earlier load or the initial empty list, until the fetch finishes.
        val cached = repo.getCached(productKey)
        if (cached != null) {
            _rows.value = cachedToRows(cached)
        }
        // The coroutine is tied to viewModelScope, so it is cancelled when the ViewModel is
        // cleared.
        viewModelScope.launch {
            // On failure the rows are left as they are, so any cached rows stay on screen while
            // the error message is shown.
            repo.getProductTsl(productKey).fold(
                onSuccess = { tsl ->
                    val list = mutableListOf<TslRow>()
                    list.add(TslRow.Header(text(R.string.device_model_header_properties)))
                    if (tsl.properties.isEmpty()) {
                        // An empty section still gets one placeholder item with a blank subtitle,
                        // so a header never appears on its own.
                        list.add(TslRow.Item(text(R.string.device_model_empty), ""))
                    } else {
                        // The title falls back from name to code to a localized generic label.
                        // orEmpty turns missing code, data type or description into "" before
                        // formatting.
                        tsl.properties.forEach { prop ->
                            list.add(
                                TslRow.Item(
                                    title = prop.name ?: prop.code ?: text(R.string.device_model_fallback_property),
                                    subtitle = text(
                                        R.string.device_properties_meta,
                                        prop.code.orEmpty(),
                                        prop.dataType.orEmpty(),
                                        prop.desc.orEmpty()
                                    )
                                )
                            )
                        }
                    }
                    list.add(TslRow.Header(text(R.string.device_model_header_events)))
                    if (tsl.events.isEmpty()) {
                        list.add(TslRow.Item(text(R.string.device_model_empty), ""))
                    } else {
                        tsl.events.forEach { evt ->
                            list.add(
                                TslRow.Item(
                                    title = evt.name ?: evt.code ?: text(R.string.device_model_fallback_event),
                                    subtitle = text(
                                        R.string.device_properties_meta,
                                        evt.code.orEmpty(),
                                        evt.type.orEmpty(),
                                        evt.desc.orEmpty()
                                    )
                                )
                            )
                        }
                    }
                    list.add(TslRow.Header(text(R.string.device_model_header_services)))
                    if (tsl.services.isEmpty()) {
                        list.add(TslRow.Item(text(R.string.device_model_empty), ""))
                    } else {
                        // Services are formatted with a different template that takes only code
                        // and description, with no type field.
                        tsl.services.forEach { svc ->
                            list.add(
                                TslRow.Item(
                                    title = svc.name ?: svc.code ?: text(R.string.device_model_fallback_service),
                                    subtitle = text(
                                        R.string.device_model_row_meta_service,
                                        svc.code.orEmpty(),
                                        svc.desc.orEmpty()
                                    )
                                )
                            )
                        }
                    }
                    _rows.postValue(list)
                },
                onFailure = { e -> _error.postValue(e.message ?: text(R.string.device_model_load_failed)) }
            )
            // Runs after fold on both branches, so the loading flag clears whether the fetch
            // succeeded or failed. postValue can be called from any thread.
            _loading.postValue(false)
        }
    }

    /**
     * Mirrors the section-building in load, section by section, but uses the cached header
     * strings.
     */
    private fun cachedToRows(cached: CachedTsl): List<TslRow> {
        val list = mutableListOf<TslRow>()
        list.add(TslRow.Header(text(R.string.device_model_header_properties_cached)))
        if (cached.properties.isEmpty()) {
            list.add(TslRow.Item(text(R.string.device_model_empty), ""))
        } else {
            cached.properties.forEach { prop ->
                list.add(
                    TslRow.Item(
                        title = prop.name ?: prop.code ?: text(R.string.device_model_fallback_property),
                        subtitle = text(
                            R.string.device_properties_meta,
                            prop.code.orEmpty(),
                            prop.dataType.orEmpty(),
                            prop.desc.orEmpty()
                        )
                    )
                )
            }
        }
        list.add(TslRow.Header(text(R.string.device_model_header_events_cached)))
        if (cached.events.isEmpty()) {
            list.add(TslRow.Item(text(R.string.device_model_empty), ""))
        } else {
            cached.events.forEach { evt ->
                list.add(
                    TslRow.Item(
                        title = evt.name ?: evt.code ?: text(R.string.device_model_fallback_event),
                        subtitle = text(
                            R.string.device_properties_meta,
                            evt.code.orEmpty(),
                            evt.type.orEmpty(),
                            evt.desc.orEmpty()
                        )
                    )
                )
            }
        }
        list.add(TslRow.Header(text(R.string.device_model_header_services_cached)))
        if (cached.services.isEmpty()) {
            list.add(TslRow.Item(text(R.string.device_model_empty), ""))
        } else {
            cached.services.forEach { svc ->
                list.add(
                    TslRow.Item(
                        title = svc.name ?: svc.code ?: text(R.string.device_model_fallback_service),
                        subtitle = text(
                            R.string.device_model_row_meta_service,
                            svc.code.orEmpty(),
                            svc.desc.orEmpty()
                        )
                    )
                )
            }
        }
        return list
    }

    /**
     * Spreads the varargs into localizedText's format arguments.
     */
    private fun text(resId: Int, vararg args: Any): String = localizedText(resId, *args)
}
