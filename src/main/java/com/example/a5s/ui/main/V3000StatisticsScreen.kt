/*
 * Draws the V3000 statistics page as a scrolling column: a dashboard header, then one card per
 * section in the UI state, or a single placeholder card when there are no sections. Each section
 * card colours its title by the section's accent and lists label/value rows separated by faint
 * dividers. All content comes from V3000StatisticsUiState, and back and settings taps are passed
 * up through the header callbacks.
 */
package com.example.a5s.ui.main

import androidx.compose.ui.graphics.Color

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun V3000StatisticsScreen(
    state: V3000StatisticsUiState,
    onBack: () -> Unit,
    onOpenSettings: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The handler is registered but disabled, so system back presses are not sent to onBack from
    // here. onBack is still passed to the header.
    BackHandler(enabled = false) { onBack() }
    // Padding comes after verticalScroll, so the navigation-bar and side insets scroll with the
    // content rather than staying fixed around the viewport.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(DashboardColors.bg)
            .verticalScroll(rememberScrollState())
            .navigationBarsPadding()
            .padding(horizontal = 15.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(Modifier.height(8.dp))
        // The battery indicator is turned off for this screen, so the placeholder batteryPercent
        // of 0 is passed only to fill the parameter.
        DashboardHeader(
            title = state.title,
            showWifiStatus = state.showWifiStatus,
            wifiConnected = state.wifiConnected,
            showBleStatus = state.showBleStatus,
            bleConnected = state.bleConnected,
            showBattery = false,
            batteryPercent = 0.0f,
            onBack = onBack,
            onOpenSettings = onOpenSettings,
            modifier = Modifier
                .offset(y = (-7).dp)
                .padding(horizontal = 3.dp)
        )
        Spacer(Modifier.height(8.dp))
        // An empty section list shows the placeholder card instead of drawing nothing.
        if (state.sections.isEmpty()) {
            V3000StatsEmptyState()
        } else {
            state.sections.forEachIndexed { index, section ->
                V3000StatsSectionCard(section = section)
                // The spacer goes only between cards. For example, 3 sections give 2 spacers, and
                // a single section gives none.
                if (index < state.sections.lastIndex) {
                    Spacer(Modifier.height(12.dp))
                }
            }
        }
        // Bottom space after the last card, or after the placeholder.
        Spacer(Modifier.height(24.dp))
    }
}

@Composable
private fun V3000StatsSectionCard(section: V3000StatsSection) {
    // Because when is used as an expression here, it must cover every V3000StatsAccent value. A
    // new accent will not compile until it gets a colour branch.
    val accentColor = when (section.accent) {
        V3000StatsAccent.Dc -> V3000DcAccent
        V3000StatsAccent.AcInput -> V3000AcInputAccent
        V3000StatsAccent.AcOutput -> V3000OutputAccent
    }
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(V3000CardRadius),
        colors = CardDefaults.cardColors(containerColor = DashboardColors.card),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        // Bottom padding is 6 dp against 16 dp at the top, because the fixed-height last row
        // already adds vertical space above the card edge.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 6.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = section.title,
                color = accentColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.titleMedium.copy(
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 0.sp
                )
            )
            Spacer(Modifier.height(8.dp))
            // The divider under the title uses alpha 0.44, stronger than the 0.32 used between
            // rows, which sets the header apart from the rows.
            HorizontalDivider(
                thickness = 1.dp,
                color = DashboardColors.line.copy(alpha = 0.44f)
            )
            section.rows.forEachIndexed { index, row ->
                V3000StatsRowView(row = row)
                // Dividers go only between rows. A section with 4 rows gets 3 row dividers, and
                // one with no rows shows only the title and its divider.
                if (index < section.rows.lastIndex) {
                    HorizontalDivider(
                        thickness = 1.dp,
                        color = DashboardColors.line.copy(alpha = 0.32f)
                    )
                }
            }
        }
    }
}

@Composable
private fun V3000StatsRowView(row: V3000StatsRow) {
    // Every row is a fixed 52 dp tall, and SpaceBetween pushes the label to the left edge and the
    // value to the right.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Both texts are limited to one line and cut off with an ellipsis. The 12 dp end padding
        // keeps a gap between the label and the value.
        Text(
            text = row.label,
            modifier = Modifier.padding(end = 12.dp),
            color = DashboardColors.textPrimary,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodyLarge.copy(
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal,
                letterSpacing = 0.sp
            )
        )
        // valueText is shown exactly as given, already formatted, and end alignment keeps values
        // lined up on the right.
        Text(
            text = row.valueText,
            color = DashboardColors.textPrimary,
            textAlign = TextAlign.End,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodyLarge.copy(
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = 0.sp
            )
        )
    }
}

@Composable
private fun V3000StatsEmptyState() {
    // Uses the same radius, container colour and zero elevation as the section cards, so the
    // placeholder matches them.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(V3000CardRadius),
        colors = CardDefaults.cardColors(containerColor = DashboardColors.card),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(all = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Both messages are fixed strings, not read from the state.
            Text(
                text = "V3000 连接后显示统计数据",
                color = DashboardColors.textPrimary,
                style = MaterialTheme.typography.titleMedium.copy(
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold
                )
            )
            Spacer(Modifier.height(10.dp))
            Text(
                text = "设备连接并返回统计后，这里会自动显示 DC/AC 各项数据。",
                color = DashboardColors.textSecondary,
                style = MaterialTheme.typography.bodyMedium.copy(fontSize = 15.sp)
            )
        }
    }
}

// Section accents and card corner shared by the V3000 statistics cards.
private val V3000DcAccent = Color(0xFF43CF7C)
/**
 * ARGB colour constants matched to the DC, AC input and AC output accents in
 * V3000StatsSectionCard.
 */
private val V3000AcInputAccent = Color(0xFF2A82E4)
private val V3000OutputAccent = Color(0xFFFF9F24)
/**
 * Corner radius shared by the section cards and the placeholder card.
 */
private val V3000CardRadius = 18.dp
