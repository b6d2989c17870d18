/*
 * Renders the personal "mine" page as a stateless composable. It draws a fixed-height gradient
 * header with action icons, the avatar and the user name, and below it a rounded card listing four
 * entries. MineScreen reads its colors from DashboardColors and FiveSTheme once per composition.
 * It passes each entry's icon, tint and title to the private MineItem, which draws one uniform
 * row. All visible text comes from string resources, so labels change in the resource files rather
 * than in this code.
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
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.HelpOutline
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material.icons.outlined.RecordVoiceOver
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.a5s.R
import com.example.a5s.ui.theme.FiveSTheme

@Composable
fun MineScreen() {
    // Colors come from two sources. DashboardColors supplies the page background and text colors.
    // FiveSTheme.colors supplies the card surface, the two ends of the header gradient, the
    // divider and the four entry accents. iconTint reuses textPrimary, so the header icons match
    // the user name.
    val bg = DashboardColors.bg
    val cardBg = FiveSTheme.colors.cardBackground
    val headerTop = FiveSTheme.colors.primaryContainer
    val headerBottom = FiveSTheme.colors.surfaceVariant
    val textPrimary = DashboardColors.textPrimary
    val textSecondary = DashboardColors.textSecondary
    val iconTint = DashboardColors.textPrimary
    val divider = FiveSTheme.colors.divider
    val primary = FiveSTheme.colors.primary
    val charging = FiveSTheme.colors.charging
    val info = FiveSTheme.colors.info
    val accent = FiveSTheme.colors.accent

    // The outer Box paints the page background across the whole screen, so the area below the card
    // also shows bg.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(bg)
        ,
        contentAlignment = Alignment.TopStart
    ) {
        // Stacks the header, a 10dp gap and the entry card from the top, with no scroll modifier,
        // so the content is laid out within the screen height. Inside the 190dp header Box, both
        // rows start at the top edge and overlap. That is why the user row is pushed down with
        // 74dp of top padding instead of being placed after the icon row.
        Column(modifier = Modifier.fillMaxSize()) {
            // 顶部渐变卡片
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(190.dp)
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                headerTop,
                                headerBottom
                            )
                        )
                    )
                ,
                contentAlignment = Alignment.TopStart
            ) {
                // 顶部图标行（右上角）
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 10.dp)
                    ,
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // The weighted spacer takes all leftover width, pushing the three icon buttons
                    // against the right edge.
                    Spacer(modifier = Modifier.weight(1f))
                    IconButton(onClick = {}) {
                        Icon(Icons.Outlined.AutoAwesome, contentDescription = null, tint = iconTint)
                    }
                    IconButton(onClick = {}) {
                        Icon(Icons.Outlined.QrCodeScanner, contentDescription = null, tint = iconTint)
                    }
                    IconButton(onClick = {}) {
                        Icon(Icons.Outlined.Settings, contentDescription = null, tint = iconTint)
                    }
                }

                // 用户信息区域
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 18.dp, top = 74.dp, end = 18.dp, bottom = 0.dp)
                    ,
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // 头像（文字占位）
                    Box(
                        modifier = Modifier
                            .size(66.dp)
                            .clip(CircleShape)
                            .background(cardBg)
                        ,
                        contentAlignment = Alignment.Center
                    ) {
                        // The avatar is a text placeholder centered in a 66dp circle filled with
                        // the card color. With 74dp top padding and a 66dp row height, the circle
                        // spans 74dp to 140dp of the 190dp header.
                        Text(stringResource(R.string.mine_avatar), style = MaterialTheme.typography.headlineMedium)
                    }
                    Spacer(modifier = Modifier.size(16.dp))
                    Text(
                        text = stringResource(R.string.mine_user_name),
                        color = textPrimary,
                        style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Black)
                    )
                    // Weight gives the chevron the far right edge, whatever the length of the
                    // name, as long as the name fits in the remaining width.
                    Spacer(modifier = Modifier.weight(1f))
                    Icon(Icons.Outlined.ChevronRight, contentDescription = null, tint = textSecondary)
                }
            }

            Spacer(modifier = Modifier.height(10.dp))

            // 功能卡片
            Card(
                modifier = Modifier
                    .padding(horizontal = 18.dp)
                    .fillMaxWidth()
                ,
                shape = RoundedCornerShape(20.dp),
                colors = CardDefaults.cardColors(containerColor = cardBg),
                elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
            ) {
                // This padding adds 10dp above the first entry and below the last, on top of each
                // row's own 16dp vertical padding.
                Column(modifier = Modifier.padding(vertical = 10.dp)) {
                    // Dividers sit only between entries, giving three dividers for four entries.
                    // An entry added at the end needs a divider placed before it.
                    MineItem(
                        icon = Icons.Outlined.Home,
                        iconTint = primary,
                        title = stringResource(R.string.mine_family_management)
                    )
                    HorizontalDivider(
                        color = divider
                    )
                    MineItem(
                        icon = Icons.Outlined.ChatBubbleOutline,
                        iconTint = charging,
                        title = stringResource(R.string.mine_message_center)
                    )
                    HorizontalDivider(
                        color = divider
                    )
                    MineItem(
                        icon = Icons.Outlined.HelpOutline,
                        iconTint = info,
                        title = stringResource(R.string.mine_help_center)
                    )
                    HorizontalDivider(
                        color = divider
                    )
                    MineItem(
                        icon = Icons.Outlined.RecordVoiceOver,
                        iconTint = accent,
                        title = stringResource(R.string.mine_voice_service)
                    )
                }
            }
        }
    }
}

/**
 * Draws one list row: a 34dp rounded tile holding the icon, then the title, then a trailing
 * chevron. The caller's iconTint colors the icon and, at 15% alpha, the tile behind it, so one
 * color yields a matching pair. The title and chevron colors are fixed from DashboardColors and do
 * not follow the caller.
 */
@Composable
private fun MineItem(icon: ImageVector, iconTint: Color, title: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp, vertical = 16.dp)
        ,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // copy(alpha = 0.15f) replaces the tint's alpha rather than scaling it, so the tile is 15%
        // opaque even when the given tint is partly transparent.
        Box(
            modifier = Modifier
                .size(34.dp)
                .background(iconTint.copy(alpha = 0.15f), RoundedCornerShape(12.dp))
            ,
            contentAlignment = Alignment.Center
        ) {
            // The icon keeps its default size and is centered inside the 34dp tile by the Box
            // alignment.
            Icon(icon, contentDescription = null, tint = iconTint)
        }
        Spacer(modifier = Modifier.size(14.dp))
        Text(title, color = DashboardColors.textPrimary, fontWeight = FontWeight.Bold)
        // The weighted spacer absorbs the leftover width, pinning the chevron to the row's end for
        // any title that fits.
        Spacer(modifier = Modifier.weight(1f))
        Icon(Icons.Outlined.ChevronRight, contentDescription = null, tint = DashboardColors.textSecondary)
    }
}
