/*
 * Names the four corner lines; being top or right drives EnergyLineGeometry's layout.
 */
package com.example.a5s.ui.main

enum class EnergyLineKey {
    TopLeft,
    TopRight,
    BottomLeft,
    BottomRight
}
