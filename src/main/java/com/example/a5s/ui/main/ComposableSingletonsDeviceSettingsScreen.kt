/*
 * Holds composable lambdas as fields of a single object, so each lambda is built once and every
 * access returns that same instance. Four of them fill a ColumnScope with an InfoDialogMessage
 * whose text comes from a string resource. The other two draw slider thumbs from a SliderState
 * that they never read.
 */
package com.example.a5s.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.example.a5s.R

/**
 * The opt-in is needed because the thumb lambdas take SliderState, an experimental Material 3 API.
 */
@Suppress("ktlint:standard:function-naming")
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
internal object ComposableSingletonsDeviceSettingsScreenKt {
    /**
     * The ColumnScope receiver is only part of the type; the body calls InfoDialogMessage without
     * using it.
     */
    internal val ecoInfoContent: @Composable (ColumnScope.() -> Unit) = { InfoDialogMessage(text = stringResource(R.string.settings_eco_info_message)) }
    internal val acChargeStopInfoContent: @Composable (ColumnScope.() -> Unit) = { InfoDialogMessage(text = stringResource(R.string.settings_ac_charge_stop_info_message)) }
    internal val dcVoltageInfoContent: @Composable (ColumnScope.() -> Unit) = { InfoDialogMessage(text = stringResource(R.string.settings_dc_voltage_info_message)) }
    internal val xt60InputModeInfoContent: @Composable (ColumnScope.() -> Unit) = { InfoDialogMessage(text = stringResource(R.string.settings_xt60_input_mode_info_message)) }

    // Narrow rounded bar used as a slider thumb
    internal val settingsSliderThumb: @Composable ((SliderState) -> Unit) = { _slider ->
        Spacer(
            modifier =
                Modifier
                    .size(
                        width = 10.dp,
                        height = 44.dp,
                    )
                    .background(
                        color =
                            settingsSubText
                                .copy(
                                    alpha = 0.55f,
                                ),
                        shape = RoundedCornerShape(999.dp),
                    ),
        )
    }
    /**
     * Like the thumb above, this ignores the slider state, so its look stays the same at every
     * slider value.
     */
    internal val percentageSliderThumb: @Composable ((SliderState) -> Unit) = { _slider -> PercentageSliderThumb() }
}
