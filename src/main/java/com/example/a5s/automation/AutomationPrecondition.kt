/*
 * Serializable value grouping a rule's time window, date settings, region, location and time zone;
 * every field has a default.
 */
package com.example.a5s.automation

import java.io.Serializable

data class AutomationPrecondition(
    val effectTimeType: Int = 2,
    val startTime: String? = null,
    val endTime: String? = null,
    val effectDateType: Int = 0,
    val effectDate: String? = null,
    val regionName: String? = null,
    val location: String? = null,
    val timeZone: String? = null
) : Serializable
