package com.example.a5s.ui.xml

/** 面板对话框中的一个选项。 */
data class PanelDialogOption(
    val label: CharSequence,
    val selected: Boolean = false,
    val destructive: Boolean = false,
)
