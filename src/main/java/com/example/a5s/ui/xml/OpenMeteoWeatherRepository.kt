/*
 * Fetches current weather and air quality for one coordinate pair from two Open-Meteo endpoints
 * and merges them into a single WeatherCardData, and it also searches place names through the
 * geocoding endpoint. Both public calls are wrapped in runCatching, so network, HTTP-status and
 * parsing failures come back as a failed Result rather than being thrown. Every request is built
 * on an address from baseUrl and sent through request, which runs blocking OkHttp calls on the IO
 * dispatcher. Location search queries once per preferred language, merges the hits by coordinates,
 * then ranks them with matchScore.
 */
package com.example.a5s.ui.xml

import android.content.Context
import com.example.a5s.R
import com.example.a5s.ui.base.LocaleManager
import com.google.gson.Gson
import kotlin.comparisons.thenBy
import kotlin.io.use
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.Locale
import java.util.concurrent.TimeUnit

class OpenMeteoWeatherRepository {

    /**
     * One client is reused for every call so OkHttp can pool connections; each call gives up after
     * 10 seconds to connect or 10 seconds to read.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()

    private val gson = Gson()

    /** The Open-Meteo address from its string resource, on the host that a5s.weather.url (a system property) sets. */
    private fun baseUrl(context: Context, resId: Int): String {
        val url = context.getString(resId)
        val host = System.getProperty("a5s.weather.url") ?: return url
        return host.trimEnd('/') + url.toHttpUrl().encodedPath
    }

    /**
     * The weather request runs before the air request, one after the other; if either fails or
     * lacks its current block, the whole Result fails and no partial card is built.
     */
    suspend fun loadWeather(
        context: Context,
        latitude: Double,
        longitude: Double,
        fallbackName: String,
    ): Result<WeatherCardData> = runCatching {
        val weatherUrl = baseUrl(context, R.string.weather_open_meteo_forecast_base_url)
            .toHttpUrl()
            .newBuilder()
            .addQueryParameter("latitude", latitude.toString())
            .addQueryParameter("longitude", longitude.toString())
            .addQueryParameter(
                "current",
                context.getString(R.string.weather_open_meteo_forecast_current_fields),
            )
            .addQueryParameter("timezone", "auto")
            .addQueryParameter("wind_speed_unit", "ms")
            .build()
            .toString()

        val airUrl = baseUrl(context, R.string.weather_open_meteo_air_quality_base_url)
            .toHttpUrl()
            .newBuilder()
            .addQueryParameter("latitude", latitude.toString())
            .addQueryParameter("longitude", longitude.toString())
            .addQueryParameter(
                "current",
                context.getString(R.string.weather_open_meteo_air_quality_fields),
            )
            .build()
            .toString()

        val weatherResponse = gson.fromJson(request(context, weatherUrl), WeatherResponse::class.java)
        val airResponse = gson.fromJson(request(context, airUrl), AirResponse::class.java)

        val currentWeather = weatherResponse.current
            ?: throw IllegalStateException(context.getString(R.string.weather_missing_weather_payload))
        val currentAir = airResponse.current
            ?: throw IllegalStateException(context.getString(R.string.weather_missing_air_quality_payload))

        // locationName is simply fallbackName, since neither response supplies a place.
        // Temperature and UV are rounded with roundToInt (21.5 becomes 22), and wind speed,
        // requested in m/s, is mapped to a 0 to 12 level.
        WeatherCardData(
            locationName = fallbackName,
            weatherCode = currentWeather.weatherCode,
            temperatureC = currentWeather.temperature.roundToInt(),
            pm25 = currentAir.pm25,
            airQualityIndex = currentAir.usAqi,
            humidity = currentWeather.humidity,
            uvIndex = currentAir.uvIndex.roundToInt(),
            windLevel = windSpeedToLevel(currentWeather.windSpeed),
        )
    }

    suspend fun searchLocations(
        context: Context,
        query: String,
    ): Result<List<WeatherLocationOption>> = runCatching {
        // The trimmed query is used both in every request and in the later ranking.
        val normalizedQuery = query.trim()
        // Search with several language fallbacks and merge the results by coordinates.
        val mergedResults = linkedMapOf<String, WeatherLocationOption>()
        // Requests run one language at a time, and an error in any language fails the whole
        // search, even when earlier languages already returned results.
        preferredSearchLanguages(context).forEach { language ->
            val url = baseUrl(context, R.string.weather_open_meteo_geocoding_base_url)
                .toHttpUrl()
                .newBuilder()
                .addQueryParameter("name", normalizedQuery)
                .addQueryParameter("count", "12")
                .addQueryParameter("language", language)
                .addQueryParameter("format", "json")
                .build()
                .toString()

            val response = gson.fromJson(
                request(context, url),
                GeocodingResponse::class.java,
            )

            response.results.orEmpty().forEach { item ->
                val option = WeatherLocationOption(
                    name = buildDisplayName(item),
                    latitude = item.latitude,
                    longitude = item.longitude,
                )
                // Keys are "lat,lon" strings; putIfAbsent keeps the first option seen, so a place
                // found in several languages keeps the name from the earliest language in the
                // list.
                mergedResults.putIfAbsent(
                    "${option.latitude},${option.longitude}",
                    option,
                )
            }
        }
        // sortedWith is stable, so options that tie on both score and length keep the order in
        // which they were merged.
        mergedResults.values
            // Prefer exact and prefix name matches, then shorter names.
            .sortedWith(
                compareByDescending<WeatherLocationOption> { option ->
                    matchScore(option.name, normalizedQuery)
                }.thenBy { option -> option.name.length },
            )
            .toList()
    }

    private fun preferredSearchLanguages(context: Context): List<String> {
        // Search in the configured app language first, then fall back to English and Chinese.
        val deviceLanguage = LocaleManager.currentLocale(context)
            .language
            .lowercase(Locale.ROOT)
        // For example, "fr" gives [fr, en, zh], "en" gives [en, zh] and a blank language gives
        // [en, zh].
        return buildList {
            if (deviceLanguage.isNotBlank()) {
                add(deviceLanguage)
            }
            if (deviceLanguage != "en") {
                add("en")
            }
            if (deviceLanguage != "zh") {
                add("zh")
            }
        }.distinct()
    }

    /**
     * Missing or blank parts are skipped and repeats collapse, so name "Berlin", admin1 "Berlin"
     * and country "Germany" give "Berlin / Germany".
     */
    private fun buildDisplayName(result: GeoResult): String =
        listOfNotNull(result.name, result.admin1, result.country)
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .distinct()
            .joinToString(locationSeparator())

    private fun matchScore(name: String, query: String): Int {
        val normalizedName = name.lowercase(Locale.ROOT)
        val normalizedQuery = query.lowercase(Locale.ROOT)
        val mainName = normalizedName.substringBefore(locationSeparator())
        // Cases are checked in order, so the first match sets the score. For the query "paris":
        // "Paris / France" scores 400, "Parisville / Texas" scores 300, "Foo / Paris" scores 220
        // and "Comparison" scores 150.
        return when {
            mainName == normalizedQuery -> 400
            normalizedName.startsWith(normalizedQuery) -> 300
            normalizedName.contains(" / $normalizedQuery") -> 220
            normalizedName.contains(normalizedQuery) -> 150
            else -> 0
        }
    }

    /**
     * execute() blocks, so the call is moved to Dispatchers.IO; use closes the response on every
     * path, including the throw.
     */
    private suspend fun request(context: Context, url: String): String = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url(url)
            .build()

        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                // Any non-2xx status becomes an exception whose localized message carries the
                // code, and the caller's runCatching turns it into a failed Result.
                throw IllegalStateException(
                    context.getString(R.string.weather_http_error, response.code),
                )
            }
            response.body?.string().orEmpty()
        }
    }

    private fun locationSeparator(): String = " / "

    /**
     * Each bound is an exclusive upper limit in m/s: 5.5 is not below 5.5 but is below 8.0, so it
     * gives 4. Negative speeds give 0, and 32.7 or more gives 12.
     */
    private fun windSpeedToLevel(speedMs: Double): Int = when {
        speedMs < 0.3 -> 0
        speedMs < 1.6 -> 1
        speedMs < 3.4 -> 2
        speedMs < 5.5 -> 3
        speedMs < 8.0 -> 4
        speedMs < 10.8 -> 5
        speedMs < 13.9 -> 6
        speedMs < 17.2 -> 7
        speedMs < 20.8 -> 8
        speedMs < 24.5 -> 9
        speedMs < 28.5 -> 10
        speedMs < 32.7 -> 11
        else -> 12
    }

    /**
     * Gson fills properties by matching JSON keys; results is nullable, and the caller treats null
     * as an empty list.
     */
    private data class GeocodingResponse(
        val results: List<GeoResult>?,
    )

    private data class GeoResult(
        val name: String,
        val latitude: Double,
        val longitude: Double,
        val admin1: String?,
        val country: String?,
    )

    private data class WeatherResponse(
        val current: CurrentWeather?,
    )

    /**
     * Property names copy the snake_case JSON keys literally so Gson can match them, and the
     * getters expose camelCase names to loadWeather.
     */
    private data class CurrentWeather(
        val temperature_2m: Double = 0.0,
        val relative_humidity_2m: Double = 0.0,
        val weather_code: Int = 0,
        val wind_speed_10m: Double = 0.0,
    ) {
        val temperature: Double get() = temperature_2m
        val humidity: Double get() = relative_humidity_2m
        val weatherCode: Int get() = weather_code
        val windSpeed: Double get() = wind_speed_10m
    }

    private data class AirResponse(
        val current: CurrentAir?,
    )

    /**
     * These fields follow the same rule as CurrentWeather: they copy the air-quality JSON keys so
     * Gson can bind them, and the getters rename them for loadWeather.
     */
    private data class CurrentAir(
        val pm2_5: Double = 0.0,
        val uv_index: Double = 0.0,
        val us_aqi: Double = 0.0,
    ) {
        val pm25: Double get() = pm2_5
        val uvIndex: Double get() = uv_index
        val usAqi: Double get() = us_aqi
    }
}
