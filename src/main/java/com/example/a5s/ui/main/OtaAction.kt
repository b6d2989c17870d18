package com.example.a5s.ui.main

/**
 * None exists so a state can map to no available action.
 */
private enum class OtaAction {
    Start, Retry, Stop, Refresh, None
}
