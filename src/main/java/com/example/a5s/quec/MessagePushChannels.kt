/*
 * Holds per-category delivery channel switches, with only app push enabled by default.
 */
package com.example.a5s.quec

data class MessagePushChannels(
    val app: Boolean = true,
    val sms: Boolean = false,
    val voice: Boolean = false
)
