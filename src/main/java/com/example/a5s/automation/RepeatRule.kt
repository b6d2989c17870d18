/*
 * Serializable choice of how a timed schedule repeats.
 */
package com.example.a5s.automation

import java.io.Serializable

enum class RepeatRule : Serializable {
    ONCE, EVERY_DAY, WEEKDAY, WEEKEND, CUSTOM
}
