/*
 * Looks up the location name for a Location's latitude and longitude.
 */
package com.example.a5s.ui.xml

import android.location.Location

internal fun resolveWeatherLocationName(activity: DeviceListActivity, loc: Location): String =
    activity.resolveLocationName(loc.latitude, loc.longitude)
