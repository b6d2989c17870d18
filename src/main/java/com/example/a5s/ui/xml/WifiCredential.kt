/*
 * Holds a Wi-Fi network name and its password as a value pair.
 */
package com.example.a5s.ui.xml

data class WifiCredential(
    val ssid: String,
    val password: String
)
