/*
 * Defines slot lambdas for an OTA list: a loading card item, a sign-in-required message card item,
 * a 16 dp gap item, and column content showing a spinner above a caption. Each is a mutable
 * top-level var that callers pass as composable content.
 */
package com.example.a5s.ui.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.unit.dp

import com.example.a5s.R

@Suppress("unused")
var otaLoadingItem: @Composable LazyItemScope.() -> Unit = {
  OtaLoadingCard()
}

/**
 * Title and message are resolved with stringResource during composition, so they follow the
 * current locale.
 */
@Suppress("unused")
var otaSignInRequiredItem: @Composable LazyItemScope.() -> Unit = {
  OtaMessageCard(
    title = stringResource(R.string.ota_sign_in_required_title),
    message = stringResource(R.string.ota_sign_in_required_message),
  )
}

@Suppress("unused")
var otaSpacerItem: @Composable LazyItemScope.() -> Unit = {
  Spacer(Modifier.height(16.dp))
}

/**
 * The nested full-width Column pads 18 dp horizontally and 30 dp vertically and centres its
 * children.
 */
@Suppress("unused")
var otaLoadingContent: @Composable ColumnScope.() -> Unit = {
  Column(
    modifier = Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 30.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    // No progress value is passed, so the indicator is indeterminate and keeps spinning.
    CircularProgressIndicator(color = otaPrimary)
    // This 12 dp gap separates the spinner from the caption.
    Spacer(Modifier.height(12.dp))
    Text(stringResource(R.string.ota_loading), color = otaSubText, style = MaterialTheme.typography.bodyMedium)
  }
}
