/*
 * Display mode with its stored string; unknown or null stored values fall back to LIST.
 */
package com.example.a5s.ui.xml

enum class DeviceDisplayMode(val storageValue: String) {
    CARD("card"),
    LIST("list");

    companion object {
        fun fromStorage(value: String?): DeviceDisplayMode =
            entries.firstOrNull { it.storageValue == value } ?: LIST
    }
}
