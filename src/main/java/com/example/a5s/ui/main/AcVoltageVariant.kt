/*
 * Offers exactly two choices, so an exhaustive when over it needs only the LOW and HIGH branches.
 */
package com.example.a5s.ui.main

/** 交流口电压档位。 */
internal enum class AcVoltageVariant {
    LOW,
    HIGH,
}
