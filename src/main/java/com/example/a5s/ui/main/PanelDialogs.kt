/*
 * Provides shared, theme-aware building blocks for modal panels: a near-full-width dialog card
 * with a bold title, a single-choice option list, and a right-aligned dismiss/confirm button row.
 * The colors are composable getters over FiveSTheme and isSystemInDarkTheme, so they can only be
 * read during composition and follow the current system theme on each read. A caller can put
 * PanelDialogOptionList in the scaffold's content slot and PanelDialogActionRow in its actions
 * slot. None of these functions hold selection or visibility state, so the caller owns
 * selectedIndex and decides when to stop showing the dialog.
 */
package com.example.a5s.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.example.a5s.ui.theme.FiveSTheme

/**
 * Each getter runs during composition, so a theme switch recolors every dialog that reads it
 * without any cached value.
 */
val PanelDialogSurface: Color
    @Composable get() = FiveSTheme.colors.panelBackground

val PanelDialogText: Color
    @Composable get() = FiveSTheme.colors.textPrimary

val PanelDialogNeutral: Color
    @Composable get() = if (isSystemInDarkTheme()) FiveSTheme.colors.surfaceVariant else FiveSTheme.colors.border

val PanelDialogOption: Color
    /**
     * Resolves to the same colors as PanelDialogNeutral in both themes, but the two are separate
     * properties, so changing one leaves the other as it is.
     */
    @Composable get() = if (isSystemInDarkTheme()) FiveSTheme.colors.surfaceVariant else FiveSTheme.colors.border

val PanelDialogOptionSelected: Color
    /**
     * In the dark theme selected rows use primaryContainer, and in the light theme accentOrange.
     */
    @Composable get() = if (isSystemInDarkTheme()) FiveSTheme.colors.primaryContainer else DashboardColors.accentOrange

@Composable
fun PanelDialogScaffold(
    title: String,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    widthFraction: Float = 0.985f,
    contentSpacing: Dp = 12.dp,
    actionSpacing: Dp = 14.dp,
    actions: (@Composable () -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    // Turning off usePlatformDefaultWidth lets widthFraction set the card width; with the default
    // 0.985, a 400dp-wide window gives a card about 394dp wide.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        Card(
            modifier = modifier.fillMaxWidth(widthFraction),
            shape = RoundedCornerShape(28.dp),
            colors = CardDefaults.cardColors(containerColor = PanelDialogSurface),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 18.dp, top = 22.dp, end = 18.dp, bottom = 18.dp),
                verticalArrangement = Arrangement.spacedBy(contentSpacing)
            ) {
                Text(
                    text = title,
                    color = PanelDialogText,
                    style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold)
                )
                content()
                // With no actions, no box is added, so no trailing spacing appears below the
                // content.
                if (actions != null) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = actionSpacing)
                    ) {
                        actions()
                    }
                }
            }
        }
    }
}

/**
 * A null or out-of-range selectedIndex highlights no row; onSelect only reports the tapped index,
 * and the list changes its highlight only when the caller passes a new selectedIndex.
 */
@Composable
fun PanelDialogOptionList(
    options: List<String>,
    selectedIndex: Int?,
    onSelect: (Int) -> Unit
) {
    val isDarkTheme = isSystemInDarkTheme()
    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        itemsIndexed(options) { index, option ->
            val selected = selectedIndex == index
            // The source is recreated whenever this row's selection flips, and the same instance
            // is passed to both pressFeedback and clickable.
            val interactionSource = remember(index, selected) { MutableInteractionSource() }
            // Background and clickable come before padding, so the colored fill and the tap target
            // cover the padded area; indication is null, which turns off the default ripple.
            Text(
                text = option,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        if (selected) PanelDialogOptionSelected else PanelDialogOption,
                        RoundedCornerShape(18.dp)
                    )
                    .pressFeedback(interactionSource = interactionSource)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = { onSelect(index) }
                    )
                    .padding(horizontal = 18.dp, vertical = 16.dp),
                color = if (selected) {
                    // In light mode, selected text uses onPrimary over the orange fill; in dark
                    // mode, it uses softAccentText over primaryContainer.
                    if (isDarkTheme) FiveSTheme.colors.softAccentText else FiveSTheme.colors.onPrimary
                } else {
                    PanelDialogText
                },
                style = MaterialTheme.typography.bodyMedium.copy(
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium
                )
            )
        }
    }
}

/**
 * The dismiss button is always shown; the confirm button appears only when both confirmText and
 * onConfirm are non-null. With the default widths the row needs 136 + 12 + 136 = 284dp.
 */
@Composable
fun PanelDialogActionRow(
    dismissText: String,
    onDismiss: () -> Unit,
    confirmText: String? = null,
    onConfirm: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    dismissWidth: Dp = 136.dp,
    confirmWidth: Dp = 136.dp,
    confirmDestructive: Boolean = false,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.Top
    ) {
        PanelDialogActionButton(
            text = dismissText,
            onClick = onDismiss,
            primary = false,
            width = dismissWidth
        )
        if (confirmText != null && onConfirm != null) {
            PanelDialogActionButton(
                text = confirmText,
                onClick = onConfirm,
                primary = true,
                width = confirmWidth,
                destructive = confirmDestructive,
                modifier = Modifier.padding(start = 12.dp)
            )
        }
    }
}

/**
 * Non-primary buttons ignore destructive. A primary destructive button shows danger text on orange
 * in light mode and white text on a danger fill in dark mode.
 */
@Composable
fun PanelDialogActionButton(
    text: String,
    onClick: () -> Unit,
    primary: Boolean,
    modifier: Modifier = Modifier,
    width: Dp = 112.dp,
    destructive: Boolean = false
) {
    // Remembered without keys, this source lasts for the button's lifetime and is shared by
    // TextButton and pressFeedback.
    val interactionSource = remember { MutableInteractionSource() }
    val isDarkTheme = isSystemInDarkTheme()
    val textColor = when {
        !primary -> PanelDialogText
        destructive && isDarkTheme -> Color.White
        destructive -> DashboardColors.danger
        else -> FiveSTheme.colors.onPrimary
    }
    val containerColor = when {
        !primary -> PanelDialogNeutral
        destructive && isDarkTheme -> DashboardColors.danger
        destructive -> DashboardColors.accentOrange
        else -> DashboardColors.accentOrange
    }
    // The fill comes from the background modifier after the fixed width, so it covers the whole
    // width, while the TextButton itself keeps its default transparent container.
    TextButton(
        onClick = onClick,
        interactionSource = interactionSource,
        modifier = modifier
            .width(width)
            .background(containerColor, RoundedCornerShape(16.dp))
            .pressFeedback(interactionSource = interactionSource)
    ) {
        // Primary buttons use bold text and the others semibold.
        Text(
            text = text,
            color = textColor,
            style = MaterialTheme.typography.bodyMedium.copy(
                fontWeight = if (primary) FontWeight.Bold else FontWeight.SemiBold
            )
        )
    }
}
