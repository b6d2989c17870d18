/*
 * Immutable row data for one share entry, with every field required.
 */
package com.example.a5s.ui.main

data class DeviceShareUserUiState(
    val shareCode: String,
    val displayName: String,
    val subtitle: String,
    val statusLabel: String,
    val detailText: String,
)
