/*
 * Builds the app's root screen: a Material 3 Scaffold whose bottom navigation bar switches among
 * four content screens. A single saved tab value drives both parts. Each bar item compares itself
 * to that value to show as selected, and writes the value when clicked. The content area picks one
 * screen from the same value. Tab labels come from string resources, and one of them also serves
 * as the title of the placeholder shown for the assistant tab.
 */
package com.example.a5s.ui.main

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.saveable.rememberSaveable
import com.example.a5s.R

/**
 * 主框架：底部四个 Tab 切换首页、智能、助手与我的。
 */
@Composable
fun MainScaffold() {
    // rememberSaveable keeps the chosen tab across configuration changes such as rotation, which
    // requires MainTab values to be storable in the saved-state Bundle; a fresh launch starts on
    // Home.
    var tab by rememberSaveable { mutableStateOf(MainTab.Home) }
    // One color scheme reference feeds the identical color set given to every bar item, so the
    // selected item uses primary colors and the others use onSurfaceVariant.
    val cs = MaterialTheme.colorScheme
    // Labels are resolved here rather than inside the item lambdas so tAssist can also be passed
    // to the placeholder screen below.
    val tHome = stringResource(R.string.tab_home)
    val tSmart = stringResource(R.string.tab_smart)
    val tAssist = stringResource(R.string.tab_assistant)
    val tMine = stringResource(R.string.tab_mine)

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        // 底栏由 MainTab 控制
        bottomBar = {
            NavigationBar(
                containerColor = cs.surface,
                contentColor = cs.onSurface,
            ) {
                // Items pass an empty icon slot, so each shows only its text label; the
                // highlighted item always follows tab because selection is computed from it on
                // every recomposition.
                NavigationBarItem(
                    selected = tab == MainTab.Home,
                    onClick = { tab = MainTab.Home },
                    icon = { },
                    label = { Text(tHome) },
                    colors = NavigationBarItemDefaults.colors(
                        selectedIconColor = cs.primary,
                        selectedTextColor = cs.primary,
                        indicatorColor = cs.primaryContainer,
                        unselectedIconColor = cs.onSurfaceVariant,
                        unselectedTextColor = cs.onSurfaceVariant,
                    ),
                )
                NavigationBarItem(
                    selected = tab == MainTab.Smart,
                    onClick = { tab = MainTab.Smart },
                    icon = { },
                    label = { Text(tSmart) },
                    colors = NavigationBarItemDefaults.colors(
                        selectedIconColor = cs.primary,
                        selectedTextColor = cs.primary,
                        indicatorColor = cs.primaryContainer,
                        unselectedIconColor = cs.onSurfaceVariant,
                        unselectedTextColor = cs.onSurfaceVariant,
                    ),
                )
                NavigationBarItem(
                    selected = tab == MainTab.Assistant,
                    onClick = { tab = MainTab.Assistant },
                    icon = { },
                    label = { Text(tAssist) },
                    colors = NavigationBarItemDefaults.colors(
                        selectedIconColor = cs.primary,
                        selectedTextColor = cs.primary,
                        indicatorColor = cs.primaryContainer,
                        unselectedIconColor = cs.onSurfaceVariant,
                        unselectedTextColor = cs.onSurfaceVariant,
                    ),
                )
                NavigationBarItem(
                    selected = tab == MainTab.Mine,
                    onClick = { tab = MainTab.Mine },
                    icon = { },
                    label = { Text(tMine) },
                    colors = NavigationBarItemDefaults.colors(
                        selectedIconColor = cs.primary,
                        selectedTextColor = cs.primary,
                        indicatorColor = cs.primaryContainer,
                        unselectedIconColor = cs.onSurfaceVariant,
                        unselectedTextColor = cs.onSurfaceVariant,
                    ),
                )
            }
        },
    ) { inner ->
        Box(modifier = Modifier.padding(inner)) {
            // Only the branch for the current tab is composed; switching tabs removes the previous
            // screen from composition, so any state it keeps with plain remember is discarded.
            when (tab) {
                MainTab.Home -> HomeScreen()
                MainTab.Smart -> SmartScreen()
                // The assistant tab has no screen of its own and shows its label as a heading
                // instead.
                MainTab.Assistant -> PlaceholderScreen(tAssist)
                MainTab.Mine -> MineScreen()
            }
        }
    }
}

/**
 * Fills the content area and draws the given title in the headline style, inset 24 dp from the
 * edges.
 */
@Composable
private fun PlaceholderScreen(title: String) {
    Box(modifier = Modifier.fillMaxSize()) {
        Text(title, modifier = Modifier.padding(24.dp), style = MaterialTheme.typography.headlineMedium)
    }
}
