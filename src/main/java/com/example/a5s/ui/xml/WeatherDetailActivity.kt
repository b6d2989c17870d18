/*
 * Shows a weather detail screen that first renders stored weather, or a placeholder named after
 * the saved location, and lets the user change location by city search or by device position. A
 * search merges results from the platform Geocoder and repository.searchLocations, removes entries
 * with the same coordinates, ranks them and offers a pick list. The current-location path checks
 * permissions, picks a provider, takes one fix and reverse-geocodes a label. Both paths end in
 * loadWeather, which persists the location and data on success. Blocking work runs on
 * Dispatchers.IO inside lifecycleScope, and views are updated back on the main thread.
 */
package com.example.a5s.ui.xml

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.LocationManager
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.core.os.CancellationSignal
import androidx.lifecycle.lifecycleScope
import com.example.a5s.R
import com.example.a5s.databinding.ActivityWeatherDetailBinding
import com.example.a5s.ui.base.BaseActivity
import com.example.a5s.ui.base.LocaleManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

class WeatherDetailActivity : BaseActivity() {
    private lateinit var binding: ActivityWeatherDetailBinding
    /**
     * One repository instance serves both city search and weather loading.
     */
    private val repository = OpenMeteoWeatherRepository()

    /**
     * Registered as a field initializer so registration happens before the activity starts. Either
     * permission is enough, and on grant switchToCurrentLocation runs again and re-checks both
     * permissions itself.
     */
    private val locationPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        if (result[Manifest.permission.ACCESS_FINE_LOCATION] == true || result[Manifest.permission.ACCESS_COARSE_LOCATION] == true) {
            switchToCurrentLocation()
        } else {
            Toast.makeText(this, R.string.weather_detail_permission_required_manual_search, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWeatherDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnBack.setOnClickListener {
            finish()
        }
        binding.btnSwitchLocation.setOnClickListener {
            showSwitchLocationDialog()
        }

        val cached = WeatherStore.load(this)
        render(
            cached ?: WeatherStore.placeholder(
                this,
                WeatherLocationStore.get(this)?.name ?: getString(R.string.weather_title)
            )
        )

        // A network fetch starts here only when nothing is stored and a location was saved
        // earlier; stored data is shown as is without a refresh.
        if (WeatherStore.load(this) == null) {
            WeatherLocationStore.get(this)?.let { location ->
                loadWeather(location.latitude, location.longitude, location.name, location.manual)
            }
        }
    }

    private fun render(data: WeatherCardData) {
        binding.tvSummary.text = WeatherTextFormatter.summary(this, data)
        binding.tvLocation.text = WeatherTextFormatter.location(this, data)
        binding.tvTemperature.text = WeatherTextFormatter.detailTemperature(this, data)
        binding.tvPm25.text = WeatherTextFormatter.pm25(this, data)
        binding.tvAqi.text = WeatherTextFormatter.airQuality(this, data)
        binding.tvHumidity.text = WeatherTextFormatter.humidity(this, data)
        binding.tvUvIndex.text = WeatherTextFormatter.uvIndex(this, data)
        binding.tvWindLevel.text = WeatherTextFormatter.windLevel(this, data)
    }

    private fun showSwitchLocationDialog() {
        showPanelActionDialog(
            title = getString(R.string.weather_detail_switch_location_title),
            options = listOf(
                PanelDialogOption(getString(R.string.common_search)),
                PanelDialogOption(getString(R.string.weather_location_current))
            ),
            subtitle = getString(R.string.weather_detail_switch_location_message),
            footerText = getString(R.string.common_cancel)
        ) { index ->
            when (index) {
                // Indexes follow the order of the options list above: 0 is search and 1 is current
                // location.
                0 -> {
                    showPanelInputDialog(
                        title = getString(R.string.weather_detail_switch_location_title),
                        hint = getString(R.string.weather_detail_search_hint),
                        onConfirm = { rawValue ->
                            val city = rawValue.trim()
                            if (city.isBlank()) {
                                Toast.makeText(this, R.string.weather_detail_enter_city_name, Toast.LENGTH_SHORT).show()
                                // The Boolean goes back to showPanelInputDialog: false for blank
                                // input after the toast, true once a search has started.
                                false
                            } else {
                                searchAndPickLocation(city)
                                true
                            }
                        }
                    )
                }
                1 -> switchToCurrentLocation()
            }
        }
    }

    private fun searchAndPickLocation(query: String) {
        Toast.makeText(this, R.string.weather_detail_searching_city, Toast.LENGTH_SHORT).show()
        lifecycleScope.launch {
            // findLocations calls the Geocoder and the repository, both of which block, so it runs
            // off the main thread.
            val matches = withContext(Dispatchers.IO) { findLocations(query) }
            if (matches.isEmpty()) {
                Toast.makeText(this@WeatherDetailActivity, R.string.weather_detail_city_not_found, Toast.LENGTH_SHORT).show()
                return@launch
            }

            this@WeatherDetailActivity.showPanelActionDialog(
                title = getString(R.string.weather_detail_choose_location_title),
                options = matches.map { PanelDialogOption(it.name) },
                footerText = getString(R.string.common_cancel)
            ) { index ->
                val selected = matches[index]
                // The index maps straight into matches because the options were built from matches
                // in the same order. A picked search result is saved with manual = true.
                loadWeather(selected.latitude, selected.longitude, selected.name, manual = true)
            }
        }
    }

    /**
     * The query counts as Chinese when any character lies in the CJK Unified Ideographs block. For
     * such queries, local Geocoder results go in first, so they win over repository entries at
     * equal coordinates because putIfAbsent keeps the first entry. For other queries, the Geocoder
     * is only a fallback when the repository returned nothing or failed, since getOrDefault turns
     * a failure into an empty list.
     */
    private suspend fun findLocations(query: String): List<WeatherLocationOption> {
        val normalizedQuery = query.trim()
        val chineseQuery = normalizedQuery.any { it.code in 0x4E00..0x9FFF }
        val merged = linkedMapOf<String, WeatherLocationOption>()

        if (chineseQuery) {
            localGeocoderResults(normalizedQuery).forEach { item ->
                merged.putIfAbsent(locationKey(item.latitude, item.longitude), item)
            }
        }

        repository.searchLocations(this, normalizedQuery).getOrDefault(emptyList()).forEach { item ->
            merged.putIfAbsent(locationKey(item.latitude, item.longitude), item)
        }

        if (!chineseQuery && merged.isEmpty()) {
            localGeocoderResults(normalizedQuery).forEach { item ->
                merged.putIfAbsent(locationKey(item.latitude, item.longitude), item)
            }
        }

        // Sorted by score, highest first, and then by shorter name. sortedWith is stable, so full
        // ties keep insertion order. Example: for query "paris", "Paris / France" scores 500 and
        // "Parisot / France" scores 350.
        return merged.values
            .sortedWith(
                compareByDescending<WeatherLocationOption> { item ->
                    scoreLocation(item, normalizedQuery, chineseQuery)
                }.thenBy { item ->
                    item.name.length
                }
            )
            .toList()
    }

    /**
     * Uses a Simplified Chinese Geocoder for ideographic queries and the app locale otherwise, and
     * asks for at most 8 addresses. Any exception, such as no backend or a network error, gives an
     * empty list.
     */
    private fun localGeocoderResults(query: String): List<WeatherLocationOption> {
        return try {
            @Suppress("DEPRECATION")
            Geocoder(this, if (query.any { it.code in 0x4E00..0x9FFF }) Locale.SIMPLIFIED_CHINESE else LocaleManager.currentLocale(this))
                .getFromLocationName(query, 8)
                .orEmpty()
                .map { address ->
                    WeatherLocationOption(
                        name = formatChinaFriendlyName(
                            locality = address.locality,
                            subAdminArea = address.subAdminArea,
                            adminArea = address.adminArea,
                            countryName = address.countryName,
                            fallback = query
                        ),
                        latitude = address.latitude,
                        longitude = address.longitude
                    )
                }
        } catch (_: Throwable) {
            emptyList()
        }
    }

    /**
     * Only the first matching tier counts: an exact primary name gives 500, a name prefix 350, a
     * substring 180. The Chinese bonuses then add up. Example: query "北京" and name "北京市 / 中国" give
     * 350 + 120 + 60 = 530.
     */
    private fun scoreLocation(option: WeatherLocationOption, query: String, chineseQuery: Boolean): Int {
        val normalizedQuery = query.lowercase()
        val normalizedName = option.name.lowercase()
        var score = 0

        // The primary name is the text before the first separator, or the whole name when there is
        // no separator.
        val primaryName = normalizedName.substringBefore(locationSeparator())
        score += when {
            primaryName == normalizedQuery -> 500
            normalizedName.startsWith(normalizedQuery) -> 350
            normalizedName.contains(normalizedQuery) -> 180
            else -> 0
        }

        if (chineseQuery && (option.name.contains("中国") || option.name.contains("China"))) {
            score += 120
        }
        if (chineseQuery && option.name.contains("市")) {
            score += 60
        }
        if (chineseQuery && option.name.contains("省")) {
            score += 30
        }

        return score
    }

    /**
     * Builds "primary / admin area / country" and skips blanks and repeats. The primary is the
     * locality, else the subAdminArea when it differs from the adminArea. Example: locality null,
     * subAdminArea "A", adminArea "B", country "C" gives "A / B / C". When every part is empty,
     * the raw query is used.
     */
    private fun formatChinaFriendlyName(
        locality: String?,
        subAdminArea: String?,
        adminArea: String?,
        countryName: String?,
        fallback: String
    ): String {
        val primaryName = locality?.takeIf { it.isNotBlank() }
            ?: subAdminArea?.takeIf { it.isNotBlank() && it != adminArea }

        val parts = mutableListOf<String>()
        if (!primaryName.isNullOrBlank()) {
            parts += primaryName
        }
        if (!adminArea.isNullOrBlank() && adminArea != primaryName) {
            parts += adminArea
        }
        if (!countryName.isNullOrBlank() && countryName != primaryName && countryName != adminArea) {
            parts += countryName
        }

        return parts.distinct().joinToString(locationSeparator()).ifBlank { fallback }
    }

    /**
     * The key uses the exact Double text, so only identical coordinates count as duplicates.
     */
    private fun locationKey(latitude: Double, longitude: Double): String {
        return "$latitude,$longitude"
    }

    private fun locationSeparator(): String {
        return " / "
    }

    @Suppress("DEPRECATION")
    private fun switchToCurrentLocation() {
        // Either permission allows a location request. When both are missing, the launcher asks
        // for both and its callback re-enters this method.
        val fineGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val coarseGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        if (!fineGranted && !coarseGranted) {
            locationPermissionLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
            return
        }

        val locationManager = getSystemService(LocationManager::class.java)
        // GPS needs fine permission, while the network provider is used with either permission.
        // Example: with only coarse permission granted, GPS is skipped even if it is enabled.
        val provider = when {
            fineGranted && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
            else -> null
        }
        if (provider == null) {
            Toast.makeText(this, R.string.weather_detail_location_service_disabled, Toast.LENGTH_SHORT).show()
            return
        }

        // Asks for a single fix, and the callback runs on the main thread. A null location means
        // no fix could be obtained.
        LocationManagerCompat.getCurrentLocation(
            locationManager,
            provider,
            CancellationSignal(),
            ContextCompat.getMainExecutor(this)
        ) { location ->
            if (location == null) {
                Toast.makeText(this, R.string.weather_detail_location_failed, Toast.LENGTH_SHORT).show()
                return@getCurrentLocation
            }

            lifecycleScope.launch {
                // The fallback label is read on the main thread before switching to IO, and it is
                // used when there is no address, no usable address field, or an exception.
                val currentLocationLabel = getString(R.string.weather_location_current)
                val name = withContext(Dispatchers.IO) {
                    try {
                        Geocoder(this@WeatherDetailActivity, LocaleManager.currentLocale(this@WeatherDetailActivity))
                            .getFromLocation(location.latitude, location.longitude, 1)
                            ?.firstOrNull()
                            ?.let { address -> address.locality ?: address.subAdminArea ?: address.adminArea }
                            ?: currentLocationLabel
                    } catch (_: Throwable) {
                        currentLocationLabel
                    }
                }
                // A location from the device is saved with manual = false.
                loadWeather(location.latitude, location.longitude, name, false)
            }
        }
    }

    /**
     * Shows a placeholder with the new name at once. On failure, only a toast appears, so the
     * placeholder stays on screen.
     */
    private fun loadWeather(latitude: Double, longitude: Double, name: String, manual: Boolean) {
        render(WeatherStore.placeholder(this, name))
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                repository.loadWeather(this@WeatherDetailActivity, latitude, longitude, name)
            }
            result.onSuccess { data ->
                WeatherLocationStore.save(this@WeatherDetailActivity, data.locationName, latitude, longitude, manual)
                WeatherStore.save(this@WeatherDetailActivity, data)
                render(data)
                // RESULT_OK is set only after a successful load, so the caller can tell whether
                // weather changed.
                setResult(RESULT_OK)
            }.onFailure {
                Toast.makeText(this@WeatherDetailActivity, R.string.weather_detail_load_failed_retry, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
