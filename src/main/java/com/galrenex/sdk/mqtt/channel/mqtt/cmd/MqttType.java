/*
 * Builds MQTT client ids and topic strings from a few fixed prefixes and suffixes. Each topic has
 * the form head + "/" + client id + "/" + suffix. The overloads that take a product key and a
 * device key first turn them into a device client id with getDevClientId, then build the same
 * topic as the client-id overload.
 */
package com.galrenex.sdk.mqtt.channel.mqtt.cmd;

import java.util.Date;

public class MqttType {

    /**
     * Prefixes for client ids: the user prefix goes to getUserClientId, the device prefix to
     * getDevClientId.
     */
    public static final String USER_CLIENT_HEAD = "qu";
    public static final String DEV_CLIENT_HEAD = "qd";

    /**
     * Topic heads: one for subscribe topics, and two for publish topics.
     */
    public static final String SUBSCRIBE_HEAD = "q/2/d";
    public static final String PUBLISH_HEAD = "q/1/d";
    public static final String PUBLISH_USER_HEAD = "q/1/u";

    /**
     * Topic suffixes. The plain kinds end with an underscore, while the TTLV kinds have none, so
     * "bus_" and "bus" give different topics.
     */
    public static final String TOPIC_END_ACK = "ack_";
    public static final String TOPIC_END_BID = "bid_";
    public static final String TOPIC_END_BUS = "bus_";
    public static final String TOPIC_END_BUS_TTLV = "bus";
    public static final String TOPIC_END_SYS = "sys_";
    public static final String TOPIC_END_SYS_TTLV = "sys";
    public static final String TOPIC_END_INF = "inf_";
    public static final String TOPIC_END_INF_TTLV = "inf";
    public static final String TOPIC_END_LOC = "loc_";
    public static final String TOPIC_END_ONL = "onl_";
    public static final String TOPIC_END_OTA = "ota_";

    /**
     * Joins the parts with no separator, e.g. ("p1", "d2") gives "qdp1d2".
     */
    public static String getDevClientId(String productKey, String deviceKey) {
        return DEV_CLIENT_HEAD + productKey + deviceKey;
    }

    /**
     * Appends the current time in milliseconds, e.g. "qu_u7_" followed by the epoch millis. Two
     * calls in the same millisecond for the same key give the same id.
     */
    public static String getUserClientId(String userKey) {
        return USER_CLIENT_HEAD + "_" + userKey + "_" + new Date().getTime();
    }

    //Subscribe ACK topic
    public static String getSubscribeAckTopic(String clientId) {
        // E.g. client id "c1" gives "q/2/d/c1/ack_".
        return SUBSCRIBE_HEAD + "/" + clientId + "/" + TOPIC_END_ACK;
    }

    //Subscribe BID topic
    public static String getSubscribeBidTopic(String clientId) {
        return SUBSCRIBE_HEAD + "/" + clientId + "/" + TOPIC_END_BID;
    }

    //Subscribe BUS topic
    public static String getSubscribeBusTtlvTopic(String clientId) {
        // E.g. "c1" gives "q/2/d/c1/bus", while getSubscribeBusTopic("c1") gives "q/2/d/c1/bus_".
        return SUBSCRIBE_HEAD + "/" + clientId + "/" + TOPIC_END_BUS_TTLV;
    }

    public static String getSubscribeInfTtlvTopic(String topic) {
        // The argument goes in the client-id slot, e.g. "c1" gives "q/2/d/c1/inf".
        return SUBSCRIBE_HEAD + "/" + topic + "/" + TOPIC_END_INF_TTLV;
    }

    //Subscribe INF topic
    public static String getSubscribeInfTopic(String clientId) {
        return SUBSCRIBE_HEAD + "/" + clientId + "/" + TOPIC_END_INF;
    }

    //Subscribe user INF topic
    public static String getSubscribeUserInfTopic(String clientId) {
        return PUBLISH_USER_HEAD + "/" + clientId + "/" + TOPIC_END_INF;
    }

    /**
     * The suffix here is the sys TTLV one, so the result differs from getSubscribeBusTtlvTopic for
     * the same client id.
     */
    public static String getSubscribeSysTtlvTopic(String clientId) {
        return SUBSCRIBE_HEAD + "/" + clientId + "/" + TOPIC_END_SYS_TTLV;
    }

    public static String getSubscribeBusTtlvTopic(String productKey, String deviceKey) {
        // Gives the same result as getSubscribeBusTtlvTopic(getDevClientId(productKey,
        // deviceKey)).
        return SUBSCRIBE_HEAD + "/" + getDevClientId(productKey, deviceKey) + "/" + TOPIC_END_BUS_TTLV;
    }

    public static String getSubscribeBusTopic(String clientId) {
        return SUBSCRIBE_HEAD + "/" + clientId + "/" + TOPIC_END_BUS;
    }

    public static String getSubscribeBusTopic(String productKey, String deviceKey) {
        return SUBSCRIBE_HEAD + "/" + getDevClientId(productKey, deviceKey) + "/" + TOPIC_END_BUS;
    }

    public static String getSubscribeLocTopic(String clientId) {
        return SUBSCRIBE_HEAD + "/" + clientId + "/" + TOPIC_END_LOC;
    }

    public static String getSubscribeOnlTopic(String clientId) {
        return SUBSCRIBE_HEAD + "/" + clientId + "/" + TOPIC_END_ONL;
    }

    public static String getSubscribeOtaTopic(String clientId) {
        return SUBSCRIBE_HEAD + "/" + clientId + "/" + TOPIC_END_OTA;
    }

    public static String getPublishBusTtlvTopic(String clientId) {
        // E.g. "c1" gives "q/1/d/c1/bus".
        return PUBLISH_HEAD + "/" + clientId + "/" + TOPIC_END_BUS_TTLV;
    }

    public static String getPublishSysTtlvTopic(String clientId) {
        return PUBLISH_HEAD + "/" + clientId + "/" + TOPIC_END_SYS_TTLV;
    }

    public static String getPublishSysTopic(String clientId) {
        return PUBLISH_HEAD + "/" + clientId + "/" + TOPIC_END_SYS;
    }

    public static String getPublishBusTopic(String clientId) {
        return PUBLISH_HEAD + "/" + clientId + "/" + TOPIC_END_BUS;
    }

    public static String getPublishBusTtlvTopic(String productKey, String deviceKey) {
        // Device overloads from here on delegate to the client-id versions, so ("p1", "d2") gives
        // "q/1/d/qdp1d2/bus".
        return getPublishBusTtlvTopic(getDevClientId(productKey, deviceKey));
    }

    public static String getPublishSysTtlvTopic(String productKey, String deviceKey) {
        return getPublishSysTtlvTopic(getDevClientId(productKey, deviceKey));
    }

    public static String getPublishSysTopic(String productKey, String deviceKey) {
        return getPublishSysTopic(getDevClientId(productKey, deviceKey));
    }

    public static String getPublishBusTopic(String productKey, String deviceKey) {
        return getPublishBusTopic(getDevClientId(productKey, deviceKey));
    }

}
