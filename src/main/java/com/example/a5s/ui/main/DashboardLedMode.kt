/*
 * Lists the dashboard LED mode choices, each with its display label.
 */
package com.example.a5s.ui.main

enum class DashboardLedMode(val label: String) {
    Fifty("50%"),
    Hundred("100%"),
    Sos("SOS"),
}
