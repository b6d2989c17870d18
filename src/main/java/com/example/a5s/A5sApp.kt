package com.example.a5s

import androidx.compose.runtime.Composable
import com.example.a5s.ui.theme._5STheme

/**
 * Compose root hosted by MainActivity: the login-to-tabs flow of ui.App in the app theme. The
 * call is qualified because a bare App() here would be the Application class.
 */
@Composable
fun A5sApp() {
    _5STheme(dynamicColor = false) {
        com.example.a5s.ui.App()
    }
}
