/*
 * Holds push preferences: an on/off switch plus channel choices for device, smart and system
 * messages, each defaulting to enabled with app-only delivery.
 */
package com.example.a5s.quec

data class MessagePushSettings(
    val deviceNotify: Boolean = true,
    val smartNotify: Boolean = true,
    val systemNotify: Boolean = true,
    val device: MessagePushChannels = MessagePushChannels(),
    val smart: MessagePushChannels = MessagePushChannels(),
    val system: MessagePushChannels = MessagePushChannels()
) {
    companion object {
        fun default(): MessagePushSettings = MessagePushSettings()
    }
}
