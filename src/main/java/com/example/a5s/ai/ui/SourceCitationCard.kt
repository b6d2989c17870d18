/*
 * Renders a collapsible list of source titles under an assistant reply. The caller owns the
 * expanded flag and flips it through onToggleSources, while AssistantSourcesSection draws a toggle
 * button whose label, taken from a context localized to uiLang, includes the source count. When
 * expanded, each title is passed to SourceCitationCard as a card numbered from 1.
 */
package com.example.a5s.ai.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.a5s.R
import com.example.a5s.ai.AiAssistantStrings
import com.example.a5s.ui.theme.FiveSTheme

@Composable
fun AssistantSourcesSection(
    sources: List<String>,
    showSources: Boolean,
    onToggleSources: () -> Unit,
    uiLang: String,
    modifier: Modifier = Modifier,
) {
    // An empty list draws nothing, not even the toggle button.
    if (sources.isEmpty()) return
    val colors = FiveSTheme.colors
    val context = LocalContext.current
    // Keyed on uiLang, so the localized context is built again only when the language changes, not
    // on every recomposition.
    val localizedContext = remember(uiLang) {
        AiAssistantStrings.localizedContext(context, uiLang)
    }
    Column(modifier = modifier) {
        TextButton(onClick = onToggleSources) {
            Text(
                text = if (showSources) {
                    localizedContext.getString(R.string.ai_assistant_hide_sources, sources.size)
                } else {
                    localizedContext.getString(R.string.ai_assistant_view_sources, sources.size)
                },
                color = colors.softAccentText,
                style = MaterialTheme.typography.labelLarge,
            )
        }
        if (showSources) {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // forEachIndexed counts from zero, so adding 1 gives the displayed numbers 1, 2
                // and 3 for three sources.
                sources.forEachIndexed { index, source ->
                    SourceCitationCard(index = index + 1, title = source)
                }
            }
        }
    }
}

@Composable
private fun SourceCitationCard(
    index: Int,
    title: String,
) {
    val colors = FiveSTheme.colors
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        color = colors.fieldBackground,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "$index.",
                color = colors.softAccentText,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelLarge,
            )
            // weight(1f) gives the title the row width left after the number, so a long title
            // wraps inside that space.
            Text(
                text = title,
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 8.dp),
                color = colors.textPrimary,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
