/*
 * Resolves a place name for the location on the IO dispatcher, then loads weather for its
 * coordinates, passing the force flag through.
 */
package com.example.a5s.ui.xml

import android.location.Location
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun refreshWeather(
    activity: DeviceListActivity,
    loc: Location,
    force: Boolean,
) {
    val locationName = withContext(Dispatchers.IO) { resolveWeatherLocationName(activity, loc) }
    activity.loadWeatherFor(loc.latitude, loc.longitude, locationName, false, force)
}
