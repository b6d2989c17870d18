package com.example.a5s.widget

import android.content.Context

import com.example.a5s.quec.QuecSdkInitializer

// Prefers starting for the active session and falls back to a launch start.
internal fun ensureStarted(context: Context): Boolean {
    // The launch start is tried only when the active-session start returns false.
    return QuecSdkInitializer.ensureStartedForActiveSession(context) ||
        QuecSdkInitializer.ensureStartedForLaunch(context)
}
