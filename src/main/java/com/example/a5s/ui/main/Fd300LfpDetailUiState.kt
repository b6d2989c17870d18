/*
 * Immutable screen state holding a title and four section states, each defaulting to its own
 * no-argument instance.
 */
package com.example.a5s.ui.main

/**
 * All properties are vals, so updates go through the generated copy().
 */
data class Fd300LfpDetailUiState(
    val title: String = "FD300LFP",
    val pvSection: Fd300LfpPvSectionUiState = Fd300LfpPvSectionUiState(),
    val usbInputSection: Fd300LfpUsbInputSectionUiState = Fd300LfpUsbInputSectionUiState(),
    val dcOutputSection: Fd300LfpDcOutputSectionUiState = Fd300LfpDcOutputSectionUiState(),
    val usbOutputSection: Fd300LfpUsbOutputSectionUiState = Fd300LfpUsbOutputSectionUiState()
)
