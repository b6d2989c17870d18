package com.example.a5s.ui.main

/**
 * 属性项，用于显示属性编码、名称、类型和值
 */
data class PropertyItem(
    val name: String,
    val code: String,
    val type: String,
    val value: String = MAIN_UI_PLACEHOLDER,
    val desc: String = ""
)
