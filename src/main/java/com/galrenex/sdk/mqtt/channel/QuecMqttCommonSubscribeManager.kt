/*
 * Subscribes an MQTT client to a per-user info topic and recognises messages that arrive on it.
 * subCommonTopic records the topic in the shared infoTopic. handleReceiveData then compares
 * incoming topics with that value, parses matching payloads as JSON to get productKey and
 * deviceKey, and passes the raw bytes to the listener. Only the topic from the most recent
 * subCommonTopic call is recognised.
 */
package com.galrenex.sdk.mqtt.channel

import com.google.gson.Gson
import com.galrenex.basic.common.entity.QuecBaseModel
import com.galrenex.basic.queclog.QLog
import com.galrenex.sdk.mqtt.channel.api.QuecMqttListener
import com.galrenex.sdk.mqtt.channel.mqtt.client.QuecMqttClient
import com.galrenex.sdk.mqtt.channel.mqtt.cmd.MqttType

object QuecMqttCommonSubscribeManager {
    private const val TAG = "QuecMqttCommonSubscribeManager"
    private var infoTopic = ""
    private val gson = Gson()
    fun subCommonTopic(quecMqttClient: QuecMqttClient, userId: String) {
        val topicString = MqttType.getSubscribeUserInfTopic(userId)
        QLog.i(TAG, "subscribe inf_ ,topic: $topicString")
        // Stored before the subscribe result is known, so matching works even if the subscription
        // later reports failure.
        infoTopic = topicString
        quecMqttClient.subscribe(
            topicString,
            object : QuecMqttClient.QuecMqttClientSubscribeListener {
                override fun onSubscribeSuccess() {
                    QLog.i(TAG, "subscribe inf_ success")
                }

                override fun onSubscribeFailed(error: Throwable?) {
                    QLog.e(TAG, "subscribe inf_ failed: $error")
                }
            },
        )
    }

    /**
     * Returns true when the message is on the info topic and is handled here, even when parsing
     * fails. Returns false when any argument is null or the topic differs, so the caller can route
     * it elsewhere.
     */
    fun handleReceiveData(
        listener: QuecMqttListener?,
        topicStr: String?,
        data: ByteArray?,
    ): Boolean {
        if (null != listener && null != topicStr && null != data) {
            if (topicStr == infoTopic) {
                // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
                val infoStr = String(data)
                QLog.i(TAG, "receive inf_ data: $infoStr")
                val info: Inf
                try {
                    info = gson.fromJson(infoStr, Inf::class.java)
                } catch (e: Exception) {
                    QLog.e(TAG, "parse inf_ data failed: $e")
                    return true
                }
                // The original bytes are forwarded unchanged with a false flag; deviceKey may be
                // null here.
                listener.onData(info.productKey, info.deviceKey, false, data)
                return true
            }
        }
        return false
    }


    private data class Inf(var deviceKey: String?, var productKey: String) : QuecBaseModel
}
