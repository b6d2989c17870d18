/*
 * Groups four cached flow paths, named by position: top-left, top-right, bottom-left,
 * bottom-right.
 */
package com.example.a5s.ui.main

internal data class Fd300EnergyFlowGeometry(
    val topLeft: Fd300EnergyFlowPathCache,
    val topRight: Fd300EnergyFlowPathCache,
    val bottomLeft: Fd300EnergyFlowPathCache,
    val bottomRight: Fd300EnergyFlowPathCache,
)
