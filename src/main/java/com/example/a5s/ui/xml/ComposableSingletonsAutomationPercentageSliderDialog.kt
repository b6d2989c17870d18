/*
 * Holds one shared composable lambda, created once with the object, that draws the automation
 * percentage slider thumb for a slider.
 */
package com.example.a5s.ui.xml

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composable

@Suppress("KotlinClassName")
@OptIn(ExperimentalMaterial3Api::class)
internal object ComposableSingletonsAutomationPercentageSliderDialogKt {
    @JvmField
    val sliderThumb: @Composable (SliderState) -> Unit = {
        AutomationPercentageSliderThumb()
    }
}
