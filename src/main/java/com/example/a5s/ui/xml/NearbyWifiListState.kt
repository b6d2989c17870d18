package com.example.a5s.ui.xml

/** 附近 Wi-Fi 列表状态。 */
data class NearbyWifiListState(
    val loading: Boolean = false,
    val ssids: List<String> = emptyList(),
    val errorMessage: String? = null,
)
