/*
 * Keeps one Paho MQTT client connected over a secure WebSocket to a region's broker, subscribes to
 * per-device status topics and turns each incoming JSON message into a DeviceStatusUpdate on the
 * updates flow. connect builds and starts the client and must come before subscribeDevices, which
 * otherwise fails at once. The topic list recorded by subscribeDevices is shared with the
 * reconnect callback. Messages pass from messageArrived to parseAndEmit, which emits on a
 * coroutine scope that disconnect cancels and recreates.
 */
package com.example.a5s.iot.mqtt

import com.example.a5s.iot.Region
import com.example.a5s.iot.Regions
import com.example.a5s.iot.model.DeviceStatusUpdate
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.json.JSONObject

class MqttManager {
    /**
     * With no replay and 64 extra slots, emit does not wait for slow collectors: the oldest
     * buffered update is dropped instead, and an update emitted while nobody collects is lost.
     */
    private val _updates = MutableSharedFlow<DeviceStatusUpdate>(
        replay = 0,
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val updates: SharedFlow<DeviceStatusUpdate> = _updates

    private var client: MqttAsyncClient? = null
    /**
     * These are vars so disconnect can swap in a fresh job and scope; the supervisor keeps one
     * failed emit from cancelling the others.
     */
    private var scopeJob = SupervisorJob()
    private var scope = CoroutineScope(scopeJob + Dispatchers.IO)

    // Topics asked for on the current client, made again after an automatic reconnect.
    @Volatile
    private var subscribedTopics: List<String> = emptyList()

    fun connect(region: Region, token: String, onResult: (Result<Unit>) -> Unit) {
        val cfg = Regions.config(region)
        val broker = "wss://${cfg.mqttHost}:${cfg.mqttPort}${cfg.mqttPath}"

        val options = MqttConnectOptions().apply {
            isAutomaticReconnect = true
            isCleanSession = true
            // Both values are in seconds.
            connectionTimeout = 10
            keepAliveInterval = 30
            userName = "token"
            password = token.toCharArray()
        }

        // A random id per call, together with the clean session, means the broker never resumes an
        // earlier session; subscriptions must be made again after each connect, and after an
        // automatic reconnect connectComplete subscribes the recorded topics again.
        val clientId = "android-${UUID.randomUUID()}"

        try {
            val newClient = MqttAsyncClient(broker, clientId, MemoryPersistence())
            newClient.setCallback(object : MqttCallbackExtended {
                override fun connectComplete(reconnect: Boolean, serverURI: String?) {
                    val topics = subscribedTopics
                    // Topics are resent only on reconnect, each at QoS 1, because a first connect
                    // starts with the list cleared; any failure here is ignored.
                    if (reconnect && topics.isNotEmpty()) {
                        runCatching { newClient.subscribe(topics.toTypedArray(), IntArray(topics.size) { 1 }) }
                    }
                }

                override fun connectionLost(cause: Throwable?) = Unit

                override fun messageArrived(topic: String?, message: MqttMessage?) {
                    if (topic == null || message == null) {
                        return
                    }
                    // A payload that cannot be read is dropped without reporting.
                    val payload = runCatching { message.payload.toString(Charsets.UTF_8) }.getOrNull() ?: return
                    parseAndEmit(topic, payload)
                }

                override fun deliveryComplete(token: IMqttDeliveryToken?) = Unit
            })

            // The previous client is shut down before the new one replaces it, ignoring errors
            // such as when it never connected.
            runCatching { client?.disconnect() }
            runCatching { client?.close() }

            client = newClient
            // The new session has no subscriptions yet, so the list starts empty and is filled by
            // later subscribeDevices calls.
            subscribedTopics = emptyList()
            newClient.connect(options, null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    onResult(Result.success(Unit))
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    onResult(Result.failure(exception ?: RuntimeException("MQTT connect failed")))
                }
            })
        } catch (e: MqttException) {
            // Only an MqttException thrown at once by the constructor or connect is caught here;
            // failures after that arrive through the listener.
            onResult(Result.failure(e))
        }
    }

    fun disconnect() {
        // Cancelling drops emits not yet run, and the new scope lets updates flow again after a
        // later connect.
        scopeJob.cancel()
        scopeJob = SupervisorJob()
        scope = CoroutineScope(scopeJob + Dispatchers.IO)

        runCatching { client?.disconnect() }
        runCatching { client?.close() }
        client = null
    }

    fun subscribeDevices(deviceIds: List<String>, onResult: (Result<Unit>) -> Unit) {
        val current = client
        if (current == null) {
            onResult(Result.failure(IllegalStateException("MQTT client not connected")))
            return
        }

        if (deviceIds.isEmpty()) {
            onResult(Result.success(Unit))
            return
        }

        // For example, ids a and b give devices/a/status and devices/b/status, each at QoS 1.
        val topics = deviceIds.map { "devices/$it/status" }.toTypedArray()
        val qos = IntArray(topics.size) { 1 }
        // The topics are recorded before the broker answers, and distinct keeps a repeated id from
        // being resent twice on reconnect.
        subscribedTopics = (subscribedTopics + topics).distinct()

        val result = runCatching {
            current.subscribe(topics, qos, null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    onResult(Result.success(Unit))
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    onResult(Result.failure(exception ?: RuntimeException("MQTT subscribe failed")))
                }
            })
        }

        // A synchronous throw is reported here; otherwise the listener calls onResult once.
        result.exceptionOrNull()?.let { onResult(Result.failure(it)) }
    }

    private fun parseAndEmit(topic: String, payload: String) {
        val update = runCatching {
            val json = JSONObject(payload)
            // Without a deviceId in the payload, take the id segment of the topic (devices/<id>/status)
            val deviceId = json.optString("deviceId").takeIf { it.isNotBlank() }
                ?: topic.split("/").getOrNull(1).orEmpty()

            // An absent key gives null; a value that is neither a boolean nor the string true or
            // false reads as false.
            val onlineRaw: Boolean? = if (json.has("online")) json.optBoolean("online") else null
            val paramsObj = json.optJSONObject("params")
            // A missing or non-object params gives null; values stay as org.json types, so nested
            // objects remain JSONObject.
            val params = paramsObj?.let { value ->
                val map = mutableMapOf<String, Any>()
                value.keys().forEach { key ->
                    map[key] = value.opt(key)
                }
                map
            }

            DeviceStatusUpdate(deviceId = deviceId, online = onlineRaw, params = params)
        }.getOrNull() ?: return

        scope.launch {
            _updates.emit(update)
        }
    }
}
