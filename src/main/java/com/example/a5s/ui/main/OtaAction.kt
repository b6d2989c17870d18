/*
 * Enumerates five OtaAction values: Start, Retry, Stop, Refresh and None.
 */
package com.example.a5s.ui.main

internal enum class OtaAction {
    Start, Retry, Stop, Refresh, None
}
