/*
 * Pairs a setting code with its settings section and sort position.
 */
package com.example.a5s.ui.main

internal data class ExcelSettingOrder(
    val code: String,
    val section: SettingsSectionBucket,
    val order: Int,
)
