/*
 * Describes one share-duration choice: a lookup key, a display label and an optional length in
 * milliseconds.
 */
package com.example.a5s.ui.main

data class ShareDurationOption(
    val key: String,
    val label: String,
    val durationMillis: Long?,
)
