package com.example.a5s.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.a5s.ui.theme.FiveSTheme

/** 详情页使用的主题颜色。 */
private val pvPageBg @Composable get() = FiveSTheme.colors.background
/**
 * Each getter reads FiveSTheme at call time, so these colors follow theme changes and can only be
 * used inside composition.
 */
private val pvSurface @Composable get() = FiveSTheme.colors.cardBackground
private val pvSurfaceRaised @Composable get() = FiveSTheme.colors.surface
private val pvDivider @Composable get() = FiveSTheme.colors.divider
private val pvLabel @Composable get() = FiveSTheme.colors.textSecondary
private val pvText @Composable get() = FiveSTheme.colors.textPrimary
private val pvGreen @Composable get() = FiveSTheme.colors.charging
private val pvGreenSoft @Composable get() = FiveSTheme.colors.accent
private val pvOrange @Composable get() = FiveSTheme.colors.outputPower
private val pvOrangeSoft @Composable get() = FiveSTheme.colors.primary

// ─── Composable ──────────────────────────────────────────────────────

@Composable
fun PvDcDetailScreen(
    state: PvDcDetailUiState,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    pvCurveContent: (@Composable () -> Unit)? = null,
) {
    // The 18 dp horizontal padding applies to the top bar and the list alike, keeping their edges
    // aligned.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(pvPageBg)
            .padding(horizontal = 18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(modifier = Modifier.height(8.dp))
        // The negative 7 dp offset only moves the bar visually, so the 8 dp spacer above and 18 dp
        // spacer below still reserve layout space as if it were unshifted.
        PanelTopBar(
            title = state.screenTitle,
            onBack = onBack,
            modifier = Modifier.offset(y = (-7).dp),
            titleColor = pvText,
            showBottomDivider = false,
        )

        Spacer(modifier = Modifier.height(18.dp))

        // The builder lambda is remembered on state and pvCurveContent, so LazyColumn gets the
        // same content instance across recompositions until one of them changes; a new state
        // object rebuilds the item list.
        val lazyListBuilder: LazyListScope.() -> Unit = remember(state, pvCurveContent) {
            {
                item {
                    pvDcDetailInfoSection(state, pvCurveContent)
                }
                // This trailing item leaves bottom room after the info section; with
                // spacedBy(16.dp) the gap above it adds another 16 dp, 32 dp in all.
                item {
                    Spacer(modifier = Modifier.height(16.dp))
                }
            }
        }

        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            content = lazyListBuilder,
        )
    }
}
