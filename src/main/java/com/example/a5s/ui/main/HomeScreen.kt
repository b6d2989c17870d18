/*
 * Renders the home dashboard with Compose: a header row with an avatar badge, a search button and
 * an add button that opens a four-item dropdown, then a title, two feature cards, a line showing
 * when device parameters were last received, and a modules chip. The timestamp comes from
 * DeviceParamsCacheStore.latestReceivedAtMillis() and is turned into text by
 * formatHomeRefreshTime, which uses the pattern from homeTimestampPattern. When no time is
 * available, a double-dash string resource is shown instead. CommonCard draws each card and drops
 * its subtitle line when the subtitle is blank. The only local state is the dropdown's open flag.
 */
package com.example.a5s.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Notes
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.CropFree
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.People
import androidx.compose.material.icons.outlined.SearchOff
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.a5s.R
import com.example.a5s.quec.DeviceParamsCacheStore
import com.example.a5s.ui.theme.FiveSTheme
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * All visible text comes from string resources except the second card's literal title.
 */
@Composable
fun HomeScreen() {
    // Kept with remember so the open/closed flag survives recomposition; it is not restored after
    // a configuration change, since rememberSaveable is not used.
    val showMenu = remember { mutableStateOf(false) }
    val dash = stringResource(R.string.common_double_dash)
    // Read directly during composition, so the shown value can change only when this composable
    // recomposes and the store returns something different.
    val latestMillis = DeviceParamsCacheStore.latestReceivedAtMillis()
    // Keyed on both the time and the dash text, so formatting runs again only when one of them
    // changes; a null time gives the dash instead of a formatted date.
    val refreshText = remember(latestMillis, dash) {
        latestMillis?.let { formatHomeRefreshTime(it) } ?: dash
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(DashboardColors.bg),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 18.dp)
        ) {
            Spacer(Modifier.height(12.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .size(42.dp)
                        .background(FiveSTheme.colors.surface, CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    Text(stringResource(R.string.home_avatar))
                }
                // The weighted spacer takes all remaining width, pushing the two icon buttons to
                // the end of the row.
                Spacer(Modifier.weight(1f))
                IconButton(onClick = {}) {
                    Icon(Icons.Outlined.SearchOff, contentDescription = stringResource(R.string.home_cd_search))
                }
                // Wrapping the button and the menu in one Box anchors the dropdown to the add
                // button's position.
                Box(contentAlignment = Alignment.TopStart) {
                    IconButton(onClick = { showMenu.value = true }) {
                        Icon(Icons.Outlined.Add, contentDescription = stringResource(R.string.home_cd_add))
                    }
                    // The menu stays open while showMenu is true; a tap outside calls
                    // onDismissRequest, which clears the flag.
                    DropdownMenu(
                        expanded = showMenu.value,
                        onDismissRequest = { showMenu.value = false },
                        shape = RoundedCornerShape(14.dp)
                    ) {
                        // Every item's onClick resets showMenu, so choosing any entry closes the
                        // menu.
                        DropdownMenuItem(
                            text = { Text(stringResource(R.string.home_menu_add_device)) },
                            onClick = { showMenu.value = false },
                            leadingIcon = { Icon(Icons.Outlined.CropFree, null) }
                        )
                        DropdownMenuItem(
                            text = { Text(stringResource(R.string.home_menu_create_space)) },
                            onClick = { showMenu.value = false },
                            leadingIcon = { Icon(Icons.AutoMirrored.Outlined.Notes, null) }
                        )
                        DropdownMenuItem(
                            text = { Text(stringResource(R.string.home_menu_join_space)) },
                            onClick = { showMenu.value = false },
                            leadingIcon = { Icon(Icons.Outlined.People, null) }
                        )
                        DropdownMenuItem(
                            text = { Text(stringResource(R.string.home_menu_delete_team)) },
                            onClick = { showMenu.value = false },
                            leadingIcon = { Icon(Icons.Outlined.Delete, null) }
                        )
                    }
                }
            }

            Spacer(Modifier.height(10.dp))
            Text(
                text = stringResource(R.string.home_common_title),
                color = FiveSTheme.colors.textPrimary,
                style = MaterialTheme.typography.headlineLarge.copy(fontWeight = FontWeight.Black)
            )
            Spacer(Modifier.height(18.dp))

            // spacedBy puts a fixed 16dp gap between the cards without adding space before the
            // first card or after the last.
            Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                CommonCard(stringResource(R.string.home_ai_guard_title), stringResource(R.string.home_ai_guard_subtitle))
                // The empty subtitle makes CommonCard draw only the title, and the icon argument
                // replaces the default AutoAwesome icon.
                CommonCard("pecron-vdevo", "", Icons.Outlined.CropFree)
            }

            Spacer(Modifier.height(26.dp))
            // The formatted time, or the dash, is passed as the format argument of the string
            // resource.
            Text(
                text = stringResource(R.string.device_properties_last_received, refreshText),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 10.dp),
                color = FiveSTheme.colors.textSecondary,
                style = MaterialTheme.typography.bodyMedium
            )
            // align works because the Surface is a direct child of the Column, so the chip is
            // centred within the padded width.
            Surface(
                onClick = {},
                shape = RoundedCornerShape(24.dp),
                color = FiveSTheme.colors.chipBackground,
                modifier = Modifier.align(Alignment.CenterHorizontally)
            ) {
                Text(
                    stringResource(R.string.home_uninstalled_modules),
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                    color = FiveSTheme.colors.textSecondary
                )
            }
        }
    }
}

/**
 * Formats in the default locale and time zone. Any exception thrown while building the formatter
 * or formatting is caught, and the raw number is returned instead, so 1234 would display as
 * "1234". A new SimpleDateFormat is created on each call, so no formatter instance is shared
 * between calls.
 */
private fun formatHomeRefreshTime(millis: Long): String = runCatching {
    SimpleDateFormat(homeTimestampPattern(), Locale.getDefault())
        .format(Date(millis))
}.getOrElse { millis.toString() }

// Builds the pattern "yyyy-MM-dd HH:mm:ss" character by character.
private fun homeTimestampPattern(): String = buildString {
    // Each repeat count sets a field width: four y letters give a four-digit year, and the doubled
    // letters zero-pad the month, day, hour, minute and second to two digits. Capital H gives a
    // 0–23 hour.
    repeat(4) { append('y') }
    append('-')
    repeat(2) { append('M') }
    append('-')
    repeat(2) { append('d') }
    append(' ')
    repeat(2) { append('H') }
    append(':')
    repeat(2) { append('m') }
    append(':')
    repeat(2) { append('s') }
}

/**
 * Draws one full-width card with a rounded icon tile at the start and a bold title beside it;
 * leadingIcon falls back to AutoAwesome when the caller passes none.
 */
@Composable
private fun CommonCard(
    title: String,
    subtitle: String,
    leadingIcon: ImageVector = Icons.Outlined.AutoAwesome
) {
    // The fixed 132dp height keeps every card the same size whether or not a subtitle is shown,
    // and zero elevation leaves the cards flat against the background.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .height(132.dp),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = FiveSTheme.colors.cardBackground),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(18.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(42.dp)
                    .background(FiveSTheme.colors.surfaceVariant, RoundedCornerShape(12.dp)),
                contentAlignment = Alignment.Center
            ) {
                Icon(leadingIcon, contentDescription = null, tint = FiveSTheme.colors.iconPrimary)
            }
            // Spacer with size gives a 14dp horizontal gap here, because it sits inside a Row.
            Spacer(Modifier.size(14.dp))
            Column {
                Text(
                    title,
                    color = FiveSTheme.colors.textPrimary,
                    fontWeight = FontWeight.Bold
                )
                // isNotBlank treats whitespace-only text as empty as well, so both the spacer and
                // the subtitle are skipped and the title sits alone, centred vertically by the
                // Row.
                if (subtitle.isNotBlank()) {
                    Spacer(Modifier.height(6.dp))
                    Text(subtitle, color = FiveSTheme.colors.textSecondary)
                }
            }
        }
    }
}
