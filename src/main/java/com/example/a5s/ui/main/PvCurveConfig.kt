package com.example.a5s.ui.main

import androidx.compose.ui.graphics.Color

/**
 * 光伏曲线中一条测点系列的配置。
 */
data class PvCurveConfig(
    /** 系列标识 */
    val identifier: String,
    /** 展示名称 */
    val title: String,
    /** 数值后缀单位 */
    val unit: String,
    /** 精确 code 白名单 */
    val preferredCodes: List<String>,
    /** 嵌套对象字段 code 白名单 */
    val nestedFieldCodes: List<String>,
    /** 该系列在图表上的代表色 */
    val accentColor: Color,
    /** 是否使用右侧 Y 轴 */
    val onSecondaryAxis: Boolean
)
