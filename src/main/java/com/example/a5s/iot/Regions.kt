/*
 * Holds a fixed table of endpoints for each cloud region and hands out one region's settings
 * through config, which returns the table entry unchanged unless system properties redirect it.
 * The properties are read on every call, so setting or clearing them later changes what later
 * calls return, while the table itself is never altered.
 */
package com.example.a5s.iot

/**
 * Built-in endpoints for each cloud region.
 */
object Regions {
    /**
     * Holds one entry for each of the three Region constants; all three share MQTT port 8443 and
     * path "/ws/v2" and differ in hosts, MCC and calling code.
     */
    val configs: Map<Region, RegionConfig> = mapOf(
        Region.NA to RegionConfig(
            baseUrl = "https://iot-api.landecia.com",
            mqttHost = "iot-south.landecia.com",
            mqttPort = 8443,
            mqttPath = "/ws/v2",
            userDomain = "USER_DOMAIN_NA",
            webSocketUrl = "wss://ws.quectelus.com/ws/v1",
            webSocketV2Url = "wss://iot-south.landecia.com:8443/ws/v2",
            saasUrl = "https://one-api.landecia.com/",
            bootstrapUrl = "https://iot-bootstrap.landecia.com",
            bootstrapPath = "/v1/bootstrap/mcc/addr",
            bootstrapToken = "BOOTSTRAP_TOKEN",
            defaultMcc = "310",
            defaultCountryCode = "+1",
        ),
        Region.EU to RegionConfig(
            baseUrl = "https://iot-api.acceleronix.io",
            mqttHost = "iot-south.quecteleu.com",
            mqttPort = 8443,
            mqttPath = "/ws/v2",
            userDomain = "USER_DOMAIN_EU",
            webSocketUrl = "wss://iot-ws.quecteleu.com/ws/v1",
            webSocketV2Url = "wss://iot-south.quecteleu.com:8443/ws/v2",
            saasUrl = "https://euone-api.iotomp.com/",
            bootstrapUrl = "https://aiot-bootstrap.galrenex.com",
            bootstrapPath = "/v1/bootstrap/mcc/addr",
            bootstrapToken = "BOOTSTRAP_TOKEN",
            defaultMcc = "262",
            defaultCountryCode = "+49",
        ),
        Region.CN to RegionConfig(
            baseUrl = "https://iot-api.quectelcn.com",
            mqttHost = "iot-south.quectelcn.com",
            mqttPort = 8443,
            mqttPath = "/ws/v2",
            userDomain = "USER_DOMAIN_CN",
            webSocketUrl = "wss://iot-ws.galrenex.com/ws/v1",
            webSocketV2Url = "wss://iot-south.quectelcn.com:8443/ws/v2",
            saasUrl = "https://one-api.iotomp.com/",
            bootstrapUrl = "https://aiot-bootstrap.galrenex.com",
            bootstrapPath = "/v1/bootstrap/mcc/addr",
            bootstrapToken = "BOOTSTRAP_TOKEN",
            defaultMcc = "460",
            defaultCountryCode = "+86",
        ),
    )

    /**
     * getValue throws NoSuchElementException when a region has no entry, so every Region constant
     * needs a matching entry in configs, or adding a constant fails here at runtime. The settings
     * a5s.cloud.url and a5s.cloud.mqtt (system properties) point every region at another cloud.
     */
    fun config(region: Region): RegionConfig =
        configs.getValue(region).let { c ->
            val url = System.getProperty("a5s.cloud.url") ?: return@let c
            // Without a5s.cloud.mqtt, both websocket fields take the region's own v2 URL, so
            // webSocketUrl still changes: for EU with only a5s.cloud.url set, it becomes the EU v2
            // address.
            val mqtt = System.getProperty("a5s.cloud.mqtt") ?: c.webSocketV2Url
            // copy leaves mqttHost, mqttPort, mqttPath, userDomain, bootstrapPath, bootstrapToken
            // and the defaults as they are, so mqttHost can name a different host than
            // webSocketV2Url.
            c.copy(baseUrl = url, saasUrl = url, bootstrapUrl = url, webSocketUrl = mqtt, webSocketV2Url = mqtt)
        }
}
