package com.example.a5s.ble

import com.galrenex.sdk.smart.config.api.bean.QuecPairDeviceBean
import com.google.gson.Gson

/** Stores a scanned device's pairing bean as JSON text, so it can be saved or passed in an intent. */
object PairDeviceCodec {
    private val gson = Gson()

    /** Null stays null. */
    fun encode(pairDevice: QuecPairDeviceBean?): String? = pairDevice?.let(gson::toJson)

    /** Blank or unreadable text gives null. */
    fun decode(json: String?): QuecPairDeviceBean? =
        json?.takeIf { it.isNotBlank() }
            ?.let { runCatching { gson.fromJson(it, QuecPairDeviceBean::class.java) }.getOrNull() }
}
