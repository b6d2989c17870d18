/*
 * Holds one cached flow path, with its measure and length, for each corner position.
 */
package com.example.a5s.ui.main

private data class EnergyFlowGeometry(
    val topLeft: EnergyFlowPathCache,
    val topRight: EnergyFlowPathCache,
    val bottomLeft: EnergyFlowPathCache,
    val bottomRight: EnergyFlowPathCache
)
