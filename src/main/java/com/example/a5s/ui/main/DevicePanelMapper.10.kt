package com.example.a5s.ui.main

import android.content.Context
import com.example.a5s.R
import com.example.a5s.iot.model.PreferredTransport
import com.example.a5s.quec.CachedTsl
import java.util.Locale

private val FD300_SETTINGS_SECTION_MAP: Map<String, SettingsSectionBucket> = linkedMapOf(
    "uf" to SettingsSectionBucket.General,
    "ukf" to SettingsSectionBucket.General,
    "hwdog_time" to SettingsSectionBucket.General,
    "se" to SettingsSectionBucket.General,
    "demo" to SettingsSectionBucket.General,
    "selt" to SettingsSectionBucket.General,
    "lpks" to SettingsSectionBucket.Input,
    "puac" to SettingsSectionBucket.Input,
    "pdat" to SettingsSectionBucket.Input,
    "pdms" to SettingsSectionBucket.Input,
    "iigt" to SettingsSectionBucket.Input,
    "gl" to SettingsSectionBucket.Input,
    "ies" to SettingsSectionBucket.Input,
    "ww" to SettingsSectionBucket.Input,
    "lpko" to SettingsSectionBucket.Output,
    "lpkov" to SettingsSectionBucket.Output,
    "kua" to SettingsSectionBucket.Output,
    "pdmm" to SettingsSectionBucket.Output,
    "pdss" to SettingsSectionBucket.Output,
    "pdmo" to SettingsSectionBucket.Output,
    "lpds" to SettingsSectionBucket.Output,
    "lpd" to SettingsSectionBucket.Output,
    "l" to SettingsSectionBucket.Output,
    "ac" to SettingsSectionBucket.Output,
    "fkcaie" to SettingsSectionBucket.Output,
    "out" to SettingsSectionBucket.Output,
    "gst" to SettingsSectionBucket.Standby,
    "iee" to SettingsSectionBucket.Standby,
    "fkc" to SettingsSectionBucket.Standby,
    "veto" to SettingsSectionBucket.Standby,
    "idl" to SettingsSectionBucket.Standby,
    "pr" to SettingsSectionBucket.Other,
    "rush" to SettingsSectionBucket.Other,
    "ahl" to SettingsSectionBucket.Other,
    "idea" to SettingsSectionBucket.Other
)

private val IOS_GENERAL_SETTING_CODES: Set<String> = setOf(
    "blt",
    "cpn",
    "dmst",
    "lfrh",
    "lmbr",
    "mdsbr",
    "sushuv",
    "tmpr",
    "usdch",
    "usmt",
    "usut",
    "usbl",
    "usht"
)

private val IOS_INPUT_SETTING_CODES: Set<String> = setOf(
    "arrdaiaos",
    "drai15mios",
    "drai30mios",
    "drai45mios",
    "drai60mios",
    "drai75mios",
    "drai90mios",
    "drai105mios",
    "drai120mios",
    "draui",
    "iaosec",
    "iaosuc",
    "miosu",
    "oiep",
    "rsaos",
    "siiom"
)

private val IOS_OUTPUT_SETTING_CODES: Set<String> = setOf(
    "blupd_out",
    "bteb",
    "bvrcs",
    "cprc_out",
    "crcsq",
    "crsl",
    "drao",
    "irsu",
    "iuou",
    "lbmr",
    "mbs_out",
    "msfdd",
    "nrdps",
    "nspr",
    "o300me",
    "o3bm",
    "o3owa",
    "o3owar",
    "o9fo",
    "o9uavo",
    "obm",
    "obu",
    "ocss",
    "off45mout",
    "off75mouts",
    "on35mout",
    "on75mouts",
    "opsu",
    "orl",
    "orsu",
    "osfdnd",
    "out",
    "outup",
)

private val IOS_STANDBY_SETTING_CODES: Set<String> = setOf(
    "bapd",
    "crho",
    "cso",
    "dusf",
    "frlupd",
    "hcuta",
    "hfs",
    "hfut",
    "hfuts",
    "ht",
    "iesl",
    "iiiot",
    "iiit",
    "inut",
    "isld",
    "itut",
    "olbr",
    "orms",
    "osfd",
    "rhi",
    "rhirc",
    "rwi",
    "rwic",
    "sbbr",
    "sbfd",
    "sbot",
    "ssh",
    "suhsd",
    "ussd",
    "utrw"
)

private val IOS_OTHER_SETTING_CODES: Set<String> = setOf(
    "all",
    "esshss",
    "plts"
)

private val IOS_LABORATORY_SETTING_CODES: Set<String> = setOf(
    "autp",
    "bes",
    "cse",
    "dcs",
    "dlols",
    "doomfs",
    "doors",
    "hdmis",
    "mppts",
    "nset",
    "rsht",
    "smshs",
    "soc",
    "supr",
    "vols",
    "wired",
    "wres",
    "wwds"
)

private val GENERAL_SETTINGS_KEYWORDS: List<String> = listOf("蓝牙", "tmpr", "cpn", "dmst", "blt", "usdch", "sushuv")

private val INPUT_SETTINGS_KEYWORDS: List<String> = listOf("输入", "进线", "市电", "input", "ac-in", "dc-in", "pv", "太阳能", "适配器", "概览")

private val OUTPUT_SETTINGS_KEYWORDS: List<String> = listOf("输出", "出线", "usb-c", "12v", "ac-out", "dc-out", "转换器", "out")

private val STANDBY_SETTINGS_KEYWORDS: List<String> = listOf("熄屏", "锁屏", "密码", "休眠", "待机", "standby", "sleep", "ssh", "suhsd", "bapd", "sbbr", "sbfd", "sbot", "inut", "olbr", "osfd", "veto", "idl", "crho", "cso", "dusf", "frlupd", "hcuta", "hfs", "hfut", "hfuts", "ht", "iesl", "iiiot", "iiit", "isld", "itut", "orms", "rhi", "rhirc", "rwi", "rwic", "utrw", "hiddenssid", "hiddenssids", "iesls", "recesh", "s1220")

private val LABORATORY_SETTINGS_KEYWORDS: List<String> = listOf("实验室", "实验", "laboratory", "autp", "bes", "bevo", "cse", "dcs", "desh")

private val productSpecificOptionOverrideCodes: Set<String> = setOf("blu", "fcbm", "ohr", "rmovrur", "soc", "wkt")

private val H8_PHYSICAL_MODEL_OPTION_LABEL_CODES: Set<String> = setOf(
    "drais",
    "drai",
    "ies",
    "ieslcd",
    "iesr",
    "iesset",
    "iesrr",
    "iir",
    "lum",
    "smst",
)

private val excelSettingOrdersByProductKey: Map<String, List<ExcelSettingOrder>> =
    loadExcelSettingOrdersByProductKey()

// Splits a '|'-separated keyword resource into trimmed, lower-cased, non-empty tokens.
private fun keywordTokens(context: Context, resId: Int): List<String> {
    return context.getString(resId)
        .split('|')
        .map { it.trim().lowercase() }
        .filter { it.isNotEmpty() }
}

private fun containsAnyKeyword(target: String, keywords: List<String>): Boolean {
    return keywords.any { target.contains(it) }
}

private fun resolveSettingsPlacement(productKey: String, item: SettingsItem): ExcelSettingOrder? {
    // The trimmed raw code is kept for the result. The normalized identity is used only for
    // matching, so the returned code may differ in case and punctuation from the key that matched.
    val code = item.code.orEmpty().trim()
    val identity = normalizeSettingIdentity(code)
    if (identity.isBlank()) {
        return null
    }
    // FD300 LFP products use only the fixed FD300 map and the laboratory check. The code lists and
    // suffix rules below are never applied to them, so an unmapped code returns null.
    if (usesFd300LfpTemplate(productKey)) {
        val order = fd300LfpSettingsPlacement(item)
        if (order != null) {
            return order
        }
        // Laboratory codes outside the FD300 map still get a section, at the shared 10000 order.
        if (isIosLaboratorySettingCode(identity)) {
            return ExcelSettingOrder(code, SettingsSectionBucket.Laboratory, 10000)
        }
        return null
    }
    if (isIosLaboratorySettingCode(identity)) {
        return ExcelSettingOrder(code, SettingsSectionBucket.Laboratory, 10000)
    }
    // Known code lists first, then the code suffix decides the section.
    val bucket = when {
        identity in IOS_STANDBY_SETTING_CODES -> SettingsSectionBucket.Standby
        identity in IOS_INPUT_SETTING_CODES -> SettingsSectionBucket.Input
        identity in IOS_OUTPUT_SETTING_CODES -> SettingsSectionBucket.Output
        identity in IOS_GENERAL_SETTING_CODES -> SettingsSectionBucket.General
        identity in IOS_OTHER_SETTING_CODES -> SettingsSectionBucket.Other
        // Checked only after every explicit code set misses, so a listed code keeps its section
        // even when its suffix points elsewhere. The suffixes are tested in this order, so a code
        // ending in "ios" is Input, not Standby or Other.
        identity.endsWith("us") -> SettingsSectionBucket.General
        identity.endsWith("iaos") || identity.endsWith("ios") || identity.endsWith("io") -> SettingsSectionBucket.Input
        identity.endsWith("st") -> SettingsSectionBucket.Standby
        identity.endsWith("as") -> SettingsSectionBucket.Other
        identity.endsWith("out") -> SettingsSectionBucket.Output
        else -> return null
    }
    return ExcelSettingOrder(code, bucket, 10000)
}

private fun fd300LfpSettingsPlacement(item: SettingsItem): ExcelSettingOrder? {
    val identity = normalizeSettingIdentity(item.code.orEmpty())
    if (identity.isBlank()) {
        return null
    }
    val bucket = FD300_SETTINGS_SECTION_MAP[identity] ?: return null
    // Order follows the declaration order of the FD300 map.
    return ExcelSettingOrder(identity, bucket, FD300_SETTINGS_SECTION_MAP.keys.indexOf(identity) + 1000)
}

private fun isIosLaboratorySettingCode(code: String): Boolean {
    val identity = normalizeSettingIdentity(code)
    return identity.endsWith("lab") || identity in IOS_LABORATORY_SETTING_CODES
}

private fun fallbackSettingsSectionBucket(item: SettingsItem): SettingsSectionBucket {
    // The label and code are joined with a space, so a keyword can match in either one. A null
    // code adds only a trailing space.
    val haystack = "${item.label.lowercase()} ${item.code.orEmpty().lowercase()}"
    // The first match wins, in this order: laboratory, output, input, standby, general. Matching
    // is a plain substring test, so a short keyword like "out" or "pv" also matches inside longer
    // words. "Other" is the default when nothing matches.
    return when {
        containsAnyKeyword(haystack, LABORATORY_SETTINGS_KEYWORDS) -> SettingsSectionBucket.Laboratory
        containsAnyKeyword(haystack, OUTPUT_SETTINGS_KEYWORDS) -> SettingsSectionBucket.Output
        containsAnyKeyword(haystack, INPUT_SETTINGS_KEYWORDS) -> SettingsSectionBucket.Input
        containsAnyKeyword(haystack, STANDBY_SETTINGS_KEYWORDS) -> SettingsSectionBucket.Standby
        containsAnyKeyword(haystack, GENERAL_SETTINGS_KEYWORDS) -> SettingsSectionBucket.General
        else -> SettingsSectionBucket.Other
    }
}

private fun resolveExcelSettingOrder(productKey: String, code: String?): ExcelSettingOrder? {
    // Both sides are normalized the same way, so product keys that differ only in case or
    // separators, such as "fd-300" and "FD300", find the same list.
    val orders = excelSettingOrdersByNormalizedProductKey[normalizeProductKeyIdentity(productKey)]
    return findMatchingExcelSettingOrder(orders ?: emptyList(), code)
}

private fun resolveFallbackExcelSettingOrder(code: String?): ExcelSettingOrder? {
    // When several candidate identities match, the one with the lowest order is chosen.
    return settingCodeIdentities(code)
        .asSequence()
        .mapNotNull { fallbackExcelSettingOrdersByCode[it] }
        .minByOrNull { it.order }
}

private fun findMatchingExcelSettingOrder(orders: List<ExcelSettingOrder>, code: String?): ExcelSettingOrder? {
    val identities = settingCodeIdentities(code)
    if (identities.isEmpty()) {
        return null
    }
    // The first entry in list order whose code shares any normalized identity with the requested
    // code wins. List order, not the order field, decides ties.
    return orders.firstOrNull { order ->
        settingCodeIdentities(order.code).any { it in identities }
    }
}

private fun settingCodeIdentities(code: String?): Set<String> {
    // Blank or null input gives an empty set, and findMatchingExcelSettingOrder then returns null.
    // Candidates that normalize to blank are dropped.
    return code?.takeIf { it.isNotBlank() }?.let { value ->
        buildSet {
            add(normalizeSettingIdentity(value))
            candidateCodesFor(value).forEach { add(normalizeSettingIdentity(it)) }
        }.filter { it.isNotBlank() }.toSet()
    } ?: emptySet()
}

private fun normalizeSettingIdentity(value: String): String {
    // Keeps only ASCII letters and digits after lower-casing. "Hwdog_Time" becomes "hwdogtime", so
    // underscore keys such as "hwdog_time" in the FD300 map can never match a normalized identity.
    return value.trim().lowercase(Locale.ROOT).replace(Regex("[^a-z0-9]"), "")
}

private fun normalizeProductKeyIdentity(value: String): String {
    return value.trim().uppercase(Locale.ROOT).replace(Regex("[^A-Z0-9]"), "")
}

/**
 * This is a getter, so the whole map is rebuilt on every access.
 */
private val excelSettingOrdersByNormalizedProductKey: Map<String, List<ExcelSettingOrder>>
    get() = excelSettingOrdersByProductKey.mapKeys { normalizeProductKeyIdentity(it.key) }

// For each normalized code, the entry with the lowest order across all products.
private val fallbackExcelSettingOrdersByCode: Map<String, ExcelSettingOrder>
    get() = excelSettingOrdersByProductKey.values
        .flatten()
        .groupBy { normalizeSettingIdentity(it.code) }
        .mapValues { (_, orders) -> orders.minByOrNull { it.order } ?: orders.first() }

private fun shouldBypassGlobalOptionTranslations(code: String): Boolean {
    return normalizeSettingIdentity(code) in productSpecificOptionOverrideCodes
}

fun shouldUsePhysicalModelOptionLabels(
    productKey: String?,
    productName: String? = null,
    deviceName: String? = null,
    code: String
): Boolean {
    val identity = normalizeSettingIdentity(code)
    // Product-specific override codes always use physical-model labels, whatever the product. The
    // H8 label codes apply only when the H8 template is in use.
    if (identity in productSpecificOptionOverrideCodes) {
        return true
    }
    return usesH8Template(productKey, productName, deviceName) && identity in H8_PHYSICAL_MODEL_OPTION_LABEL_CODES
}

private fun preferredTransportDisplay(context: Context, preferredTransport: PreferredTransport): String {
    return when (preferredTransport) {
        PreferredTransport.AUTO -> context.getString(R.string.device_settings_transport_auto)
        PreferredTransport.BLE -> context.getString(R.string.device_settings_transport_ble)
        PreferredTransport.WIFI -> context.getString(R.string.device_settings_transport_wifi)
    }
}

fun buildDeviceInfoState(
    context: Context,
    deviceName: String,
    productKey: String,
    deviceKey: String,
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    connectionStatusText: String = "",
    lastReceivedMillis: Long? = null
): DeviceInfoUiState {
    // Every blank or missing value in the basic section is shown as this placeholder. The
    // remaining-time text is taken as-is from the dashboard state.
    val fallback = placeholder(context)
    val dashboardState = buildDashboardState(context, deviceName, params, cachedTsl)
    return DeviceInfoUiState(
        context.getString(R.string.device_info_title),
        listOf(
            DeviceInfoSection(
                context.getString(R.string.device_info_basic),
                listOf(
                    DeviceInfoItem(context.getString(R.string.device_settings_device_name), deviceName.ifBlank { fallback }),
                    DeviceInfoItem(context.getString(R.string.device_info_product_key), productKey.ifBlank { fallback }),
                    DeviceInfoItem(context.getString(R.string.device_info_device_key), deviceKey.ifBlank { fallback }),
                    DeviceInfoItem(context.getString(R.string.device_info_connection), connectionStatusText.ifBlank { fallback }),
                    DeviceInfoItem(
                        context.getString(R.string.device_info_last_received),
                        lastReceivedMillis?.let { formatMillis(it) } ?: fallback
                    ),
                    DeviceInfoItem(
                        context.getString(R.string.dashboard_row_battery),
                        resolvePrimaryBatteryPercent(params)?.let { context.getString(R.string.common_percent_value, it) } ?: fallback
                    ),
                    DeviceInfoItem(context.getString(R.string.device_info_remain_time), dashboardState.remainTimeText)
                )
            )
        )
    )
}

private fun isBatteryCharging(
    params: Map<String, Any?>,
    pvInput: Double?,
    acInput: Double?
): Boolean {
    // The nested output value is preferred, and the flat key is read only when the nested one is
    // missing.
    val dcOutputPower = findNestedNumber(params, "dc_data_output_hm", "dc_output_power")
        ?: findNumber(params, "dc_output_power")
    val acOutputPower = findNestedNumber(params, "ac_data_output_hm", "ac_output_power")
        ?: findNumber(params, "ac_output_power")
    val totalInput = (pvInput ?: 0.0) + (acInput ?: 0.0)
    val totalOutput = (dcOutputPower ?: 0.0) + (acOutputPower ?: 0.0)
    val hasRemainingChargingTime = findNumber(params, "remain_charging_time") != null
    // A missing input or output counts as 0. Input must exceed output by more than 1.0 in the
    // params' power unit, and a remaining-charging-time value must be present. For example, 50 + 0
    // in against 48.5 out gives 50 > 49.5, which is charging only if remain_charging_time exists.
    return totalInput > totalOutput + 1.0 && hasRemainingChargingTime
}
