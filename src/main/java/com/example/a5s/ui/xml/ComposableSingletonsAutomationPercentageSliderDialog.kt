package com.example.a5s.ui.xml

import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composable

@Suppress("KotlinClassName")
internal object ComposableSingletonsAutomationPercentageSliderDialogKt {
    @JvmField
    val sliderThumb: @Composable (SliderState) -> Unit = {
        AutomationPercentageSliderThumb()
    }
}
