/*
 * Two billing modes: a single fixed rate, or time-of-use pricing.
 */
package com.example.a5s.ui.main

enum class EnergyBillingMode {
    Fixed,
    TimeOfUse
}
