/*
 * Holds a screen title and its ordered device info sections.
 */
package com.example.a5s.ui.main

data class DeviceInfoUiState(
    val title: String,
    val sections: List<DeviceInfoSection>
)
