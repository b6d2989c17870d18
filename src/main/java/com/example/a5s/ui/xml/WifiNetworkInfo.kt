/*
 * Holds a network's SSID, saved password and frequency; both band tests return false when the
 * frequency is unknown.
 */
package com.example.a5s.ui.xml

data class WifiNetworkInfo(
    val ssid: String = "",
    val password: String = "",
    val frequencyMhz: Int? = null,
) {
    fun is24Ghz(): Boolean =
        frequencyMhz != null && frequencyMhz in 2400..2500

    fun is5Ghz(): Boolean =
        frequencyMhz != null && frequencyMhz in 4900..5900
}
