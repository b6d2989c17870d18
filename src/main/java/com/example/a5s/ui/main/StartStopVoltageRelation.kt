/*
 * Whether a pair's start voltage lies below or above its cutoff.
 */
package com.example.a5s.ui.main

enum class StartStopVoltageRelation {
    StartBelowCutoff,
    StartAboveCutoff,
}
