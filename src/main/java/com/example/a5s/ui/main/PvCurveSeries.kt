/*
 * Pairs one curve configuration with its chart points, latest value and that value's source code.
 */
package com.example.a5s.ui.main

import com.example.a5s.quec.QuecDeviceStatisticsRepository

data class PvCurveSeries(
    val config: PvCurveConfig,
    val points: List<QuecDeviceStatisticsRepository.ChartPoint>,
    val latestValue: Double?,
    /** 最新值来源的 code，null 表示暂无 */
    val latestSourceCode: String?
)
