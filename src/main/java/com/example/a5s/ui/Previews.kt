/*
 * Shows the login, home, mine and main scaffold screens in the Compose preview pane, one private
 * preview function per screen, each wrapped in _5STheme with dynamicColor set to false.
 */
package com.example.a5s.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.example.a5s.ui.login.LoginScreen
import com.example.a5s.ui.main.HomeScreen
import com.example.a5s.ui.main.MainScaffold
import com.example.a5s.ui.main.MineScreen
import com.example.a5s.ui.theme._5STheme

/**
 * Only this preview sets showBackground to true, so the login screen is drawn over a plain
 * background while the other three previews render without one.
 */
@Composable
@Preview(showBackground = true, name = "Login Preview")
private fun PreviewLogin() {
    _5STheme(dynamicColor = false) {
        // Every callback is a no-op in the preview
        LoginScreen(
            {},
            {},
            {},
            {},
            {}
        )
    }
}

@Composable
@Preview(showBackground = false, name = "Home Preview")
private fun PreviewHome() {
    _5STheme(dynamicColor = false) {
        HomeScreen()
    }
}

@Composable
@Preview(showBackground = false, name = "Mine Preview")
private fun PreviewMine() {
    _5STheme(dynamicColor = false) {
        MineScreen()
    }
}

@Composable
@Preview(showBackground = false, name = "Main Scaffold")
private fun PreviewMainScaffold() {
    _5STheme(dynamicColor = false) {
        MainScaffold()
    }
}
