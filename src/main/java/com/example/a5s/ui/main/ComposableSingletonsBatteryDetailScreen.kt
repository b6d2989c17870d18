/*
 * Holds a lazy-list item lambda that inserts an 18 dp vertical gap between items.
 */
package com.example.a5s.ui.main

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Declared var, so assigning a new lambda changes the gap everywhere it is used.
 */
@Suppress("unused")
var batteryDetailSpacerItem: @Composable LazyItemScope.() -> Unit = {
  Spacer(Modifier.height(18.dp))
}
