package com.example.a5s.ui.xml

/**
 * Holds one network name and its password.
 */
internal data class WifiCredential(
    val ssid: String,
    val password: String
)
