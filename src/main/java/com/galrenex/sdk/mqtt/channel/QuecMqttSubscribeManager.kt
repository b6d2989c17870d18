/*
 * Tracks the MQTT subscriptions of one device, identified by productKey and deviceKey, on a shared
 * client. subscribeCommon subscribes the device's seven topics in one request and picks the bus
 * and inf variants from the current TTLV flags. subscribeSendMode and subscribeSysSendMode later
 * switch one of those topics between its TTLV and plain variant. In-flight flags stop overlapping
 * requests: a repeated common call is dropped, while a repeated mode call retries itself every 500
 * ms. Confirmed topics are kept in subscribedTopics so unsubscribeAll can release them, while
 * clear resets local state without contacting the client.
 */
package com.galrenex.sdk.mqtt.channel

import com.galrenex.basic.common.utils.QuecThreadUtil
import com.galrenex.basic.queclog.QLog
import com.galrenex.sdk.mqtt.channel.mqtt.client.QuecMqttClient
import com.galrenex.sdk.mqtt.channel.mqtt.cmd.MqttType

class QuecMqttSubscribeManager(
    val client: QuecMqttClient,
    private val productKey: String,
    private val deviceKey: String,
) {
    /**
     * Holds only topics the client has confirmed; unsubscribe and unsubscribeAll remove entries
     * before the client request runs.
     */
    internal val subscribedTopics = hashSetOf<String>()
    private val channelId = "${productKey}_${deviceKey}"

    private var isSubscribingCommon = false
    private var isSubscribingSendMode = false
    private var isSubscribingSysSendMode = false

    /**
     * Starts true, so the first subscribeCommon uses the TTLV bus topic and
     * subscribeSendMode(true) needs no new subscription.
     */
    private var currentIsTtlvSendMode = true

    /**
     * Starts false, so subscribeCommon uses the plain inf topic until subscribeSysSendMode(true)
     * succeeds.
     */
    private var currentIsTtlvSysSendMode = false

    private var currentIsSubCommon = false

    fun subscribeCommon(
        callback: (Boolean, Throwable?) -> Unit,
        onSubscribed: () -> Unit,
    ) {
        // When already subscribed, only onSubscribed runs and callback is not invoked.
        if (currentIsSubCommon) {
            onSubscribed()
            return
        }
        // A second call made while the first is still pending returns without invoking either
        // callback.
        if (isSubscribingCommon) {
            log("SubscribingCommon...")
            return
        }
        isSubscribingCommon = true
        val devClientId = MqttType.getDevClientId(productKey, deviceKey)
        val ackTopic = MqttType.getSubscribeAckTopic(devClientId)
        val bidTopic = MqttType.getSubscribeBidTopic(devClientId)
        val locTopic = MqttType.getSubscribeLocTopic(devClientId)
        val onlTopic = MqttType.getSubscribeOnlTopic(devClientId)
        val otaTopic = MqttType.getSubscribeOtaTopic(devClientId)

        // ttlv模式时订阅ttlv主题
        val busTopic =
            if (currentIsTtlvSendMode) {
                MqttType.getSubscribeBusTtlvTopic(devClientId)
            } else {
                MqttType.getSubscribeBusTopic(devClientId)
            }
        val infTopic =
            if (currentIsTtlvSysSendMode) {
                MqttType.getSubscribeInfTtlvTopic(devClientId)
            } else {
                MqttType.getSubscribeInfTopic(devClientId)
            }
        // The flag is reset on both outcomes so a failed attempt can be retried;
        // currentIsSubCommon becomes true only on success.
        subscribe(arrayOf(ackTopic, bidTopic, locTopic, onlTopic, otaTopic, busTopic, infTopic)) { s, it ->
            isSubscribingCommon = false
            if (s) {
                currentIsSubCommon = true
            }
            callback(s, it)
        }
    }

    fun subscribeSendMode(
        isTtlv: Boolean,
        callback: (Boolean, Throwable?) -> Unit,
    ) {
        // Polls rather than queues: each waiting call re-enters this method after 500 ms and
        // checks the flag again.
        if (isSubscribingSendMode) {
            log("wait sub send mode")
            QuecThreadUtil.Wait(500) {
                subscribeSendMode(isTtlv, callback)
            }
            return
        }
        // A new subscription is made only when the mode changes; the previous bus variant is not
        // unsubscribed here.
        if (isTtlv != currentIsTtlvSendMode) {
            isSubscribingSendMode = true
            val devClientId = MqttType.getDevClientId(productKey, deviceKey)
            val busTopic =
                if (isTtlv) {
                    MqttType.getSubscribeBusTtlvTopic(devClientId)
                } else {
                    MqttType.getSubscribeBusTopic(devClientId)
                }
            subscribe(busTopic) { b: Boolean, throwable: Throwable? ->
                isSubscribingSendMode = false
                // The mode is recorded only on success, so after a failure the previous mode stays
                // and a later call tries again.
                if (b) currentIsTtlvSendMode = isTtlv
                callback(b, throwable)
            }
        } else {
            callback(true, null)
        }
    }

    fun subscribeSysSendMode(
        isTtlv: Boolean,
        callback: (Boolean, Throwable?) -> Unit,
    ) {
        if (isSubscribingSysSendMode) {
            log("wait sub send mode")
            QuecThreadUtil.Wait(500) {
                subscribeSysSendMode(isTtlv, callback)
            }
            return
        }
        // Follows the same scheme as subscribeSendMode, but for the inf topic and
        // currentIsTtlvSysSendMode.
        if (isTtlv != currentIsTtlvSysSendMode) {
            isSubscribingSysSendMode = true
            val devClientId = MqttType.getDevClientId(productKey, deviceKey)
            val infTopic =
                if (isTtlv) {
                    MqttType.getSubscribeInfTtlvTopic(devClientId)
                } else {
                    MqttType.getSubscribeInfTopic(devClientId)
                }
            subscribe(infTopic) { b: Boolean, throwable: Throwable? ->
                isSubscribingSysSendMode = false
                if (b) currentIsTtlvSysSendMode = isTtlv
                callback(b, throwable)
            }
        } else {
            callback(true, null)
        }
    }

    fun subscribe(
        topic: String,
        callback: (Boolean, Throwable?) -> Unit,
    ) {
        // Fails at once with a local Throwable when disconnected, leaving subscribedTopics
        // unchanged.
        if (!client.isConnected()) {
            callback(false, Throwable("client is not connected"))
            return
        }

        client.subscribe(
            topic,
            object : QuecMqttClient.QuecMqttClientSubscribeListener {
                override fun onSubscribeSuccess() {
                    // Recorded before the callback runs, so the callback already sees the topic in
                    // subscribedTopics.
                    subscribedTopics.add(topic)
                    callback(true, null)
                }

                override fun onSubscribeFailed(error: Throwable?) {
                    callback(false, error)
                }
            },
        )
    }

    fun subscribe(
        topic: Array<String>,
        callback: (Boolean, Throwable?) -> Unit,
    ) {
        if (!client.isConnected()) {
            callback(false, Throwable("client is not connected"))
            return
        }

        client.subscribe(
            topic,
            object : QuecMqttClient.QuecMqttClientSubscribeListener {
                override fun onSubscribeSuccess() {
                    // Here the callback runs before the topics are added, so code inside it does
                    // not yet see them in subscribedTopics.
                    callback(true, null)
                    topic.forEach {
                        subscribedTopics.add(it)
                    }
                }

                override fun onSubscribeFailed(error: Throwable?) {
                    callback(false, error)
                }
            },
        )
    }

    fun unsubscribe(topic: String) {
        log("unsubscribe $topic")
        if (!client.isConnected()) {
            log("not connect")
            return
        }
        // Removed locally at once while the client unsubscribe runs on a background thread; when
        // disconnected, nothing is removed.
        subscribedTopics.remove(topic)
        QuecThreadUtil.RunSubThread {
            client.unsubscribe(topic)
        }
    }

    /**
     * Resets local tracking only. The two TTLV mode flags keep their values, so the next
     * subscribeCommon picks topics from the last successful modes.
     */
    fun clear() {
        subscribedTopics.clear()
        isSubscribingCommon = false
        isSubscribingSendMode = false
        isSubscribingSysSendMode = false
        currentIsSubCommon = false
    }

    fun unsubscribeAll() {
        log("unsubscribeAll")
        // The set is copied before clearing so the background task gets a fixed array. Unlike
        // unsubscribe, this path has no connection check.
        val topics = subscribedTopics.toTypedArray()
        subscribedTopics.clear()
        currentIsSubCommon = false
        QuecThreadUtil.RunSubThread {
            client.unsubscribe(topics)
        }
    }

    private fun log(str: String) {
        QLog.i(
            TAG,
            "[$channelId] $str",
        )
    }

    companion object {
        const val TAG = "QuecMqttSubscribeManager"
    }
}
