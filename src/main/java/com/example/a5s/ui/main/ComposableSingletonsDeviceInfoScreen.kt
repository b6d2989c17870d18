/*
 * Provides a lazy-list item lambda that adds a fixed 20 dp spacer.
 */
package com.example.a5s.ui.main

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Modifier.size sets both width and height to 20 dp, unlike the height-only spacers elsewhere.
 */
@Suppress("unused")
var deviceInfoSpacerItem: @Composable LazyItemScope.() -> Unit = {
  Spacer(Modifier.size(20.dp))
}
