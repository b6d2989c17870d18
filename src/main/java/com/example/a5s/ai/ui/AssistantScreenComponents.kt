/*
 * Provides small Compose pieces for the assistant screen: a bold, centered, single-line title read
 * from a string resource, and two fixed-height vertical spacers usable only inside lazy list
 * items.
 */
package com.example.a5s.ai.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.a5s.R

@Composable
fun AssistantTitle() {
    // softWrap off with maxLines 1 keeps the title on one line, ending overlong text with an
    // ellipsis.
    Text(
        stringResource(R.string.ai_assistant_title),
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        softWrap = false,
        maxLines = 1
    )
}

/**
 * As LazyItemScope extensions, both spacers can only be called inside a lazy list item block.
 */
@Composable
fun LazyItemScope.AssistantSpacerSmall() = Spacer(Modifier.height(4.dp))

@Composable
fun LazyItemScope.AssistantSpacerLarge() = Spacer(Modifier.height(8.dp))
