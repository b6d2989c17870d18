/*
 * Holds energy billing settings; by default billing is fixed-price and time-of-use rules come from
 * EnergyTariffCalculator.
 */
package com.example.a5s.ui.main

data class EnergyTariffSettings(
    val billingMode: EnergyBillingMode = EnergyBillingMode.Fixed,
    val currencyUnit: String = "$",
    val co2Factor: Float = 0.998f,
    val fixedPrice: Float = 0.12f,
    val timeOfUseRules: List<EnergyTariffRule> = EnergyTariffCalculator.defaultTimeOfUseRules(),
)
