/*
 * Pairs each energy glyph with a drawable icon; only Dc and AcWave also carry a separate card
 * icon, while Solar and AcInput leave it null.
 */
package com.example.a5s.ui.main

import androidx.annotation.DrawableRes

import com.example.a5s.R

private enum class EnergyGlyph(
    @param:DrawableRes val iconRes: Int,
    @param:DrawableRes val cardIconRes: Int? = null
) {
    Solar(R.drawable.icon_energy_solar),
    AcInput(R.drawable.icon_energy_ac_input),
    Dc(
        iconRes = R.drawable.icon_energy_dc_output,
        cardIconRes = R.drawable.icon_card_dc_output
    ),
    AcWave(
        iconRes = R.drawable.icon_energy_ac_output,
        cardIconRes = R.drawable.icon_card_ac_output
    )
}
