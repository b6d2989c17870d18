/*
 * Holds the curve view state: candidate configs, per-series data, the selected identifiers and a
 * millisecond time range.
 */
package com.example.a5s.ui.main

data class PvCurveUiState(
    /** 全部候选系列配置 */
    val configs: List<PvCurveConfig>,
    /** 各系列数据，key = PvCurveConfig.identifier */
    val seriesByIdentifier: Map<String, PvCurveSeries>,
    /** 当前选中的系列 identifier 集合 */
    val selectedIdentifiers: Set<String>,
    val startMillis: Long,
    val endMillis: Long
)
