package com.example.a5s.iot

/** A region's cloud endpoints and tenant identifiers. */
data class RegionConfig(
    val baseUrl: String,           // regional API base URL
    val mqttHost: String,          // MQTT broker host
    val mqttPort: Int,
    val mqttPath: String,          // websocket path suffix, e.g. "/ws/v2"
    val userDomain: String,
    val webSocketUrl: String,      // v1 cloud websocket
    val webSocketV2Url: String,    // v2 websocket endpoint
    val saasUrl: String,           // SAAS data endpoint
    val bootstrapUrl: String,      // bootstrap service base URL
    val bootstrapPath: String,     // bootstrap request path
    val bootstrapToken: String,    // bootstrap auth token
    val defaultMcc: String,        // default/home MCC for this region (e.g. "310")
    val defaultCountryCode: String,// phone country calling code (e.g. "+1")
)
