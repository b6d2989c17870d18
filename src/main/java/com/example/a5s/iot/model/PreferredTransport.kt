/*
 * Transport choices for a device; Device defaults to AUTO.
 */
package com.example.a5s.iot.model

enum class PreferredTransport {
    AUTO,
    BLE,
    WIFI,
}
