/*
 * Draws the option at a given index as a DurationChip, passing its label, whether its key equals
 * selectedKey, and a callback that sends that key to onSelect.
 */
package com.example.a5s.ui.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class DurationOptionItemContent(
    private val items: List<ShareDurationOption>,
    private val selectedKey: String,
    private val onSelect: (String) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(
        index: Int,
    ) {
        // index must be within the bounds of items, or the lookup throws.
        val option = items[index]
        DurationChip(
            option.label,
            option.key == selectedKey,
            { onSelect(option.key) },
        )
    }
}
