/*
 * Switches between the dashboard and device-properties screens using one destination held in
 * composition, and a back press from properties returns to the dashboard.
 */
package com.example.a5s.ui.main

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

private enum class SmartDestination {
    Dashboard,
    Properties,
}

@Composable
fun SmartScreen() {
    // Held with remember, so the choice survives recomposition but not activity recreation.
    var currentDestination by remember { mutableStateOf(SmartDestination.Dashboard) }
    val isInternalPage = currentDestination != SmartDestination.Dashboard

    // Enabled only off the dashboard, so on the dashboard a back press reaches other handlers
    // instead.
    BackHandler(enabled = isInternalPage) {
        currentDestination = SmartDestination.Dashboard
    }

    when (currentDestination) {
        SmartDestination.Dashboard -> {
            DashboardRoute(
                onOpenProperties = { currentDestination = SmartDestination.Properties },
            )
        }
        SmartDestination.Properties -> {
            DevicePropertiesRoute(
                onBack = { currentDestination = SmartDestination.Dashboard },
            )
        }
    }
}
