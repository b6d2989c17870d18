/*
 * Draws one selectable option row of a lazy selection list. The row casts the item at the given
 * index to SelectionDialogOption and highlights it when its id equals selectedId. A tap sends the
 * option's id to onSelect through a remembered SelectionOptionClick.
 */
package com.example.a5s.ai.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.example.a5s.ui.theme.FiveSColors

internal class SelectionDialogItem(
    private val items: List<Any?>,
    private val selectedId: String?,
    private val colors: FiveSColors,
    private val onSelect: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every entry in items must be a SelectionDialogOption, or this cast throws.
        val option = items[index] as SelectionDialogOption
        // A null selectedId matches no option, so no row is highlighted.
        val selected = option.id == selectedId
        // Modifier order matters here. Clip comes before background and clickable so both the fill
        // and the ripple keep the rounded shape. Padding comes last, so the padded margin is still
        // tappable.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(if (selected) colors.primaryContainer else colors.fieldBackground)
                .clickable(onClick = remember(onSelect, option) { SelectionOptionClick(onSelect, option) })
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f makes the label take all the width left over, which keeps the chevron at
            // the trailing edge. Longer labels wrap to at most two lines.
            Text(
                text = option.label,
                style = MaterialTheme.typography.bodyMedium,
                color = if (selected) colors.primary else colors.textPrimary,
                maxLines = 2,
                modifier = Modifier.weight(1f),
            )
            Spacer(Modifier.width(8.dp))
            // The chevron is decorative, so it has no content description.
            Icon(
                imageVector = Icons.Outlined.ChevronRight,
                contentDescription = null,
                tint = colors.textSecondary,
                modifier = Modifier.size(20.dp),
            )
        }
    }
}
