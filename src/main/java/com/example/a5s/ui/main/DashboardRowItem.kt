package com.example.a5s.ui.main

/** One label/value row under the dashboard. */
data class DashboardRowItem(
    val label: String,
    val value: String
)
