/*
 * Holds the string key that names the MQTT channel service.
 */
package com.galrenex.sdk.mqtt.channel.api.constants;

public class Constants {
    public static String QUEC_MQTT_CHANNEL_SERVICE = "quec_mqtt_channel_service";
}
