/*
 * Supplies the add-device guide cards and works out a known model name and image from a device's
 * product key, product name and device name. resolveModelName uppercases all three inputs and
 * scans them for model tokens through resolveKnownModel and hasModelToken. If no token is found,
 * it falls back to the first non-blank raw input. imageResForModel maps a resolved model to its
 * drawable. Image lookup from the raw fields is delegated to DeviceProductImageMapper.
 */
package com.example.a5s.ui.xml

import com.example.a5s.R

object BleAddDeviceCatalog {
    private val defaultGuideCards: List<BleGuideCardItem> = listOf(
        guideCard("E300LFP", R.drawable.device_e300lfp, R.string.ble_add_device_guide_message_ac_dc),
        guideCard("E500LFP", R.drawable.device_e500lfp, R.string.ble_add_device_guide_message_ac_dc),
        guideCard("E1000LFP", R.drawable.device_e1000lfp, R.string.ble_add_device_guide_message_ac_dc),
        guideCard("E1500LFP", R.drawable.device_e1500lfp, R.string.ble_add_device_guide_message_ac_dc),
        guideCard("E2400LFP", R.drawable.device_e2400lfp, R.string.ble_add_device_guide_message_ac_dc),
        guideCard("E3600LFP", R.drawable.device_e3600lfp, R.string.ble_add_device_guide_message_menu_reset),
        guideCard("E3800LFP", R.drawable.device_e3800lfp, R.string.ble_add_device_guide_message_menu_reset),
        guideCard("F5000LFP", R.drawable.device_f5000lfp, R.string.ble_add_device_guide_message_menu_reset),
        guideCard("F1000LFP", R.drawable.device_f1000lfp, R.string.ble_add_device_guide_message_power_hold),
        guideCard("F2000LFP", R.drawable.device_f2000lfp, R.string.ble_add_device_guide_message_power_hold),
        guideCard("F3000LFP", R.drawable.device_f3000lfp, R.string.ble_add_device_guide_message_power_hold),
        guideCard("WB12200", R.drawable.device_wb12200, R.string.ble_add_device_guide_message_fallback)
    )

    /**
     * Returns the same list instance on every call.
     */
    fun guideCards(): List<BleGuideCardItem> = defaultGuideCards

    fun resolveModelName(
        productKey: String?,
        productName: String?,
        deviceName: String?,
        fallback: String = "Unknown model"
    ): String {
        // Nulls become empty strings, and the fields are joined with spaces so that a token cannot
        // run across two fields. Example: (productKey "pk", productName null, deviceName
        // "e500lfp-ab12") gives " E500LFP-AB12 PK". The '-' counts as a boundary, so the result is
        // "E500LFP".
        val merged = listOf(productName ?: "", deviceName ?: "", productKey ?: "")
            .joinToString(" ")
            .uppercase()
        resolveKnownModel(merged)?.let { return it }
        // The fallback returns the caller's original text, not the uppercased form. It tries
        // productName first, then deviceName, then productKey.
        return productName?.takeIf { it.isNotBlank() }
            ?: deviceName?.takeIf { it.isNotBlank() }
            ?: productKey?.takeIf { it.isNotBlank() }
            ?: fallback
    }

    fun resolveImageRes(productKey: String?, productName: String?, deviceName: String?): Int {
        // deviceName is passed before productName here, the reverse of this method's own parameter
        // order.
        return DeviceProductImageMapper.imageRes(productKey, deviceName, productName)
    }

    fun imageResForModel(model: String?): Int {
        // Trimming and uppercasing make " e300lfp " match. Null or unknown models, FD300LFP
        // included, get the generic station icon.
        return when (model?.trim()?.uppercase()) {
            "E300LFP" -> R.drawable.device_e300lfp
            "E500LFP" -> R.drawable.device_e500lfp
            "E1000LFP" -> R.drawable.device_e1000lfp
            "E1500LFP" -> R.drawable.device_e1500lfp
            "E2400LFP" -> R.drawable.device_e2400lfp
            "E3600LFP" -> R.drawable.device_e3600lfp
            "E3800LFP" -> R.drawable.device_e3800lfp
            "F5000LFP" -> R.drawable.device_f5000lfp
            "F1000LFP" -> R.drawable.device_f1000lfp
            "F2000LFP" -> R.drawable.device_f2000lfp
            "F3000LFP" -> R.drawable.device_f3000lfp
            "WB12200" -> R.drawable.device_wb12200
            else -> R.drawable.ic_device_station
        }
    }

    private fun guideCard(
        model: String,
        imageRes: Int,
        guideMessageResId: Int
    ): BleGuideCardItem = BleGuideCardItem(
        model = model,
        imageRes = imageRes,
        guideMessageResId = guideMessageResId
    )

    private fun resolveKnownModel(mergedText: String): String? {
        // The checks run top to bottom and the first hit wins. When the text holds several model
        // tokens, the model listed earliest is returned.
        if (hasModelToken(mergedText, "E300LFP", "E300")) return "E300LFP"
        if (hasModelToken(mergedText, "E500LFP", "E500")) return "E500LFP"
        if (hasModelToken(mergedText, "E1000LFP", "E1000")) return "E1000LFP"
        if (hasModelToken(mergedText, "E1500LFP", "E1500", "1500")) return "E1500LFP"
        if (hasModelToken(mergedText, "E2400LFP", "E2400", "2400")) return "E2400LFP"
        if (hasModelToken(mergedText, "E3600LFP", "E3600", "3600")) return "E3600LFP"
        if (hasModelToken(mergedText, "E3800LFP", "E3800", "3800")) return "E3800LFP"
        if (hasModelToken(mergedText, "F1000LFP", "F1000")) return "F1000LFP"
        if (hasModelToken(mergedText, "F2000LFP", "F2000", "2000")) return "F2000LFP"
        if (hasModelToken(mergedText, "F3000LFP", "F3000", "3000")) return "F3000LFP"
        if (hasModelToken(mergedText, "F5000LFP", "F5000", "5000")) return "F5000LFP"
        // FD300LFP can be resolved here, but it has no guide card and no dedicated image.
        if (hasModelToken(mergedText, "WB12200", "W12200B", "12200")) return "WB12200"
        if (hasModelToken(mergedText, "FD300LFP", "FD300")) return "FD300LFP"
        return null
    }

    private fun hasModelToken(mergedText: String, vararg tokens: String): Boolean {
        // A token must be bounded by the start or end of the text or by a character that is not
        // A–Z or 0–9. So "1500" matches in "E 1500" but not in "E1500LFP" or "15000". A new Regex
        // is built for each token on each call.
        return tokens.any { token ->
            Regex("(^|[^A-Z0-9])${Regex.escape(token)}([^A-Z0-9]|$)").containsMatchIn(mergedText)
        }
    }
}
