/*
 * Describes a timer trigger as plain text fields; which fields matter depends on the type.
 */
package com.example.a5s.automation

data class AutomationTimerTrigger(
    val type: AutomationType = AutomationType.ONCE,
    val timeText: String = "12:00:00",
    val delaySecondsText: String = "60",
    val dayOfWeekText: String = "1,2,3,4,5"
) {
    fun summary(): String {
        // Shows only the fields the chosen type uses; with the defaults, DELAY gives "Run after 60
        // seconds". The when is exhaustive over the enum, so a new AutomationType needs a branch
        // here.
        return when (type) {
            AutomationType.DELAY -> "Run after $delaySecondsText seconds"
            AutomationType.DAY_REPEAT -> "Every day at $timeText"
            AutomationType.CUSTOM_REPEAT -> "Weekly ($dayOfWeekText) at $timeText"
            AutomationType.ONCE -> "Run at $timeText"
        }
    }
}
