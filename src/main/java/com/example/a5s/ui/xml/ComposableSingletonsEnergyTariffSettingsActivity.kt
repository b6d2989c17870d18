/*
 * Keeps one shared composable lambda that renders the localized add-rule label inside a Row.
 */
package com.example.a5s.ui.xml

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.example.a5s.R

@Suppress("KotlinClassName")
internal object ComposableSingletonsEnergyTariffSettingsActivityKt {
    /**
     * Only the text is supplied here, so padding and click handling stay with the enclosing
     * button.
     */
    @JvmField
    val addRuleButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.energy_tariff_add_rule))
    }
}
