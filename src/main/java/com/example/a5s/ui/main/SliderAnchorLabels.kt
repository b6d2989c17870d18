/*
 * Picks up to three labels to show under a slider, taken from the trimmed, non-blank input: the
 * first, the middle and the last, with any anchor that repeats another left empty.
 */
package com.example.a5s.ui.main

import kotlin.math.roundToInt

data class SliderAnchorLabels(
    val start: String,
    val middle: String,
    val end: String,
)

fun buildSliderAnchorLabels(labels: List<String>): SliderAnchorLabels {
    val normalized = labels.map(String::trim).filter(String::isNotEmpty)
    val start = normalized.firstOrNull().orEmpty()
    val end = normalized.lastOrNull().orEmpty()
    return when {
        normalized.isEmpty() -> SliderAnchorLabels(start = "", middle = "", end = "")
        // With a single label, start equals end, so end is blanked and only start shows.
        normalized.size == 1 || start == end -> SliderAnchorLabels(
            start = start,
            middle = "",
            end = end.takeUnless { it == start }.orEmpty(),
        )
        else -> {
            // Rounds half up: four labels give lastIndex 3, and 1.5 rounds to index 2, the third
            // label.
            val middleIndex = ((normalized.lastIndex) / 2f).roundToInt().coerceIn(0, normalized.lastIndex)
            val middle = normalized[middleIndex].takeUnless { it == start || it == end }.orEmpty()
            SliderAnchorLabels(start = start, middle = middle, end = end)
        }
    }
}
