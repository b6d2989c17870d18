/*
 * Keeps in-memory Bluetooth state for devices, keyed by "pk_dk" strings, and decides whether a new
 * BLE connection may start. Open, close and add calls fill the in-use sets, while
 * onStartConnectBle and onBleDisConnect track live channels. Each device's last-use time lives in
 * itemMap. startUpdateBleConnectTs stamps the current time there and sends it to the server with a
 * PUT. Once five channels are live, isCanConnect asks the registered listener to disconnect the
 * one with the oldest time.
 */
package com.galrenex.sdk.iot.channel.kit

import com.galrenex.app.common.tools.utils.GlobalConfig
import com.galrenex.app.quecnetwork.http.RequestMethod
import com.galrenex.app.quecnetwork.v2.QuecHttp
import com.galrenex.app.quecnetwork.v2.QuecRequestOption
import com.galrenex.basic.common.scope.QuecScope
import com.galrenex.basic.queclog.QLog
import kotlin.math.max

/**
 *@Description 本地维护app蓝牙连接时间
 **/
object QuecBleConnectTimeManager {

    /**
     * Last-use time per key; entries are created on demand by getItem and removed only by clear.
     */
    private val itemMap = mutableMapOf<String, Item>()
    /**
     * Keys of devices currently opened, which updateBleConnectTs requires before stamping a time.
     */
    private val currentOpenDevice = mutableSetOf<String>()
    private val connectDeviceSet = mutableSetOf<String>()
    private val addDeviceSet = mutableSetOf<String>()

    /**
     * Once connectDeviceSet holds this many entries, a new connection needs an in-use device and
     * an eviction.
     */
    private const val MAX_CONNECT_COUNT = 5

    private var onDisConnectListener: ((key: String) -> Unit)? = null

    private data class Item(var pk: String, var dk: String, var ts: Long)

    fun onDeviceOpen(pk: String?, dk: String?) {
        log("onDeviceOpen: ${getKey(pk, dk)}")
        currentOpenDevice.add(getKey(pk, dk))
    }

    fun onDeviceClose(pk: String?, dk: String?) {
        log("onDeviceClose: ${getKey(pk, dk)}")
        currentOpenDevice.remove(getKey(pk, dk))
    }

    fun onDeviceAdd(pk: String?, dk: String?) {
        log("onDeviceAdd: ${getKey(pk, dk)}")
        addDeviceSet.add(getKey(pk, dk))

        // The key is recorded even with null parts, e.g. getKey(null, "a") gives "null_a", but a
        // timestamp is only stamped and sent when both are present.
        if (pk != null && dk != null) {
            startUpdateBleConnectTs(pk, dk)
        }
    }

    fun setBleConnectTs(pk: String, dk: String, ts: Long) {
        val item = getItem(pk, dk)
        // max keeps times non-decreasing: stored 200 and set 150 leaves 200.
        item.ts = max(item.ts, ts)

        log("setBleConnectTs: ${getKey(pk, dk)} ,set: $ts ,result: ${item.ts}")
    }

    fun isCanConnect(pk: String, dk: String): Boolean {
        val key = getKey(pk, dk)
        // A key already in the connected set passes without counting against the limit.
        if (connectDeviceSet.contains(key)) return true

        //未到最大连接
        if (connectDeviceSet.size < MAX_CONNECT_COUNT) return true
        //判断设备是否在使用
        if (!currentOpenDevice.contains(key) && !addDeviceSet.contains(key)) {
            log("isCanConnect: ${getKey(pk, dk)} ,false")
            return false
        }

        // Ascending by time, so the least recently used entry comes first; a channel without an
        // item counts as 0 and goes first. The list is non-empty here because the size is at least
        // five.
        val sortKeys = connectDeviceSet.toList().sortedBy {
            itemMap[it]?.ts ?: 0L
        }

        //通知断开
        onDisConnectListener?.invoke(sortKeys[0])
        // An added device uses this eviction path once; after removal, only an open device can
        // evict again.
        addDeviceSet.remove(key)

        return true
    }

    fun onStartConnectBle(channelId: String) {
        log("onStartConnectBle: $channelId")
        connectDeviceSet.add(channelId)
    }

    fun onBleDisConnect(channelId: String) {
        log("onBleDisConnect: $channelId")
        connectDeviceSet.remove(channelId)
    }

    fun updateBleConnectTs(pk: String, dk: String) {
        log("updateBleConnectTs: ${getKey(pk, dk)}")

        val key = getKey(pk, dk)
        if (currentOpenDevice.contains(key)) {
            startUpdateBleConnectTs(pk, dk)
        } else {
            log("not open device, filter")
        }
    }

    fun setOnDisConnectListener(listener: (key: String) -> Unit) {
        this.onDisConnectListener = listener
    }

    fun clear() {
        log("clear")
        itemMap.clear()
        currentOpenDevice.clear()
        connectDeviceSet.clear()
        addDeviceSet.clear()
    }

    fun getConnectTime(pk: String, dk: String): Long {
        // Returns 0 for devices never stamped.
        return itemMap[getKey(pk, dk)]?.ts ?: 0
    }

    private fun startUpdateBleConnectTs(pk: String, dk: String) {
        val millis = System.currentTimeMillis()
        log("startUpdateBleConnectTs: ${getKey(pk, dk)} ,ts: $millis")

        getItem(pk, dk).ts = millis
        //通知服务器
        QuecScope.safeLaunch {
            // The request is only launched, not awaited, and its result is ignored, so the local
            // time stays set whatever the server answers.
            QuecHttp.requestWithSimpleResult(
                url = "${GlobalConfig.getBaseBindingUrl()}/enduserapi/setBtLastUseTime",
                method = RequestMethod.PUT,
                option = QuecRequestOption().apply {
                    urlParams = hashMapOf(
                        "pk" to pk,
                        "dk" to dk,
                        "btLastUseTime" to millis.toString()
                    )
                }
            )
        }
    }

    private fun getItem(pk: String, dk: String): Item {
        val key = getKey(pk, dk)
        var item = itemMap[key]
        if (item == null) {
            // New items start at 0, so any later max() in setBleConnectTs takes the given time.
            item = Item(pk, dk, 0L)
            itemMap[key] = item
        }
        return item
    }

    private fun getKey(pk: String?, dk: String?) = "${pk}_$dk"

    private fun log(msg: String) {
        QLog.i("QuecBleConnectTimeManager", msg)
    }

}
