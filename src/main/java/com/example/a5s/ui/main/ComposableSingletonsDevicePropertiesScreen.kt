/*
 * Provides a 10 dp gap item for a device-properties list and a semibold refresh label.
 */
package com.example.a5s.ui.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.a5s.R

@Suppress("unused")
var devicePropertiesSpacerItem: @Composable LazyItemScope.() -> Unit = {
  Spacer(Modifier.height(10.dp))
}

/**
 * The RowScope receiver matches the content slot of Material buttons, so this label can serve
 * directly as a button body.
 */
@Suppress("unused")
var devicePropertiesRefreshLabel: @Composable RowScope.() -> Unit = {
  Text(stringResource(R.string.device_properties_refresh), fontWeight = FontWeight.SemiBold)
}
