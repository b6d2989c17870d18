package com.example.a5s.iot

/**
 * Cloud region. Each maps to a RegionConfig (base URL, MQTT broker, user domain).
 */
enum class Region(val key: String) {
    /**
     * key is a lowercase string separate from the enum name, so renaming or reordering constants
     * leaves stored or sent keys unchanged.
     */
    NA("na"),
    EU("eu"),
    CN("cn"),
}
