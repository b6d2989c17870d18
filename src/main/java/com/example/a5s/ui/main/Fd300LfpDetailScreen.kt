/*
 * Renders a scrollable detail screen of a device's power readings as four cards: PV input, USB
 * input, DC output and USB output. The top-level composable takes a UI state whose values are
 * already formatted strings, puts a top bar with a back action above a lazy list, and opens that
 * list at the card picked by the anchor. Each section wraps its rows in a shared rounded card and
 * starts with an icon header that shows a total power text. Thin dividers separate the rows. The
 * USB sections emit one row per port in their list, while the PV and DC sections have a fixed set
 * of rows.
 */
package com.example.a5s.ui.main

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.a5s.R
import com.example.a5s.ui.theme.FiveSTheme

/**
 * Stateless entry point: all text comes from state, and the only callback is onBack, which is
 * handed to the top bar.
 */
@Composable
fun Fd300LfpDetailScreen(
    state: Fd300LfpDetailUiState,
    anchor: Fd300LfpDetailAnchor,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The sections below are listed in the anchor's declaration order, so its ordinal is the index
    // of the section to open at.
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = anchor.ordinal)

    // The top bar is measured first, so the list's fillMaxSize gets only the remaining height. The
    // cards scroll beneath a fixed bar rather than with it.
    Column(
        modifier
            .fillMaxSize()
            .background(DashboardColors.bg),
    ) {
        PanelTopBar(
            title = state.title,
            onBack = onBack,
            bottomPadding = 8.dp,
        )
        // navigationBarsPadding keeps the last card above the system navigation bar.
        // contentPadding insets the cards 15dp from the screen edges and adds space at the list's
        // ends.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .navigationBarsPadding(),
            state = listState,
            contentPadding = PaddingValues(horizontal = 15.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The anchor ordinal indexes these item positions: ordinal 0 opens at pv and ordinal 2
            // at dc_out. Moving or inserting an item changes which card each anchor opens at.
            item(key = "pv") { Fd300LfpPvSection(state.pvSection) }
            item(key = "usb_in") { Fd300LfpUsbInputSection(state.usbInputSection) }
            item(key = "dc_out") { Fd300LfpDcOutputSection(state.dcOutputSection) }
            item(key = "usb_out") { Fd300LfpUsbOutputSection(state.usbOutputSection) }
        }
    }
}

/**
 * Shared card container. The background is drawn with the rounded shape before the padding, so the
 * padding sits inside the card color. The content runs in ColumnScope, so callers simply stack
 * their rows.
 */
@Composable
private fun Fd300LfpSectionCard(
    content: @Composable ColumnScope.() -> Unit,
) {
    val colors = FiveSTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.cardBackground, RoundedCornerShape(16.dp))
            .padding(horizontal = 18.dp, vertical = 14.dp),
        content = content,
    )
}

/**
 * In the Row, the unweighted icon, spacer and rightText are measured first, and the weighted title
 * takes what is left. A long title therefore wraps, since it has no line limit, while the total
 * power text keeps its full width.
 */
@Composable
private fun Fd300LfpSectionHeaderRow(iconRes: Int, title: String, rightText: String) {
    val colors = FiveSTheme.colors
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The tint replaces the drawable's own colors with the theme's iconPrimary. The null
        // description leaves the title as the only text an accessibility service reads for this
        // header.
        Image(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            colorFilter = ColorFilter.tint(colors.iconPrimary),
        )
        Spacer(Modifier.size(10.dp))
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.titleMedium.copy(
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            ),
            color = colors.textPrimary,
        )
        Text(
            text = rightText,
            style = MaterialTheme.typography.titleMedium.copy(
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            ),
            color = colors.textPrimary,
            maxLines = 1,
        )
    }
}

/**
 * Hairline separator of 0.5dp. Sections place one before each row, so there is a line under the
 * header but none after the last row.
 */
@Composable
private fun Fd300LfpDivider() {
    Box(
        Modifier
            .fillMaxWidth()
            .height(0.5.dp)
            .background(FiveSTheme.colors.divider),
    )
}

/**
 * The left text is weighted, so the right text keeps its natural width and the left one is cut
 * with an ellipsis first. The sections pass voltage on the left and current on the right.
 */
@Composable
private fun Fd300LfpTwoColumnRow(left: String, right: String) {
    val colors = FiveSTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = left,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium.copy(fontSize = 15.sp),
            color = colors.textSecondary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            text = right,
            style = MaterialTheme.typography.bodyMedium.copy(
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            ),
            color = colors.textPrimary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Same layout and styling as Fd300LfpTwoColumnRow, with a label on the left. Changing one without
 * the other makes rows in the same card stop lining up.
 */
@Composable
private fun Fd300LfpLabeledRow(label: String, value: String) {
    val colors = FiveSTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium.copy(fontSize = 15.sp),
            color = colors.textSecondary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            text = value,
            style = MaterialTheme.typography.bodyMedium.copy(
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            ),
            color = colors.textPrimary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Order: header with total power, a 10dp gap, then voltage/current, total energy, CO2 savings and
 * earning, each preceded by a divider. The labels come from string resources and the values from
 * state.
 */
@Composable
private fun Fd300LfpPvSection(state: Fd300LfpPvSectionUiState) {
    Fd300LfpSectionCard {
        Fd300LfpSectionHeaderRow(
            R.drawable.ic_fd300_line_pv,
            stringResource(R.string.fd300_detail_section_pv),
            state.totalPowerText,
        )
        Spacer(Modifier.height(10.dp))
        Fd300LfpDivider()
        Fd300LfpTwoColumnRow(state.voltageText, state.currentText)
        Fd300LfpDivider()
        Fd300LfpLabeledRow(
            stringResource(R.string.fd300_detail_total_energy),
            state.totalEnergyText,
        )
        Fd300LfpDivider()
        Fd300LfpLabeledRow(
            stringResource(R.string.pv_summary_co2_savings),
            state.co2Text,
        )
        Fd300LfpDivider()
        Fd300LfpLabeledRow(
            stringResource(R.string.pv_summary_earning),
            state.earningText,
        )
    }
}

/**
 * Each port adds a divider and a port row. An empty ports list leaves only the header and its gap,
 * and the list's order is the order shown on screen.
 */
@Composable
private fun Fd300LfpUsbInputSection(state: Fd300LfpUsbInputSectionUiState) {
    Fd300LfpSectionCard {
        Fd300LfpSectionHeaderRow(
            R.drawable.ic_fd300_line_usb,
            stringResource(R.string.fd300_detail_section_usb_input),
            state.totalPowerText,
        )
        Spacer(Modifier.height(10.dp))
        state.ports.forEach { port ->
            Fd300LfpDivider()
            Fd300LfpPortRow(port)
        }
    }
}

/**
 * Fixed layout like the PV card: the voltage/current row, then this-energy and total-energy rows,
 * each preceded by a divider.
 */
@Composable
private fun Fd300LfpDcOutputSection(state: Fd300LfpDcOutputSectionUiState) {
    Fd300LfpSectionCard {
        Fd300LfpSectionHeaderRow(
            R.drawable.ic_fd300_line_dc,
            stringResource(R.string.fd300_detail_section_dc_output),
            state.totalPowerText,
        )
        Spacer(Modifier.height(10.dp))
        Fd300LfpDivider()
        Fd300LfpTwoColumnRow(state.voltageText, state.currentText)
        Fd300LfpDivider()
        Fd300LfpLabeledRow(
            stringResource(R.string.fd300_detail_this_energy),
            state.thisEnergyText,
        )
        Fd300LfpDivider()
        Fd300LfpLabeledRow(
            stringResource(R.string.fd300_detail_total_energy),
            state.totalEnergyText,
        )
    }
}

/**
 * Same structure and icon as the USB input card. Only the title string and the state type differ.
 */
@Composable
private fun Fd300LfpUsbOutputSection(state: Fd300LfpUsbOutputSectionUiState) {
    Fd300LfpSectionCard {
        Fd300LfpSectionHeaderRow(
            R.drawable.ic_fd300_line_usb,
            stringResource(R.string.fd300_detail_section_usb_output),
            state.totalPowerText,
        )
        Spacer(Modifier.height(10.dp))
        state.ports.forEach { port ->
            Fd300LfpDivider()
            Fd300LfpPortRow(port)
        }
    }
}

/**
 * The weights 0.5, 1, 1 and 0.5 add up to 3. The label and power columns each get a sixth of the
 * width, and voltage and current each get a third. On a 300dp row that gives 50, 100, 100 and
 * 50dp, so the columns line up across every port row.
 */
@Composable
private fun Fd300LfpPortRow(state: Fd300LfpPortRowUiState) {
    val colors = FiveSTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The label shares the power column's medium weight but uses the secondary color. It is
        // start-aligned within its narrow column.
        Text(
            text = state.label,
            modifier = Modifier.weight(0.5f),
            style = MaterialTheme.typography.bodyMedium.copy(
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            ),
            color = colors.textSecondary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Start,
        )
        Text(
            text = state.voltageText,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium.copy(fontSize = 15.sp),
            color = colors.textSecondary,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            text = state.currentText,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium.copy(fontSize = 15.sp),
            color = colors.textSecondary,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // End alignment puts the power value's right edge under the header's total power text.
        // Both sit at the end of full-width rows in the same card.
        Text(
            text = state.powerText,
            modifier = Modifier.weight(0.5f),
            style = MaterialTheme.typography.bodyMedium.copy(
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            ),
            color = colors.textPrimary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.End,
        )
    }
}
