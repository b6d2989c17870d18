/*
 * Declares an empty class with no members or behavior.
 */
package com.galrenex.sdk.mqtt.channel

class QuecMqttSubscribeManagerKt
