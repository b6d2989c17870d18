/*
 * Takes realtime data points for one widget device from an SDK channel and keeps only those
 * matching the expected channel and device. Each match becomes a parameter map, built with the
 * cached TSL when one is present, and its non-null values are merged into the device params cache
 * with a receive timestamp. Failed connects are only logged.
 */
package com.example.a5s.widget

import android.util.Log

import com.example.a5s.quec.CachedTsl
import com.example.a5s.quec.DeviceParamsCacheStore
import com.example.a5s.ui.main.resolvePrimaryBatteryPercent
import com.galrenex.sdk.iot.channel.kit.chanel.IQuecChannelManager
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotChannelType
import com.galrenex.sdk.iot.channel.kit.model.QuecIotDataPointsModel

class DeviceStatusWidgetRealtimeListener(
    private val identity: DeviceStatusWidgetStore.DeviceIdentity,
    private val expectedChannelId: String,
    private val cachedTsl: CachedTsl?
) : IQuecChannelManager.IQuecCallBackListener {
    override fun onConnect(
        channelId: String,
        channelType: QuecIotChannelType,
        isSuccess: Boolean,
        errMsg: String?
    ) {
        if (!isSuccess) {
            Log.d(
                "DeviceStatusWidgetData",
                "widgetRealtime onConnect failed identifier=${identity.identifier} channel=$channelId type=${channelType.`val`} msg=${errMsg.orEmpty()}"
            )
        }
    }

    override fun onData(
        channelId: String,
        channelType: QuecIotChannelType,
        data: QuecIotDataPointsModel
    ) {
        // The bridge decides the match from the identity, the expected and actual channel ids and
        // the payload.
        if (!DeviceStatusWidgetDataBridge.matchesRealtimeUpdate(identity, expectedChannelId, channelId, data)) return

        val params = with(DeviceStatusWidgetDataBridge) {
            data.toWidgetParamsMap(cachedTsl, identity.productKey)
        }
        // An empty map leaves nothing to merge or log.
        if (params.isEmpty()) return

        val receivedAt = System.currentTimeMillis()
        // Null values are dropped first, so {a=1, b=null} merges only a=1.
        DeviceParamsCacheStore.mergeReceived(
            identity.productKey,
            identity.deviceKey,
            params.mapNotNull { (key, value) -> value?.let { key to it } }.toMap(),
            receivedAt
        )

        // Battery is read from the full map and used only in the log line.
        val battery = resolvePrimaryBatteryPercent(params)
        Log.d(
            "DeviceStatusWidgetData",
            "widgetRealtime onData identifier=${identity.identifier} channel=$channelId " +
                "type=${channelType.`val`} battery=$battery " +
                "keys=${params.keys.sorted().joinToString(limit = 8, truncated = "...")}"
        )
    }

    override fun onDisConnect(channelId: String, channelType: QuecIotChannelType) = Unit

    override fun onBleClose(channelId: String) = Unit
}
