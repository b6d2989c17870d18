package com.example.a5s.ui.xml

data class WifiNetworkInfo(
    val ssid: String,
    val password: String,
    val frequencyMhz: Int?,
) {
    /**
     * Null frequency means the band is unknown, so both flags are false.
     */
    val is24Ghz: Boolean
        get() = frequencyMhz != null && frequencyMhz in 2400..2500

    val is5Ghz: Boolean
        get() = frequencyMhz != null && frequencyMhz in 4900..5900
}
