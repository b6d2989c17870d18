/*
 * Holds a phone Wi-Fi check result: SSID status, band and frequency.
 */
package com.example.a5s.ui.xml

data class PhoneWifiDiagnosticState(
    val ssidPresent: Boolean,
    val ssidMatchesTarget: Boolean,
    val band: String,
    val frequencyMhz: Int?
)
