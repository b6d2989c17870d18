/*
 * Lists four tabs in declaration order: Home, Smart, Assistant and Mine.
 */
package com.example.a5s.ui.main

internal enum class MainTab {
    Home, Smart, Assistant, Mine
}
