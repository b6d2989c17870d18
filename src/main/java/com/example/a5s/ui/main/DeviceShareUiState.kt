/*
 * Immutable snapshot of a device-sharing screen: only title and deviceName must be given, and
 * every other field defaults to empty, false or null.
 */
package com.example.a5s.ui.main

data class DeviceShareUiState(
    val title: String,
    val deviceName: String,
    val shareCode: String = "",
    val generatedAtText: String = "",
    val acceptingDurationText: String = "",
    val sharingDurationText: String = "",
    val users: List<DeviceShareUserUiState> = emptyList(),
    val isGenerating: Boolean = false,
    val isRefreshing: Boolean = false,
    val revokingShareCode: String? = null,
    val supportMessage: String? = null,
)
