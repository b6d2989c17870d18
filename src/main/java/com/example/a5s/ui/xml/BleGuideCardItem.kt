/*
 * Holds one guide card's model label, image resource and message resource.
 */
package com.example.a5s.ui.xml

data class BleGuideCardItem(
    val model: String,
    val imageRes: Int,
    val guideMessageResId: Int
)
