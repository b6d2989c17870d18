package com.example.a5s.ui.main

// PV 曲线缓存中的单个数据点
internal data class CachedPvCurvePoint(
    val label: String?,
    val timestamp: Long?,
    val value: Double
)
