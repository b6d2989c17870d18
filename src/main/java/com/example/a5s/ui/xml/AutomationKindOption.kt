package com.example.a5s.ui.xml

import androidx.annotation.DrawableRes

/**底部类型选择中的一项配置。*/
data class AutomationKindOption(
    val id: String,
    val title: CharSequence,
    val hint: CharSequence,
    @DrawableRes val badgeRes: Int,
    @DrawableRes val iconRes: Int,
    val tintIcon: Boolean = true,
)
