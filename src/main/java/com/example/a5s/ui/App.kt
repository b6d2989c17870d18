/*
 * Shows the login screen until its third callback fires, then switches to the main scaffold;
 * rememberSaveable keeps that choice across configuration changes and process recreation.
 */
package com.example.a5s.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import com.example.a5s.ui.login.LoginScreen
import com.example.a5s.ui.main.MainScaffold

@Composable
fun App() {
    var screen by rememberSaveable { mutableStateOf(RootScreen.Login) }
    when (screen) {
        RootScreen.Login -> {
            LoginScreen(
                {},
                {},
                { screen = RootScreen.Main },
                {},
                {},
            )
        }
        RootScreen.Main -> MainScaffold()
    }
}
