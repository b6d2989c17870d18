/*
 * Holds one identifier's cached curve points with its latest value and source code, both nullable.
 */
package com.example.a5s.ui.main

internal data class CachedPvCurveSeries(
    val identifier: String,
    val points: List<CachedPvCurvePoint>,
    val latestValue: Double?,
    val latestSourceCode: String?
)
