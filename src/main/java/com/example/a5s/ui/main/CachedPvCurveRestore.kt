package com.example.a5s.ui.main

/**
 * PV 缓存恢复结果。
 *
 * @param state 恢复出的曲线状态
 * @param cloudFetchAtMillis 恢复时附带的云端拉取时间（毫秒）
 */
data class CachedPvCurveRestore(
    val state: PvCurveUiState,
    val cloudFetchAtMillis: Long
)
