/*
 * Picks a device drawable in three stages: exact product-key lookup, then the catalog's model-name
 * mapping, then a keyword fallback when the catalog yields only the generic station icon.
 */
package com.example.a5s.ui.xml

import com.example.a5s.R
import com.example.a5s.iot.model.Device

object DeviceProductImageMapper {
    private val productKeyDrawableMap = mapOf(
        "p11uJn" to R.drawable.device_e3800lfp,
        "p11vwW" to R.drawable.device_f5000lfp,
    )

    fun imageRes(device: Device): Int =
        imageRes(device.productKey, device.name, device.model)

    fun imageRes(productKey: String?, primaryText: String?, secondaryText: String? = null): Int {
        // Trimming lets a padded key still hit the map; null becomes empty and misses.
        val normalizedProductKey = productKey?.trim().orEmpty()
        productKeyDrawableMap[normalizedProductKey]?.let { return it }

        val imageRes = BleAddDeviceCatalog.imageResForModel(
            BleAddDeviceCatalog.resolveModelName(normalizedProductKey, secondaryText, primaryText),
        )
        // The station icon counts as no match, so the keyword check can still choose the battery
        // box.
        if (imageRes != R.drawable.ic_device_station) {
            return imageRes
        }

        // Fall back to keyword matching on the combined texts
        val photoOnlyMatcher = listOf(primaryText.orEmpty(), secondaryText.orEmpty(), normalizedProductKey)
            .joinToString(separator = " ")
            .uppercase()
        return when {
            // "Portable Power" uppercases to contain POWER and gets the station icon; text without
            // any of the three words gets the battery box.
            photoOnlyMatcher.contains("POWER") ||
                photoOnlyMatcher.contains("STATION") ||
                photoOnlyMatcher.contains("LFP") -> R.drawable.ic_device_station
            else -> R.drawable.ic_device_battery_box
        }
    }
}
