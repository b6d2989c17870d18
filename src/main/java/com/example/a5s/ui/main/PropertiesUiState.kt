/*
 * Holds the keys, device name and property list; status and last-received text default to
 * MAIN_UI_PLACEHOLDER.
 */
package com.example.a5s.ui.main

data class PropertiesUiState(
    val productKey: String,
    val deviceKey: String,
    val deviceName: String,
    val connectionStatusText: String = MAIN_UI_PLACEHOLDER,
    val lastReceivedText: String = MAIN_UI_PLACEHOLDER,
    val properties: List<PropertyItem>
)
