/*
 * Builds one diagnostic line per call that says which credential a device model would use and
 * whether each credential field is null, empty or present, logging only lengths and small numeric
 * aliases instead of credential text. `log` picks the credential source, maps the device key and
 * the credential values through two bounded LRU registries, and assembles the message. For
 * high-frequency stages the message then goes through `shouldEmit`, and it is written to Logcat
 * and `ProvisionDiagnostics`. The registries and the recent-event map are singleton state shared
 * across threads, each behind its own lock. `clearSession` resets all three, so aliases restart at
 * 1.
 */
package com.example.a5s.ui.xml

import android.os.SystemClock
import android.util.Log
import com.galrenex.basic.common.entity.QuecDeviceModel

/** 主动 BLE 设备链路诊断日志：只打印凭证存在性、长度和内存 ID，不打印凭证明文。 */
object BleAuthDiagnostics {
    const val TAG = "BleAuthDiag"
    private const val MAX_CREDENTIAL_IDS = 128
    private const val MAX_DEVICE_IDS = 256
    private const val MAX_RECENT_EVENTS = 256
    private const val HIGH_FREQUENCY_DEDUPE_MS = 1_000L
    /**
     * Only these stages are deduplicated by `shouldEmit`; every other stage is logged on each
     * call.
     */
    private val frequentStages = setOf(
        "list.connect_state",
        "list.online_state",
    )
    private val recentEventsLock = Any()
    /**
     * Access order (third argument true) keeps the least recently used key at the head for
     * eviction; even a read reorders it, so every access must hold `recentEventsLock`.
     */
    private val recentEvents = LinkedHashMap<String, RecentEvent>(16, 0.75f, true)
    private data class RecentEvent(val signature: String, val recordedAtMs: Long)

    /** 按优先级记录选中的凭证类型，不记录真实凭证明文。 */
    fun log(stage: String, model: QuecDeviceModel, context: String = "") {
        try {
            val channelId = model.channelId
            val bindingCode = model.bindingCode
            val authKey = model.authKey
            val bindingkey = model.bindingkey
            // A throwing getter defaults to false instead of aborting the whole diagnostic.
            val onlyBle = runCatching { model.isOnlyBle }.getOrDefault(false)
            // Priority: `bindingCode` is chosen only for BLE-only devices with a non-empty code;
            // otherwise the first non-null of `authKey` and `bindingkey` wins, even if empty. For
            // example, onlyBle=false, authKey=null and bindingkey="" selects bindingkey with state
            // "empty".
            val selected = when {
                onlyBle && !bindingCode.isNullOrEmpty() -> "bindingCode" to bindingCode
                authKey != null -> "authKey" to authKey
                bindingkey != null -> "bindingkey" to bindingkey
                else -> "none" to ""
            }
            // Uses a non-blank channelId, else the non-blank productKey and deviceKey joined by
            // "_", else "unknown". For example, channelId=" ", productKey="p", deviceKey="k" gives
            // "p_k", so channelPresent is also true when the key came from the product and device
            // keys.
            val stableDeviceKey = channelId?.takeIf { it.isNotBlank() }
                ?: listOfNotNull(model.productKey, model.deviceKey).filter { it.isNotBlank() }.joinToString("_").ifBlank { "unknown" }
            // A device keeps the same "d" number only while its key stays in the registry; after
            // eviction or `clearSession` it gets a new one.
            val deviceId = deviceIds.idFor(stableDeviceKey)
            val selectedLog = describe(selected.second)
            val bindingLog = describe(bindingCode)
            val authLog = describe(authKey)
            val bindingkeyLog = describe(bindingkey)
            val shareCodeLog = presence(model.shareCode)
            val permCodeLog = presence(model.permCode)
            val shared = runCatching { model.isShared }.getOrDefault(false)
            val message = buildString {
                append("stage=").append(stage)
                append(" device=d").append(deviceId)
                append(" channelPresent=").append(stableDeviceKey != "unknown")
                append(" onlyBle=").append(onlyBle)
                append(" shared=").append(shared)
                append(" channelType=").append(model.channelType)
                append(" capabilities=").append(model.capabilitiesBitmask)
                append(" selected=").append(selected.first)
                append(" selectedState=").append(selectedLog)
                append(" bindingCode=").append(bindingLog)
                append(" authKey=").append(authLog)
                append(" bindingkey=").append(bindingkeyLog)
                append(" shareCode=").append(shareCodeLog)
                append(" permCode=").append(permCodeLog)
                // The caller's context is appended verbatim, and only when not blank.
                if (context.isNotBlank()) append(' ').append(context)
            }
            // The whole message is the dedupe signature, so any changed field, even a credential
            // length, lets the event through.
            if (shouldEmit(stage, deviceId, message)) {
                Log.i(TAG, message)
                ProvisionDiagnostics.log(
                    "ble.$stage",
                    null,
                    "device" to "d$deviceId",
                    "channelPresent" to (stableDeviceKey != "unknown"),
                    "onlyBle" to onlyBle,
                    "shared" to shared,
                    "channelType" to model.channelType,
                    "capabilities" to model.capabilitiesBitmask,
                    "selectedSource" to selected.first,
                    "selectedState" to selectedLog,
                    "bindingCodeState" to bindingLog,
                    "authKeyState" to authLog,
                    "bindingKeyState" to bindingkeyLog,
                    "shareCodeState" to shareCodeLog,
                    "permCodeState" to permCodeLog,
                    "context" to context,
                )
            }
        } catch (throwable: Throwable) {
            // `Throwable` is caught so diagnostics never break the caller; only the exception
            // class name is logged.
            Log.w(TAG, "stage=$stage diagnostic_failed=${throwable.javaClass.simpleName}")
        }
    }

    /**
     * All credential fields share one alias registry, so equal values in different fields or
     * devices show the same "c" id.
     */
    private fun describe(value: String?): String = when {
        value == null -> "null"
        value.isEmpty() -> "empty"
        else -> "present(len=${value.length},id=c${credentialId(value)})"
    }

    /**
     * Reports length only, with no alias.
     */
    private fun presence(value: String?): String = when {
        value == null -> "null"
        value.isEmpty() -> "empty"
        else -> "present(len=${value.length})"
    }

    private fun credentialId(value: String): Int = credentialIds.idFor(value)

    private val credentialIds = BoundedIdRegistry(MAX_CREDENTIAL_IDS)
    private val deviceIds = BoundedIdRegistry(MAX_DEVICE_IDS)

    /** 清空凭证/设备 ID 映射和最近事件。 */
    fun clearSession() {
        credentialIds.clear()
        deviceIds.clear()
        synchronized(recentEventsLock) { recentEvents.clear() }
    }

    /** 高频阶段在 1 秒内重复相同内容时不再输出；内容变化或超时后照常输出。 */
    private fun shouldEmit(stage: String, deviceId: Int, signature: String): Boolean {
        if (stage !in frequentStages) return true
        val now = SystemClock.elapsedRealtime()
        // Deduplication is per stage and device alias.
        val key = "$stage|d$deviceId"
        synchronized(recentEventsLock) {
            val previous = recentEvents[key]
            // Suppresses only an identical signature within 1000 ms of the last emitted one;
            // suppressed calls do not refresh the timestamp. For example, emit at t=0, a repeat at
            // 600 is dropped, and a repeat at 1200 is emitted. `elapsedRealtime` is unaffected by
            // wall-clock changes.
            if (previous?.signature == signature && now - previous.recordedAtMs < HIGH_FREQUENCY_DEDUPE_MS) {
                return false
            }
            recentEvents[key] = RecentEvent(signature, now)
            // Removes from the head, the least recently accessed key, until at most
            // `MAX_RECENT_EVENTS` remain.
            while (recentEvents.size > MAX_RECENT_EVENTS) {
                val iterator = recentEvents.entries.iterator()
                iterator.next()
                iterator.remove()
            }
        }
        return true
    }

    /**
     * Hands out increasing ids per string and never reuses an id before `clear`. With
     * maxEntries=2: a→1, b→2, a again→1 (a moves to tail), c→3 evicts b, then b→4.
     */
    private class BoundedIdRegistry(private val maxEntries: Int) {
        private var nextId = 1
        private val ids = LinkedHashMap<String, Int>(16, 0.75f, true)

        @Synchronized
        fun idFor(value: String): Int {
            // A hit also refreshes the entry's recency, because the map is in access order.
            ids[value]?.let { return it }
            val id = nextId++
            ids[value] = id
            while (ids.size > maxEntries) {
                val iterator = ids.entries.iterator()
                iterator.next()
                iterator.remove()
            }
            return id
        }

        @Synchronized
        fun clear() {
            ids.clear()
            // Restarting the counter lets ids from the next session collide with ids from earlier
            // logs.
            nextId = 1
        }
    }
}
