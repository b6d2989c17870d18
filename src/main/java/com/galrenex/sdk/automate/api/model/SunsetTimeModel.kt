/*
 * Holds the sunrise and sunset strings returned by the weather lookup.
 */
package com.galrenex.sdk.automate.api.model

import java.io.Serializable

data class SunsetTimeModel (
    val sunrise: String,
    val sunset: String
) : Serializable
